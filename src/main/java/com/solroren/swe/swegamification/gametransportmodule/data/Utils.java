package com.solroren.swe.swegamification.gametransportmodule.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * Return MD5CheckSum for file as bytes[]
     * @param file file
     * @return bytes of mdcheck sum array
     * @throws IOException, NoSuchAlgorithmException
     */
    public static byte[] getMD5CheckSum(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digester;
        FileInputStream inputStream;
        if (file.exists()) {
            digester = MessageDigest.getInstance("MD5");
            inputStream = null;
        } else {
            // Checked before opening so the message names the missing file.
            throw new FileNotFoundException("File not found: " + file.getName());
        }
        try {
            inputStream = new FileInputStream(file);
            byte[] bytes = new byte[8192];

            int byteCount;
            while ((byteCount = inputStream.read(bytes, 0, bytes.length)) != -1) {
                digester.update(bytes, 0, byteCount);
            }
            return digester.digest();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }

        }
    }

    /**
     * Return MD5CheckSum for file as bytes[]
     * @param filePath String of file path
     * @return bytes of mdcheck sum array
     * @throws IOException, NoSuchAlgorithmException
     */
    public static byte[] getMD5CheckSum(String filePath) throws IOException, NoSuchAlgorithmException {
        return getMD5CheckSum(new File(filePath));

    }

    /**
     * Compare two byte array
     * @param one byte[]
     * @param two byte[]
     * @return boolean true = are the same
     */
    public static boolean compereHashArray(byte[] one, byte[] two) {
        // Only the length of one is checked; if two is shorter and all of it matches, this throws
        // ArrayIndexOutOfBoundsException, and a longer two with a matching start counts as equal.
        boolean result = false;
        if (one != null && two != null) {
            int i = 0;
            while (i < one.length && one[i] == two[i]) {
                i++;
            }
            result = (i == one.length);
        }
        return result;
    }
}
