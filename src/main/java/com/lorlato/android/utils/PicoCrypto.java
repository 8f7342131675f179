/*
 * Encrypts and decrypts byte arrays with a passphrase or PIN. encodeData derives an AES key from
 * the passphrase and a fresh random salt with PBKDF2. It then encrypts under a random IV in CBC
 * mode and returns the salt, IV and ciphertext as Base64 text joined by a separator. decodeData
 * splits that text back into its three parts, derives the same key from the stored salt and
 * decrypts. No state is shared between calls, only constants, and generateUUID is a standalone
 * random-ID helper.
 */
package com.lorlato.android.utils;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PicoCrypto {
	
	/**
	 * Length in bits of the derived key: 256 bits gives a 32-byte key, so the cipher runs as
	 * AES-256.
	 */
	private static final int outputKeyLength = 256;
	private static final int iterations = 100;
	private static final int saltLength = 32;
	/**
	 * Base64 text never contains this character, so the split in decodeData yields exactly the
	 * salt, IV and ciphertext parts.
	 */
	private static final String separator = "]";

	private static final String keyAlgorithm = "PBKDF2WithHmacSHA1";
	private static final String keySpecAlgorithm = "AES"; 
	private static final String cipherAlgorithm = "AES/CBC/PKCS5Padding";
	
	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}
	
	private static SecretKey generateKey(char[] passphraseOrPin, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
		
		SecretKeyFactory factory = SecretKeyFactory.getInstance(keyAlgorithm);
		// The salt and iteration count must match those used when encoding, which is why
		// decodeData reads the salt from its input instead of generating one.
		PBEKeySpec keySpec = new PBEKeySpec(passphraseOrPin, salt, iterations, outputKeyLength);
		return factory.generateSecret(keySpec);
	}

	private static byte[] generateSalt() {
		
		// make some salt and pepper
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[saltLength];
		random.nextBytes(salt);
		return salt;
	}

	private static IvParameterSpec generateIV(Cipher cipher) {
		
		SecureRandom random = new SecureRandom();
		// The IV length follows the cipher's block size, 16 bytes for AES.
		byte[] iv = new byte[cipher.getBlockSize()];
		random.nextBytes(iv);
		return new IvParameterSpec(iv);
	}
	
	public static byte[] encodeData(char[] passphraseOrPin, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		// generate a new salt to use for this run
		byte[] salt = generateSalt();
		
		// generate a new temp key for each run
		byte[] rawKey = generateKey(passphraseOrPin, salt).getEncoded();
        // The derived key bytes are wrapped as an AES key, because the cipher is initialised with
        // a key of that algorithm.
        SecretKeySpec key = new SecretKeySpec(rawKey, 0, rawKey.length, keySpecAlgorithm);

		// encode (AES/CBC/PKCS5Padding)
        Cipher encoder = Cipher.getInstance(cipherAlgorithm);
		IvParameterSpec encoderIV = generateIV(encoder);
		encoder.init(Cipher.ENCRYPT_MODE, key, encoderIV);
        // The result is the Base64 salt, IV and ciphertext joined by the separator, turned into
        // bytes with the platform default charset; decodeData reads them back with the same
        // default charset.
        byte[] encrypted = encoder.doFinal(data);
        
        // return the resultant data
        return (Base64.encodeToString(salt, Base64.DEFAULT) + separator + Base64.encodeToString(encoderIV.getIV(), Base64.DEFAULT) + separator + Base64.encodeToString(encrypted, Base64.DEFAULT)).getBytes();
	}
	
	public static byte[] decodeData(char[] passphraseOrPin, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		// split the passed in data into salt, IV and data
		String[] split = (new String(data)).split(separator);
		// Input with fewer than three separated parts makes the index reads here or below throw
		// ArrayIndexOutOfBoundsException.
		byte[] salt = Base64.decode(split[0], Base64.DEFAULT);
		IvParameterSpec iv = new IvParameterSpec(Base64.decode(split[1], Base64.DEFAULT));
		byte[] encrypted = Base64.decode(split[2], Base64.DEFAULT);
		
		// generate a temp key for each run
		byte[] rawKey = generateKey(passphraseOrPin, salt).getEncoded();
        SecretKeySpec key = new SecretKeySpec(rawKey, 0, rawKey.length, keySpecAlgorithm);
        
		// decode (AES/CBC/PKCS5Padding)
        Cipher decoder = Cipher.getInstance(cipherAlgorithm);
		// A wrong passphrase derives a different key, so doFinal usually throws
		// BadPaddingException when unpadding, though it can occasionally return garbage.
		decoder.init(Cipher.DECRYPT_MODE, key, iv);
		byte[] decrypted = decoder.doFinal(encrypted);
		
		// return the resultant data
		return decrypted;
	}
	
}
