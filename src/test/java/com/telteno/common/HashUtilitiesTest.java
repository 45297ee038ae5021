/*
 * Unit tests for HashUtilities.computeHash with the SHA1 algorithm. A null input must yield null
 * rather than a digest. Two fixed strings, encoded with the platform default charset, must hash to
 * fixed 20-byte arrays. Each case checks non-null first, then length, then contents.
 */
package com.telteno.common;

import java.util.Arrays;

import junit.framework.TestCase;

/** Test class for <code>HashUtilities</code>. */
public class HashUtilitiesTest extends TestCase
{
 //===============================  Public Methods  ==========================

  /** Tests <code>computeHash</code> method with invalid parameters. */
  public void testInvalidParameters()
   {
    // No exception is expected here: a null data array must come back as a null result.
    assertTrue(HashUtilities.computeHash(
                                         HashUtilities.HashAlgorithm.SHA1,
                                         null) == null);
   }

  /** Tests <code>computeHash</code> method. */
  public void testComputeHash()
   {
    //sha-1 test case 1
    byte[]  sourceData = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".getBytes();

    byte[]  expectedHash_1 =
     {
      (byte)0x80,0x25,0x6F,0x39,(byte)0xA9,(byte)0xD3,0x08,0x65,
      0x0A,(byte)0xC9,0x0D,(byte)0x9B,(byte)0xE9,(byte)0xA7,0x2A,(byte)0x95,
      0x62,0x45,0x45,0x74
     };

    byte[]  computedHash = HashUtilities.computeHash(
                                                     HashUtilities.HashAlgorithm.SHA1,
                                                     sourceData);

    assertTrue(computedHash!=null);
    // SHA1 digests are 20 bytes long, which matches the 20 entries of each expected array.
    assertTrue(computedHash.length==20);
    assertTrue(Arrays.equals(expectedHash_1,computedHash));

    //sha-1 test case 2
    sourceData = "Hi There".getBytes();

    byte[]  expectedHash_2 =
     {
      0x4B,0x3A,(byte)0xED,0x5F,(byte)0x9F,(byte)0xE4,0x01,0x59,
      (byte)0xB4,(byte)0x99,0x53,0x6F,(byte)0xB8,(byte)0xA1,0x0C,(byte)0xDF,
      0x3B,(byte)0xC6,0x2B,0x4C
     };

    computedHash = HashUtilities.computeHash(
                                            HashUtilities.HashAlgorithm.SHA1,
                                            sourceData);

    assertTrue(computedHash!=null);
    assertTrue(computedHash.length==20);
    // Confirms that a different input gives a different digest before the exact bytes are checked.
    assertFalse(Arrays.equals(expectedHash_1,computedHash));
    assertTrue(Arrays.equals(expectedHash_2,computedHash));
   }
 }
