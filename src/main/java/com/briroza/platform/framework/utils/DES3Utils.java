/*
 * Encrypts a string with Triple DES in CBC mode with PKCS5 padding, using a key and IV fixed in
 * the class, and returns the ciphertext as single-line Base64. Any failure, including a null
 * input, is printed and yields an empty string instead of an exception.
 */
package com.briroza.platform.framework.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加密（CBC，结果Base64）
 */
public class DES3Utils {
    private static final String SECRET_KEY = "eoop-offeat-code-3deskey";
    private static final String IV = "01234567";

    public static String encryptDES(String plainText) {
        try {
            // DESedeKeySpec uses the first 24 bytes of the key, and DESede CBC needs an 8-byte IV.
            DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("desede").generateSecret(spec),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            byte[] data = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the output on one line with no line feeds.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
