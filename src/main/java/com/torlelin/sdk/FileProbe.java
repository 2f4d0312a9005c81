/*
 * Builds one file name and eight directory strings from an encoded byte table and reports whether
 * the name exists in any of those directories. Each candidate path is the directory string
 * concatenated directly with the name, checked in array order, and the first hit ends the search.
 */
package com.torlelin.sdk;

import java.io.File;

public final class FileProbe {

    // Encoded string table read by decodeString
    private static final byte[] DATA = {118, 104, -39, -10, -63, -1, 11, 4, 20, -3, 67, -68, 27, -2, 0, 68, 3, -48, 8,
            -14, 24, 55, -56, 2, 17, 7, -6, 66, -68, 27, -2, 0, 68, -63, -1, 11, 4, 20, -3, 67, -63, 20, 58, -68, 27,
            -2, 0, 68, -63, -1, 11, 4, 20, -3, 67, -46, -2, 0, 68, -50, 10, -3, 2, -2, 23, 0, 6, 59, -48, 8, -14, 24,
            55, -56, 2, 17, 7, -6, 66, -48, 8, -14, 24, 55, -56, 2, 17, 7, -6, 66, -46, -2, 0, 68, -63, 22, -2, 0, 68,
            -63, -1, 11, 4, 20, -3, 67, -46, -2, 0, 68};
    private static int offset = 48;

    FileProbe() {}

    /**
     * Checks whether the decoded file name exists under any of the decoded directories.
     *
     * @return true if such a file is found
     */
    public static boolean hasSuspiciousFiles() {
        String fileName = decodeString((short) 83, (byte) -DATA[5], (byte) DATA[14]);
        String[] paths = new String[8];
        paths[0] = decodeString((byte) (DATA[66] - 1), (byte) DATA[14], (byte) DATA[7]);
        byte first = (byte) DATA[14];
        paths[1] = decodeString(first, (byte) first, (byte) DATA[60]);
        paths[2] = decodeString((short) 95, (byte) DATA[14], (byte) DATA[6]);
        byte second = (byte) DATA[14];
        paths[3] = decodeString((short) 82, second, (byte) (second | 0xf));
        paths[4] = decodeString((byte) DATA[8], (byte) DATA[14], (byte) -DATA[19]);
        paths[5] = decodeString((byte) DATA[27], (byte) DATA[14], (byte) -DATA[19]);
        byte third = (byte) (offset + 3);
        byte fourth = (byte) DATA[14];
        paths[6] = decodeString(third, fourth, (byte) (fourth | 0x13));
        paths[7] = decodeString((short) 31, (byte) DATA[14], (byte) DATA[60]);

        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            // No separator is added, so each directory string must already end in one for the path
            // to be well formed.
            if (new File(path + fileName).exists()) {
                return true;
            }
        }
        return false;
    }

    // Decodes a string from the DATA table
    private static String decodeString(short positionOffset, int start, byte lengthOffset) {
        int value = start * 68 + 47;
        int position = 98 - positionOffset;
        byte[] table = DATA;
        int length = lengthOffset + 2;
        byte[] out = new byte[length];
        int last = length - 1;
        int index = 0;
        if (table == null) {
            value = -value + last + 5;
        }

        while (true) {
            out[index] = (byte) value;
            position++;
            int next = index + 1;
            if (index == last) {
                // Each byte becomes a char from 0 to 255 through the high-byte-zero constructor,
                // and the result is interned.
                return new String(out, 0).intern();
            }
            value = -table[position] + value + 5;
            index = next;
        }
    }
}
