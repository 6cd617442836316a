/*
 * Decrypts a byte array laid out as a 16-byte salt, then a 16-byte IV, then the ciphertext, using
 * a key derived from a password. decrypt splits the input, has deriveKey turn the password and
 * salt into a key, and sets up the cipher with that key and the IV before it decrypts the
 * remaining bytes.
 */
package com.appsee;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

class AesDecryptor
{
	private static int keyLength = 128;
	private static int blockLength = 16;
	private static int iterations = 1000;

    // Derive the key, given password and salt.
    private static SecretKey deriveKey(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        final SecretKeyFactory factory = SecretKeyFactory.getInstance(ActivityMonitor.decodeString(""));
        // Derivation runs 1000 iterations and produces a 128-bit key.
        final PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength);
        final byte[] keyBytes = factory.generateSecret(spec).getEncoded();

        return new SecretKeySpec(keyBytes, ViewStateTracker.unscramble(""));
    }

    // Decrypt message, given password.
    static byte[] decrypt(byte[] encrypted, String password) throws Exception
    {
        final Cipher cipher = Cipher.getInstance(ActivityMonitor.decodeString(""));

        // Extract salt
        //
        final byte[] salt = new byte[blockLength];
        // An input shorter than 32 bytes makes one of these copies throw IndexOutOfBoundsException
        // before any decryption.
        System.arraycopy(encrypted, 0, salt, 0, salt.length);

        // Extract IV
        //
        final byte[] iv = new byte[blockLength];
        System.arraycopy(encrypted, blockLength, iv, 0, iv.length);

        // Example: a 48-byte input gives salt bytes 0–15, IV bytes 16–31 and 16 ciphertext bytes
        // starting at offset 32.
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, salt), new IvParameterSpec(iv));

        // Decrypt
        //
        return cipher.doFinal(encrypted, blockLength * 2, encrypted.length - (blockLength * 2));
    }
}
