package com.solroren.swe.swegamification.gametransportmodule.data;

import java.util.UUID;

public class TypeConvector {

    /**
     * Public and not final, so it can be reassigned.
     */
    public static int GUID_SIZE = 16;

    /**
     * Convert a byte array that contains a GUID formated according to the *spec on Windows* into UUID.
     * @param inBytes windows String
     * @return UUID
     */
    public static java.util.UUID windowsGuidByteArrayToUUID(byte[] inBytes) {
        // Arrays longer than 16 are accepted; the extra bytes are copied but ignored by toUUID.
        if (inBytes.length < GUID_SIZE)
            throw new IllegalArgumentException("Guid byte array must have 16 elemetns");
        byte[] reArrangedBytes = convertArray(inBytes);
        return toUUID(reArrangedBytes);
    }

    /**
     * Convert the UUID to a format that Windows can understand.
     * @param guid UUID guid
     * @return byte[]
     */
    public static byte[] guidToWindowsByteArray(java.util.UUID guid) {
        return convertArray(asByteArray(guid));
    }

    /**
     * Convert UUID to Byte Array
     * @param guid UUID guid
     * @return byte array
     */
    private static byte[] asByteArray(java.util.UUID guid) {
        // Both values are written big-endian, the most significant byte first.
        long msb = guid.getMostSignificantBits();
        long lsb = guid.getLeastSignificantBits();
        byte[] buffer = new byte[GUID_SIZE];

        for (int i = 0; i < 8; i++) {
            buffer[i] = (byte) (msb >>> 8 * (7 - i));
        }
        for (int i = 8; i < 16; i++) {
            // For i from 8 the shift amount is negative; Java masks it to the low 6 bits, so i = 8
            // shifts by 56 as intended.
            buffer[i] = (byte) (lsb >>> 8 * (7 - i));
        }
        return buffer;
    }

    /**
     * Method to convert Byte Array to UUID
     * @param bytes byte[]
     * @return UUID
     */
    private static java.util.UUID toUUID(byte[] bytes) {
        long msb = 0;
        long lsb = 0;

        for (int i = 0; i < 8; i++)
            msb = (msb << 8) | (bytes[i] & 0xff);
        for (int i = 8; i < 16; i++)
            lsb = (lsb << 8) | (bytes[i] & 0xff);

        return new java.util.UUID(msb, lsb);
    }

    /**
     * Reads a byte array guid rearranges it in a well specified format
     *
     * @param guidArray windows array of byte
     * @return unpacked array in platform format
     */
    private static byte[] convertArray(byte[] guidArray) {
        byte[] result = new byte[guidArray.length];
        result[0] = guidArray[3];
        result[1] = guidArray[2];
        result[2] = guidArray[1];
        result[3] = guidArray[0];
        result[4] = guidArray[5];
        result[5] = guidArray[4];
        result[6] = guidArray[7];
        result[7] = guidArray[6];
        for (int i = 8; i < guidArray.length; i++)
            result[i] = guidArray[i];
        return result;
    }
}
