/*
 * Computes the MD5 digest of a file's contents and renders it as hex. The file is streamed through
 * a DigestInputStream in 256 KB reads, so memory use does not grow with file size.
 */
package com.soldalin.tushuo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHasher {

    public static String DES_TRANSFORMATION = "DES/ECB/PKCS5Padding";
    public static String DESEDE_TRANSFORMATION = "DESede/ECB/NoPadding";
    public static String AES_TRANSFORMATION = "AES/ECB/NoPadding";

    public static String md5Hex(File file) {
        return HexUtils.bytesToHex(computeMd5Bytes(file));
    }

    /**
     * Returns the 16-byte digest, or null when file is null, cannot be opened or read, or MD5 is
     * unavailable. Both streams go to closeQuietly in finally.
     */
    public static byte[] computeMd5Bytes(File file) {
        byte md5Digest[] = null;
        if (file != null) {
            FileInputStream inputStream = null;
            DigestInputStream digestInputStream = null;
            try {
                inputStream = new FileInputStream(file);
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                digestInputStream = new DigestInputStream(inputStream, messageDigest);
                byte[] buffer = new byte[1024 * 256];
                // reading through the stream feeds every byte into the digest
                while (true) {
                    // read returns -1 at end of file, which ends the loop. The bytes in buffer are
                    // never used, because reading alone updates the digest.
                    int readCount = digestInputStream.read(buffer);
                    if (readCount > 0) {
                    } else {
                        break;
                    }
                }
                messageDigest = digestInputStream.getMessageDigest();
                md5Digest = messageDigest.digest();
            } catch (NoSuchAlgorithmException | IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(inputStream, digestInputStream);
            }

        }

        return md5Digest;
    }
}
