/*
 * Converts text to and from standard Base64 with one change: '+' in the encoded form is written as
 * '@'. encode turns the string into bytes, runs encodeBase64 and then swaps '+' for '@'. decode
 * refuses any literal '+', swaps '@' back to '+' and runs decodeBase64. decodeBase64 maps each
 * character through getValueFromBaseEncodingAlphabets and rebuilds bytes with decode4To3. Every
 * member is static and nothing mutable is shared, so calls are independent.
 */
package com.telteno.common;

// Base64 variant that uses '@' instead of '+' in the encoded text.
public class Base64LikeCoder {

    /**
     * '@' is not in ENCODING_TABLE, so swapping it with '+' loses nothing and the rest of the
     * output stays standard Base64.
     */
    private static final char NEW_BASE64_LIKE_CHARACTER = '@';
    private static final char ORIGINAL_BASE64_CHARACTER = '+';

    private static final String INVALID_PADDING_CHARACTER =
            "Padding character present before end of the encoded data";
    private static final String MAXIMUM_PADDING_BYTES_SIZE_EXCEEDED =
            "Padding bytes size exceeds the maximum of 2 bytes";
    private static final String INVALID_BASE_ENCODED_CHARACTER =
            "Invalid Base64 encoded character";

    private static final int NUMBER_INPUT_BYTES_PER_GROUP = 3;
    private static final int NUMBER_OUTPUT_ENCODED_BYTES_PER_GROUP = 4;
    private static final int NUMBER_INPUT_ENCODED_BYTES_PER_GROUP = 4;
    private static final int NUMBER_OUTPUT_DECODED_BYTES_PER_GROUP = 3;
    private static final int MAXIMUM_PADDING_BYTES_SIZE = 2;

    private static final int CARRIAGE_RETURN_ASCII_VALUE = 13;
    private static final int HORIZONTAL_TAB_ASCII_VALUE = 9;
    /**
     * Not a real table position: getValueFromBaseEncodingAlphabets returns 65 for '=' so that it
     * differs from the sextet values 0 to 63 and from the negative codes.
     */
    private static final int PADDING_CHARACTER_ENCODING_TABLE_INDEX = 65;
    private static final int DECIMAL_0_ENCODING_TABLE_INDEX = 52;
    private static final int LOWERCASE_A_ENCODING_TABLE_INDEX = 26;
    private static final int PLUS_ENCODING_TABLE_INDEX = 62;
    private static final int SLASH_ENCODING_TABLE_INDEX = 63;

    /**
     * Negative return codes that cannot clash with a sextet value or the padding code; SKIP marks
     * whitespace that decodeBase64 ignores.
     */
    private static class BaseEncodingError {
        public static final int INVALID_BASE_ENCODED_CHARACTER = -1;
        public static final int SKIP_ENCODED_CHARACTER = -2;
    }

    /**
     * The index is the 6-bit value and the entry is its character; the decoder depends on the A-Z,
     * a-z and 0-9 runs being contiguous here and in ASCII.
     */
    private static final byte[] ENCODING_TABLE = new byte[] {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
        'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
        'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
    };

    public static String encode(final String sourceString) {

        if (null == sourceString) {
            return null;
        }

        // Text becomes bytes with the platform default charset, and decodeBase64 builds its String
        // with the same default.
        final String encodedString = encodeBase64(sourceString.getBytes());
        return null == encodedString
               ? encodedString
               : encodedString.replace(ORIGINAL_BASE64_CHARACTER, NEW_BASE64_LIKE_CHARACTER);
    }

    public static String decode(final String encodedString) {

        if (null == encodedString) {
            return null;
        }

        // A literal '+' is rejected before the swap, since afterwards it could not be told apart
        // from a converted '@'.
        if (encodedString.contains(new StringBuilder().append(ORIGINAL_BASE64_CHARACTER).toString())) {
            throw new IllegalArgumentException(INVALID_BASE_ENCODED_CHARACTER);
        }

        return decodeBase64(encodedString
                            .replace(NEW_BASE64_LIKE_CHARACTER, ORIGINAL_BASE64_CHARACTER).getBytes());
    }


    /**
     * Encodes each group of up to three bytes as four characters, high bits first. A short last
     * group is encoded with zero bits in its missing bytes, and its tail is then overwritten with
     * '='. Example: "f" is 0x66, giving 0x660000, sextets 25, 32, 0, 0, the text "ZgAA" and
     * finally "Zg==".
     */
    private static String encodeBase64(final byte[] sourceBytes) {

        if (null == sourceBytes) {
            return null;
        }

        final int sourceLength = sourceBytes.length;
        // Bytes needed to fill the last group to three, which is 0, 1 or 2: a length of 4 gives 4
        // % 3 = 1, extraPadding 2 and encodedDataLength (4 + 2) / 3 * 4 = 8.
        final int extraPadding =
            sourceLength % NUMBER_INPUT_BYTES_PER_GROUP != 0
            ? NUMBER_INPUT_BYTES_PER_GROUP - (sourceLength % NUMBER_INPUT_BYTES_PER_GROUP)
            : 0;
        final int encodedDataLength = (sourceLength + extraPadding)
                                      / NUMBER_INPUT_BYTES_PER_GROUP
                                      * NUMBER_OUTPUT_ENCODED_BYTES_PER_GROUP;
        final byte[] encodedData = new byte[encodedDataLength];

        int index = 0;
        int outputCharIndex = 0;

        // Empty input gives a zero-length array and skips this block, so "" is returned.
        if (encodedDataLength > 0) {
            byte[] encodedBytes = new byte[NUMBER_OUTPUT_ENCODED_BYTES_PER_GROUP];
            while (index < sourceLength) {
                // Bytes still unread; it decides whether this group's second and third bytes
                // exist, so a short last group never reads past the array.
                final int noOfAvailableInputNulls = sourceLength - index;
                int notEncodedInt = (0xFF & sourceBytes[index++]) << 16;

                if (noOfAvailableInputNulls > 1) {
                    notEncodedInt |= (0xFF & sourceBytes[index++]) << 8;
                }

                if (noOfAvailableInputNulls > 2) {
                    notEncodedInt |= 0xFF & sourceBytes[index++];
                }

                // Splits the 24 bits into four 6-bit values; encodedBytes[3] holds the highest
                // bits and is written out first.
                encodedBytes[3] = (byte) ((notEncodedInt >>> 18) & 0x3F);
                encodedBytes[2] = (byte) ((notEncodedInt >>> 12) & 0x3F);
                encodedBytes[1] = (byte) ((notEncodedInt >>> 6) & 0x3F);
                encodedBytes[0] = (byte) (notEncodedInt & 0x3F);

                encodedData[outputCharIndex++] = ENCODING_TABLE[encodedBytes[NUMBER_OUTPUT_ENCODED_BYTES_PER_GROUP - 1]];
                encodedData[outputCharIndex++] = ENCODING_TABLE[encodedBytes[NUMBER_OUTPUT_ENCODED_BYTES_PER_GROUP - 2]];
                encodedData[outputCharIndex++] = ENCODING_TABLE[encodedBytes[NUMBER_OUTPUT_ENCODED_BYTES_PER_GROUP - 3]];
                encodedData[outputCharIndex++] = ENCODING_TABLE[encodedBytes[NUMBER_OUTPUT_ENCODED_BYTES_PER_GROUP - 4]];
            }

            // The loop always writes four characters for the last group, so the characters that
            // came only from zero fill are replaced here.
            if (extraPadding == MAXIMUM_PADDING_BYTES_SIZE) {
                encodedData[encodedDataLength - 1] = (byte) '=';
                encodedData[encodedDataLength - 2] = (byte) '=';
            } else if (extraPadding == 1) {
                encodedData[encodedDataLength - 1] = (byte) '=';
            }
        }

        return new String(encodedData, 0, outputCharIndex);
    }

    /**
     * Strips at most two trailing '=', then gathers sextets four at a time, skipping whitespace. A
     * full group gives three bytes, and a final group of three or two sextets gives two or one
     * byte. A lone leftover sextet gives nothing.
     */
    private static String decodeBase64(final byte[] sourceBytes) {

        if (null == sourceBytes) {
            return null;
        }

        int studentBase64Length = sourceBytes.length;
        int noOfPaddingChars = 0;

        // Only '=' at the very end counts as padding; a third one throws, so "Zm9vY===" fails here
        // before any other character is checked.
        while ((studentBase64Length > 0)
                && sourceBytes[studentBase64Length - 1] == '=') {
            --studentBase64Length;
            ++noOfPaddingChars;

            if (noOfPaddingChars > MAXIMUM_PADDING_BYTES_SIZE) {
                throw new IllegalArgumentException(MAXIMUM_PADDING_BYTES_SIZE_EXCEEDED);
            }
        }

        // An upper bound taken from the characters left after padding, whitespace included: "Zm8="
        // leaves 3, and 3 * 3 / 4 = 2 bytes. The returned String is cut to outputByteIndex, so
        // whitespace only enlarges the buffer.
        final int decodedDataLength =
            studentBase64Length
            * NUMBER_OUTPUT_DECODED_BYTES_PER_GROUP
            / NUMBER_INPUT_ENCODED_BYTES_PER_GROUP;
        final byte[] decodedData = new byte[decodedDataLength];

        int outputByteIndex = 0;
        int sourceBytesIndex = 0;

        if (decodedDataLength > 0) {
            byte[] encodedBytes = new byte[NUMBER_INPUT_ENCODED_BYTES_PER_GROUP];
            while (studentBase64Length > sourceBytesIndex) {
                int index = 0;

                // Whitespace is consumed without advancing index, so a group of four sextets may
                // be split by spaces, tabs or newlines.
                while ((index < NUMBER_INPUT_ENCODED_BYTES_PER_GROUP)
                        && sourceBytesIndex < studentBase64Length) {
                    final int encodedIndex =
                        getValueFromBaseEncodingAlphabets(sourceBytes[sourceBytesIndex++]);
                    if (encodedIndex == BaseEncodingError.INVALID_BASE_ENCODED_CHARACTER) {
                        throw new IllegalArgumentException(INVALID_BASE_ENCODED_CHARACTER);
                    } else if (encodedIndex == PADDING_CHARACTER_ENCODING_TABLE_INDEX) {
                        throw new IllegalArgumentException(INVALID_PADDING_CHARACTER);
                    } else if (encodedIndex != BaseEncodingError.SKIP_ENCODED_CHARACTER) {
                        encodedBytes[index++] = (byte) encodedIndex;
                    }
                }

                // index is 4 for a full group and only smaller at the end of the data. decode4To3
                // runs alike each time, and only the advance of 3, 2 or 1 differs. With index 1 or
                // 0 nothing is written, which is how all-whitespace input ends as "".
                if (index == NUMBER_INPUT_ENCODED_BYTES_PER_GROUP) {
                    decode4To3(encodedBytes, decodedData, decodedDataLength, outputByteIndex);
                    outputByteIndex += NUMBER_OUTPUT_DECODED_BYTES_PER_GROUP;
                } else if (index == NUMBER_INPUT_BYTES_PER_GROUP) {
                    decode4To3(encodedBytes, decodedData, decodedDataLength, outputByteIndex);
                    outputByteIndex += NUMBER_OUTPUT_DECODED_BYTES_PER_GROUP - 1;
                } else if (index == NUMBER_OUTPUT_DECODED_BYTES_PER_GROUP - 1) {
                    decode4To3(encodedBytes, decodedData, decodedDataLength, outputByteIndex);
                    outputByteIndex += NUMBER_OUTPUT_DECODED_BYTES_PER_GROUP - 2;
                }
            }
        }

        return new String(decodedData, 0, outputByteIndex);
    }

    /**
     * Gets the 6-bit value by arithmetic on the contiguous runs rather than by a lookup, e.g. 'c'
     * gives 26 + ('c' - 'a') = 28. ASCII 9 to 13 and space are skipped, and any other character
     * outside the table, such as '_', is invalid.
     */
    private static int getValueFromBaseEncodingAlphabets(final int encodedCharacter) {
        if (encodedCharacter >= ENCODING_TABLE[0]
                && encodedCharacter <= ENCODING_TABLE[LOWERCASE_A_ENCODING_TABLE_INDEX - 1]) {
            return encodedCharacter - ENCODING_TABLE[0];
        } else if (encodedCharacter >= ENCODING_TABLE[LOWERCASE_A_ENCODING_TABLE_INDEX]
                   && encodedCharacter <= ENCODING_TABLE[DECIMAL_0_ENCODING_TABLE_INDEX - 1]) {
            return LOWERCASE_A_ENCODING_TABLE_INDEX
                   + (int) (encodedCharacter - ENCODING_TABLE[LOWERCASE_A_ENCODING_TABLE_INDEX]);
        } else if (encodedCharacter >= ENCODING_TABLE[DECIMAL_0_ENCODING_TABLE_INDEX]
                   && encodedCharacter <= ENCODING_TABLE[PLUS_ENCODING_TABLE_INDEX - 1]) {
            return DECIMAL_0_ENCODING_TABLE_INDEX + encodedCharacter - ENCODING_TABLE[DECIMAL_0_ENCODING_TABLE_INDEX];
        } else if (encodedCharacter == ENCODING_TABLE[PLUS_ENCODING_TABLE_INDEX]) {
            return PLUS_ENCODING_TABLE_INDEX;
        } else if (encodedCharacter == ENCODING_TABLE[SLASH_ENCODING_TABLE_INDEX]) {
            return SLASH_ENCODING_TABLE_INDEX;
        } else if (encodedCharacter == '=') {
            return PADDING_CHARACTER_ENCODING_TABLE_INDEX;
        } else if ((encodedCharacter >= HORIZONTAL_TAB_ASCII_VALUE
                    && encodedCharacter <= CARRIAGE_RETURN_ASCII_VALUE) || encodedCharacter == ' ') {
            return BaseEncodingError.SKIP_ENCODED_CHARACTER;
        } else {
            return BaseEncodingError.INVALID_BASE_ENCODED_CHARACTER;
        }
    }

    /**
     * Rebuilds up to three bytes from four sextets starting at decodedDataIndex; the second and
     * third writes stop at decodedDataLength, so a short last group cannot overrun the array.
     * Example: 'Z' (25) and 'g' (32) give (25 << 2) | (32 & 0x30) >>> 4 = 100 | 2 = 102, the byte
     * 'f'.
     */
    private static void decode4To3(final byte[] encodedBytes, final byte[] decodedData,
                                   final int decodedDataLength, int decodedDataIndex) {
        decodedData[decodedDataIndex++] =
            (byte) (encodedBytes[0] << 2 | (encodedBytes[1] & 0x30) >>> 4);
        if (decodedDataIndex < decodedDataLength) {
            decodedData[decodedDataIndex++] =
                (byte) ((encodedBytes[1] & 0x0F) << 4 | (encodedBytes[2] & 0x3C) >>> 2);
        }

        if (decodedDataIndex < decodedDataLength) {
            decodedData[decodedDataIndex++] =
                (byte) ((encodedBytes[2] & 0x03) << 6 | encodedBytes[3] & 0x3F);
        }
    }
}
