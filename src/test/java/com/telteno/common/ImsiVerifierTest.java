/*
 * Tests ImsiVerifier.verify first with one prefix pattern, then with three '|'-separated prefix
 * patterns. Each pattern is a fixed digit prefix followed by any number of digits.
 */
package com.telteno.common;

import android.test.AndroidTestCase;

/** Tests <code>ImsiVerifier</code>. */
public class ImsiVerifierTest extends AndroidTestCase
 {
  //===============================  Public Methods  ========================

  /** Tests single IMSI rule. */
  public void testSingleRuleVerification()
   {
    //=============================  Single rule  ===========================
    String rules = "32123\\d*";

    //=============================  True  ==================================
    String imsi = "321230000000000";

    assertTrue(ImsiVerifier.verify(imsi,rules));

    //=============================  False  =================================
    imsi = "521230000000000";

    assertFalse(ImsiVerifier.verify(imsi,rules));

    imsi = "a21230000000000";

    // Fails on the first character alone, since the pattern must match from the start of the
    // string.
    assertFalse(ImsiVerifier.verify(imsi,rules));

    imsi = "521230000d000000";

    assertFalse(ImsiVerifier.verify(imsi,rules));
   }

  /** Tests multiple IMSI rules. */
  public void testMultipleRuleVerification()
   {
    //=============================  Multiple rules  ========================
    String rules = "32123\\d*|521\\d*|999999\\d*";

    //=============================  True  ==================================
    String imsi = "321230000000000";

    assertTrue(ImsiVerifier.verify(imsi,rules));

    imsi = "521230000000000";

    assertTrue(ImsiVerifier.verify(imsi,rules));

    imsi = "99999900000000";

    // Passes with only 14 digits, because \d* places no limit on length.
    assertTrue(ImsiVerifier.verify(imsi,rules));

    //=============================  False  =================================
    imsi = "a21230000000000";

    assertFalse(ImsiVerifier.verify(imsi,rules));

    imsi = "521230000d000000";

    // Matches the 521 prefix, but \d* cannot consume the letter d, and a whole-string match is
    // required.
    assertFalse(ImsiVerifier.verify(imsi,rules));

    imsi = "99900000000";

    // Has only three leading nines, while the third alternative needs six.
    assertFalse(ImsiVerifier.verify(imsi,rules));
   }
 }
