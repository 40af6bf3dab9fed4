package com.jalbetor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared preferences whose values are stored AES-encrypted (Base64) with a key made from the
 * given secret; with encryptKeys the keys are encrypted too. Values written by the plain
 * SharedPreferences API in the same file are not read through this class.
 */
public class SecurePreferences {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final SharedPreferences mPreferences;
    private final boolean mEncryptKeys;
    private final SecretKeySpec mKey;
    /**
     * Used for keys, which must encrypt the same each time to be found again, and to read values
     * stored before each value had its own IV.
     */
    private final IvParameterSpec mIv;
    private final SecureRandom mRandom = new SecureRandom();

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        mPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        mEncryptKeys = encryptKeys;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(StandardCharsets.UTF_8));
            mKey = new SecretKeySpec(hash, "AES");
            mIv = new IvParameterSpec(Arrays.copyOf(hash, 16));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean containsKey(String key) {
        return mPreferences.contains(toKey(key));
    }

    /**
     * Null when the key is not stored. A value is stored as its IV, ":" and the ciphertext.
     */
    public String getString(String key) {
        String value = mPreferences.getString(toKey(key), null);
        if (value == null) {
            return null;
        }
        int split = value.indexOf(':');
        IvParameterSpec iv = split < 0 ? mIv : new IvParameterSpec(Base64.decode(value.substring(0, split), Base64.NO_WRAP));
        return new String(crypt(Cipher.DECRYPT_MODE, iv, Base64.decode(value.substring(split + 1), Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /**
     * A null value removes the key.
     */
    public void put(String key, String value) {
        if (value == null) {
            mPreferences.edit().remove(toKey(key)).commit();
        } else {
            byte[] iv = new byte[16];
            mRandom.nextBytes(iv);
            mPreferences.edit().putString(toKey(key), Base64.encodeToString(iv, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, new IvParameterSpec(iv), value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP)).commit();
        }
    }

    private String toKey(String key) {
        return mEncryptKeys ? encrypt(key) : key;
    }

    private String encrypt(String value) {
        return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, mIv, value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private byte[] crypt(int mode, IvParameterSpec iv, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, mKey, iv);
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
