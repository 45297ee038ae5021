/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.telteno.core;

class SmsDispatcherTest$1 {}
