/*
 * Checks an IMSI against a regular expression with String.matches, so the whole string must match;
 * alternatives are separated by '|'.
 */
package com.telteno.common;

/** IMSI verifier based on provided rules. */
public abstract class ImsiVerifier
 {
  //===============================  Public Methods  ========================

  /** Verifies IMSI against the provided verification rules. */
  public static boolean verify(final String imsi,final String rules)
   {
    return imsi.matches(rules);
   }
 }
