/*
 * Stand-in for android.os.IMountService, the storage service of early Android that FormatCard
 * calls; later Android removed it and serves the same "mount" service as
 * android.os.storage.IStorageManager. Only the members FormatCard calls, each handing on to
 * IStorageManager for the volume mounted at the given path.
 */
package android.os;

import android.os.storage.IStorageManager;
import android.os.storage.VolumeInfo;

public interface IMountService {
    void unmountMedia(String mountPoint) throws RemoteException;

    void formatMedia(String mountPoint) throws RemoteException;

    abstract class Stub {
        public static IMountService asInterface(IBinder binder) {
            final IStorageManager storageManager = IStorageManager.Stub.asInterface(binder);
            return new IMountService() {
                public void unmountMedia(String mountPoint) throws RemoteException {
                    String volumeId = findVolumeId(storageManager, mountPoint);
                    if (volumeId != null) {
                        storageManager.unmount(volumeId);
                    }
                }

                public void formatMedia(String mountPoint) throws RemoteException {
                    String volumeId = findVolumeId(storageManager, mountPoint);
                    if (volumeId != null) {
                        storageManager.format(volumeId);
                    }
                }
            };
        }

        private static String findVolumeId(IStorageManager storageManager, String mountPoint) throws RemoteException {
            VolumeInfo[] volumes = storageManager.getVolumes(0);
            if (volumes != null) {
                for (VolumeInfo volume : volumes) {
                    if (volume.getPath() != null && volume.getPath().getPath().equals(mountPoint)) {
                        return volume.getId();
                    }
                }
            }
            return null;
        }
    }
}
