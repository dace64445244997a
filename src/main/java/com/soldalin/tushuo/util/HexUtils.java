/*
 * Turns a byte array into lowercase hex, two digits per byte; null or empty input returns null.
 */
package com.soldalin.tushuo.util;

public class HexUtils {

    public static String bytesToHex(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            StringBuilder sb = new StringBuilder("");
            String str = "";
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns byte -1 into ff, and the zero pad turns 5 into 05.
                str = Integer.toHexString(0xFF & bytes[i]);
                if (str.length() < 2) {
                    sb.append(0);
                }
                sb.append(str);
            }
            return sb.toString();
        }
        return null;
    }

}
