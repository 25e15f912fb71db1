package com.android.zouni.common;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Password digest and the RSA envelope of the login request.
 */
public class Encry {
    // The server's RSA public key (2048 bit, X.509 SubjectPublicKeyInfo DER, Base64).
    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqDxy6bxpblwyMANbirtxU9IPcSpJCK4jr44trgwj7uHHL+aAqaAETWJM"
            + "ft4xUFYHCgE5Laeu73RnjNAgNY8nUazeDa9B9OaHEiKqJKK2O5k3NCb6lEGp84zuGJZW9djmHJohX96Y2tyCBkpiI5hbMZk750Ol"
            + "3UMAxN3gwvXTeQwYJcvnlnL2HyTfCaT2rzvoDol4Ewk2smyVJp4y/RnpSeMamoG8YgGMn1gjpE9Zv6TD6r2zsqgK7LW9VFVuwfRt"
            + "aJrdKcAWjy9QfEDttPujsLFZOPopuP44IlqCeEUVMEpZTkVVhYW344fnqKZSz4AqxNNtDSd8sy3lcLtn9ReGuQIDAQAB";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Lowercase hex MD5 of the UTF-8 bytes, or null on failure.
     */
    public String encryptByMD5(String src) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(src.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            ToolUtils.printLog("[Encry.encryptByMD5]ex=" + e.getMessage());
            return null;
        }
    }

    /**
     * Base64 (no line breaks) of the data encrypted with the server's public key, or null on
     * failure (PKCS#1 padding takes at most 245 bytes with this key).
     */
    public String encryptByRsa(byte[] src) {
        try {
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] dst = cipher.doFinal(src);
            return Base64.encodeToString(dst, Base64.NO_WRAP);
        } catch (Exception e) {
            ToolUtils.printLog("[Encry.encryptByRsa]ex=" + e.getMessage());
            return null;
        }
    }
}
