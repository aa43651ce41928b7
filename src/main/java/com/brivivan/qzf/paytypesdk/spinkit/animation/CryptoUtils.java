/*
 * Hybrid encryption of request params. generateKey makes a one-off AES key, and encrypt seals the
 * params as JSON under that key. encryptKey then wraps the same key string with the embedded RSA
 * public key, so the gateway can recover the AES key first and the params second. Both encrypted
 * values must come from one generateKey result.
 */
package com.brivivan.qzf.paytypesdk.spinkit.animation;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request encryption for the cashier gateway: the params go as JSON under a fresh AES key
 * (AES/GCM, the 12-byte IV before the cipher text), and that key goes RSA-encrypted with the
 * gateway's public key. Every value is Base64; each method returns null when it fails.
 */
public class CryptoUtils {

    private static final String GATEWAY_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxINdbn23uSoJyxDnMXtLOjqDZQLa5EEIGUOU582D9rELgh3j0z/uWPPB20vMqgSreii45tEkftJI9f2BlwvGbiSgaBxFoSB65Dp6oepAJQ88p9ER+8tb/+m50oe8S+n0UtJsrZ1f14izOzqByBurqDpXbE2+Wgp4Trx0gQb96ng2f7T5UvA0Z9Q+J2bumbR5DVB5nuv1rfEmagVWmWGIhAJIC3EX47dZf3B8wK+BfeHci4/MphSBG71msz8ShQPNPcUsS2DzM0VSp7peq0/dtUFFINIn2TYx78H3TtestPTtYOGkP4yKJxoLysFMdky9IQMCYYY2SHw3crnb5iyYwwIDAQAB";

    private static final SecureRandom RANDOM = new SecureRandom();

    // A fresh 128-bit AES key, Base64.
    public static String generateKey() {
        // 16 random bytes make a 128-bit key, which Base64 turns into a 24-character string ending
        // in "==".
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    public static String encrypt(String key, HashMap<String, Object> params) {
        try {
            // GCM needs a new IV on every call: reusing one IV with the same key would expose the
            // plaintexts.
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"),
                    new GCMParameterSpec(128, iv));
            // doFinal appends the 16-byte tag. A 50-byte JSON therefore gives 66 bytes here, then
            // 78 bytes once the IV is prepended, which is 104 Base64 characters.
            byte[] sealed = cipher.doFinal(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encryptKey(String key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(GATEWAY_PUBLIC_KEY, Base64.NO_WRAP))));
            // Encrypts the UTF-8 bytes of the Base64 text, not the 16 raw key bytes. The receiver
            // gets the 24-character string back and must Base64-decode it itself.
            return Base64.encodeToString(cipher.doFinal(key.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
