/*
 * A compile-time constant, so callers inline its value and must be recompiled when it changes.
 */
package com.telteno.common;

public class BuildInfo {
    public static final boolean debug = false;
}
