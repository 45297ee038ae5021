/*
 * JUnit 3 tests for Base64LikeCoder. They check encode and decode against the foobar sequence from
 * one to six characters, null and empty input, the '+' to '@' swap and a longer multi-group value.
 * They also check that malformed input is rejected with the exact exception message and that
 * whitespace is skipped. Each test calls the static coder directly and shares no state with the
 * others.
 */
package com.telteno.common;

import junit.framework.TestCase;

public class Base64LikeCoderTest extends TestCase {
    /**
     * Copies of the coder's private messages; the tests compare exception text against them, so a
     * message changed there must be changed here too.
     */
    private static final String INVALID_PADDING_CHARACTER =
        "Padding character present before end of the encoded data";
    private static final String MAXIMUM_PADDING_BYTES_SIZE_EXCEEDED =
        "Padding bytes size exceeds the maximum of 2 bytes";
    private static final String INVALID_BASE_ENCODED_CHARACTER =
        "Invalid Base64 encoded character";

    public void testEncode() {
        assertNull("Encoded string is not null!", Base64LikeCoder.encode(null));
        assertEquals("Expected an empty string!", "", Base64LikeCoder.encode(""));

        assertEquals("Expected data : Zg==", "Zg==",
                     Base64LikeCoder.encode("f"));
        assertEquals("Expected data : Zm8=", "Zm8=",
                     Base64LikeCoder.encode("fo"));
        assertEquals("Expected data : Zm9v", "Zm9v",
                     Base64LikeCoder.encode("foo"));
        assertEquals("Expected data : Zm9vYg==", "Zm9vYg==",
                     Base64LikeCoder.encode("foob"));
        assertEquals("Expected data : Zm9vYmE=", "Zm9vYmE=",
                     Base64LikeCoder.encode("fooba"));
        assertEquals("Expected data : Zm9vYmFy", "Zm9vYmFy",
                     Base64LikeCoder.encode("foobar"));
        // '>' is 0x3E, whose low six bits are 62, the '+' position, so this case shows the swap to
        // '@'.
        assertEquals("Expected data : Zm8@", "Zm8@",
                     Base64LikeCoder.encode("fo>"));

        String expectedString = "S2V5PUtFWV9QTEFDRUhPTERFUjtVUkw9aHR0cHM6Ly9zZXJ2aWNlLnZl"
                + "bmRvci5leGFtcGxlOjQ0My9hdnMtd2ViL0FWUw==";
        assertEquals("Expected data : " + expectedString, expectedString,
                Base64LikeCoder.encode("Key=KEY_PLACEHOLDER;URL=https://service.vendor.example:443/avs-web/AVS"));
    }

    public void testDecode() {
        assertNull("Encoded string is not null!", Base64LikeCoder.decode(null));
        assertEquals("Expected an empty string!", "", Base64LikeCoder.decode(""));

        assertEquals("Expected data : f", "f",
                     Base64LikeCoder.decode("Zg=="));
        assertEquals("Expected data : fo", "fo",
                     Base64LikeCoder.decode("Zm8="));
        assertEquals("Expected data : foo", "foo",
                     Base64LikeCoder.decode("Zm9v"));
        assertEquals("Expected data : foob", "foob",
                     Base64LikeCoder.decode("Zm9vYg=="));
        assertEquals("Expected data :fooba", "fooba",
                     Base64LikeCoder.decode("Zm9vYmE="));
        assertEquals("Expected data : foobar", "foobar",
                     Base64LikeCoder.decode("Zm9vYmFy"));

        assertEquals("Expected data : fo>", "fo>",
                     Base64LikeCoder.decode("Zm8@"));
        // Padding-free encodings can be joined end to end, because the decoder just keeps reading
        // four sextets at a time.
        assertEquals("Expected data : fo>foobar", "fo>foobar",
                     Base64LikeCoder.decode("Zm8@Zm9vYmFy"));

        String expectedString = "Key=KEY_PLACEHOLDER;URL=https://service.vendor.example:443"
                                + "/avs-web/AVS";

        // The embedded newline is skipped by the decoder, so text wrapped across lines decodes
        // like the unbroken form.
        assertEquals("Expected data : " + expectedString, expectedString,
                     Base64LikeCoder.decode("S2V5PUtFWV9QTEFDRUhPTERFUjtVUkw9aHR0cHM6Ly9zZXJ2aWNlLnZlbmRvci5leGFtcGxlOjQ0\n"
                                            + "My9hdnMtd2ViL0FWUw=="));
    }

    /**
     * Each case sets exceptionThrown in the catch and asserts it afterwards; decodedString stays
     * null because the assignment never completes when decode throws.
     */
    public void testDecodeFromInvalidBase64Like() {
        boolean exceptionThrown = false;
        String decodedString = null;
        try {
            // Plain '+' is invalid in this variant even though standard Base64 accepts it.
            decodedString = Base64LikeCoder.decode("Zm8+");
        } catch (IllegalArgumentException iae) {
            assertEquals(iae.getMessage(), INVALID_BASE_ENCODED_CHARACTER);
            exceptionThrown = true;
        }
        assertTrue("Expected InvalidArgumentException + (INVALID_BASE_ENCODED_CHARACTER)",
                   exceptionThrown);
        assertNull("Decoded string is not null!", decodedString);

        exceptionThrown = false;
        try {
            // Three trailing '=' exceed the two allowed.
            decodedString = Base64LikeCoder.decode("Zm9vY===");
        } catch (IllegalArgumentException iae) {
            assertEquals(iae.getMessage(), MAXIMUM_PADDING_BYTES_SIZE_EXCEEDED);
            exceptionThrown = true;
        }
        assertTrue("Expected InvalidArgumentException + (MAXIMUM_PADDING_BYTES_SIZE_EXCEEDED)",
                   exceptionThrown);
        assertNull("Decoded string is not null!", decodedString);

        exceptionThrown = false;
        try {
            // '_' is outside the alphabet; the valid characters before it do not prevent the
            // failure.
            decodedString = Base64LikeCoder.decode("invalid_data");
        } catch (IllegalArgumentException iae) {
            assertEquals(iae.getMessage(), INVALID_BASE_ENCODED_CHARACTER);
            exceptionThrown = true;
        }
        assertTrue("Expected InvalidArgumentException + (INVALID_BASE_ENCODED_CHARACTER)",
                   exceptionThrown);
        assertNull("Decoded string is not null!", decodedString);

        exceptionThrown = false;

        try {
            // '=' inside the data rather than at the end.
            decodedString = Base64LikeCoder.decode("Zm9v=mFy");
        } catch (IllegalArgumentException iae) {
            assertEquals(iae.getMessage(), INVALID_PADDING_CHARACTER);
            exceptionThrown = true;
        }
        assertTrue("Expected InvalidArgumentException + (INVALID_PADDING_CHARACTER)",
                   exceptionThrown);
        assertNull("Decoded string is not null!", decodedString);
    }

    /**
     * Tabs and spaces inside or between groups are ignored, and input of spaces only decodes to an
     * empty string rather than failing.
     */
    public void testDecodeSkipEncodedCharacterString() {
        assertEquals("Expected data : foo", "foo",
                     Base64LikeCoder.decode("Zm\t9v"));
        assertEquals("Expected data : foobar", "foobar",
                     Base64LikeCoder.decode("Zm9v Y mF y"));
        assertEquals("Expected empty string", "", Base64LikeCoder.decode("    "));
    }
}
