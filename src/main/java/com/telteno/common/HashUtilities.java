/*
 * Computes a digest of a byte array for an algorithm chosen from HashAlgorithm, returning null
 * instead of throwing when the digest cannot be made.
 */
package com.telteno.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtilities {
    private static final String LOG_TAG = HashUtilities.class.getSimpleName();
    private static final String SHA1_DIGEST_ALGORITHM_STRING = "SHA-1";
    private static final int SHA1_DIGEST_SIZE = 20;

    public enum HashAlgorithm {
        SHA1
    }

    /**
     * Maps the enum to its MessageDigest name and digests the whole array in one update. An
     * unavailable algorithm, a digest length other than 20 bytes or a caught NullPointerException
     * all yield null, the exceptions after logging. A null hashAlgorithm throws from the switch,
     * which sits outside the try.
     */
    public static byte[] computeHash(final HashAlgorithm hashAlgorithm,
                                     final byte[] sourceData) {
        String hashAlgorithmString = null;
        switch (hashAlgorithm) {
            case SHA1:
                hashAlgorithmString = SHA1_DIGEST_ALGORITHM_STRING;
                break;
            default:
                break;
        }
        byte[] computedHashValues = null;

        if (null != hashAlgorithmString) {
            MessageDigest messageDigest;
            try {
                messageDigest = MessageDigest.getInstance(hashAlgorithmString);
                // Checks that the SHA-1 digest reports the expected 20-byte length before it is
                // used.
                if (SHA1_DIGEST_SIZE == messageDigest.getDigestLength()) {
                    messageDigest.reset();
                    messageDigest.update(sourceData);
                    computedHashValues = messageDigest.digest();
                }
            } catch (NoSuchAlgorithmException nsa) {
                FsLog.e(LOG_TAG, nsa.getMessage());
            } catch (NullPointerException npe) {
                FsLog.e(LOG_TAG, npe.getMessage());
            }
        }

        return computedHashValues;
    }

    /**
     * Private constructor: the class is used only through its static method.
     */
    private HashUtilities() {
    }
}
