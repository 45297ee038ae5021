/*
 * Holds a three-part version number, parses it from a "major.minor.build" string and orders two
 * versions part by part. Setters clamp negatives to zero, so every stored part is zero or more;
 * make builds through those setters and yields null on any malformed input.
 */
package com.telteno.common;

public class Version {
    
    private int mMajor, mMinor, mBuild;

    public int getBuild() {
        return mBuild;
    }

    public void setBuild(int build) {
        mBuild = (build>0? build: 0);
    }

    public int getMajor() {
        return mMajor;
    }

    public void setMajor(int major) {
        mMajor = (major>0? major: 0);
    }

    public int getMinor() {
        return mMinor;
    }

    public void setMinor(int minor) {
        mMinor = (minor>0? minor: 0);
    }
    
    /**
     * Compares major, then minor, then build, returning the first nonzero difference, e.g. 1.4.0
     * against 1.2.9 gives 2; since all parts are at least zero the subtraction cannot overflow.
     */
    public int compareTo(Version v) {
        if (mMajor != v.getMajor())
            return mMajor - v.getMajor();
        else if (mMinor != v.getMinor())
            return mMinor - v.getMinor();
        else if (mBuild != v.getBuild())
            return mBuild - v.getBuild();
        else
            return 0;
    }
    
    /**
     * Returns null for null input or fewer than three dot-separated parts, e.g. "1.2"; "-1.2.3"
     * parses, but the setter stores the major as 0.
     */
    public static Version make(String version) {
        Version returning = null;
        if (version != null)
            returning = new Version();
        if (returning != null) {
            int s = version.indexOf('.');
            if (s == -1) {
                returning = null;
            } else {
                try {
                    returning.setMajor(Integer.parseInt(version.substring(0, s)));
                    String subVer = version.substring(s + 1);
                    s = subVer.indexOf('.');
                    if (s == -1) {
                        returning = null;
                    } else {
                        returning.setMinor(Integer.parseInt(subVer.substring(0, s)));
                        returning.setBuild(Integer.parseInt(subVer.substring(s + 1)));
                    
                        FsLog.d(
                                "Version",
                                "Make() - " + returning.getMajor()
                                + "." + returning.getMinor()
                                + "." + returning.getBuild());
                    }
                } catch (NumberFormatException e) {
                    // A part that is no number, or a fourth part, is malformed input too
                    returning = null;
                }
            }
        }
        return returning;
    }
}
