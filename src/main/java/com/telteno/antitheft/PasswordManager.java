package com.telteno.antitheft;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Class to handle remote anti theft password
 */
public class PasswordManager {

	private static final String SALT_HASH_SEPERATOR = ":";
	
	private static final String DIGEST_ALGORITHM = "SHA-1";
	
	private static final int SALT_SIZE = 16;
	
	private static final int BYTE_STRING_SIZE = 2;
	
	/**
	 * Method check user input is correct with the correct hashed password that stored.
	 * 
	 * @param encodedPass
	 * @param plainPass
	 * @return true if password is correct
	 */
	public static boolean checkPassword(String encodedPass, String plainPass) {
		
		// get the length of the salt
		int seperatorPos = encodedPass.indexOf(SALT_HASH_SEPERATOR);
		
		// salt must be exactly SALT_SIZE bytes in hex form
		if (SALT_SIZE * BYTE_STRING_SIZE != seperatorPos) {
			return false;
		}
		
		// extract the salt
		String saltStr = encodedPass.substring(0, seperatorPos);
		
		byte[] salt = stringToByte(saltStr);
		
		// generate hash for the unverified string based on the salt
		byte[] passwordHash = hashBlender(salt, plainPass);
		
		String unverifyPass = byteToString(passwordHash);
		
		String storedPass = encodedPass.substring(seperatorPos + 1);
		
		// compare against stored password
		return storedPass.equals(unverifyPass);
				
	}
	
	/**
	 * Method to generate salted hashed string for password
	 * 
	 * @param password
	 * @return salted hashed string
	 */
	public static String makePassword(String password) {
		
		// create salted string
		byte[] salt = SecureRandom.getSeed(SALT_SIZE);
		
		byte[] hash = hashBlender(salt, password);
		
		String hashString = byteToString(salt);
		hashString += SALT_HASH_SEPERATOR;
		hashString += byteToString(hash);
		
		return hashString;
	}
	
	private static byte[] stringToByte(String data) {
		byte[] binary;
		
		if (0 != (data.length() % BYTE_STRING_SIZE)) {
			binary = new byte[0];
		} else {
			binary = new byte[data.length()/ BYTE_STRING_SIZE];
			
			for (int i = 0; i < data.length(); i += BYTE_STRING_SIZE) {
				String byteStr = data.substring(i, i + BYTE_STRING_SIZE);
				binary[i/ BYTE_STRING_SIZE] = Integer.decode("#" + byteStr).byteValue();
			}
		}
		return binary;
	}
	
	private static String byteToString(byte[] data) {
		StringBuffer dataStr = new StringBuffer();
		for (byte d : data) {
			dataStr.append(String.format("%02x", d));
		}
		return dataStr.toString();
	}
	
	/**
	 * Generate hash for the salted string. 
	 * 
	 * @param salt random string
	 * @param password
	 * @return hash string for salted string
	 */
	private static byte[] hashBlender(byte[] salt, String password) {
		
		byte[] binaryPassword = password.getBytes();
		
		// create the byte format for the value
		byte[] combinedValue = new byte[salt.length + binaryPassword.length];
		
		// store the password and the salt, salt will be prepend to the password
		System.arraycopy(salt, 0, combinedValue, 0, salt.length);
		System.arraycopy(binaryPassword, 0, combinedValue, salt.length, binaryPassword.length);

		byte[] hash;
		try {
			// use SHA-1 digest to calculate hash value
			MessageDigest engine = MessageDigest.getInstance(DIGEST_ALGORITHM);
			
			hash = engine.digest(combinedValue);
			
		} catch (NoSuchAlgorithmException e) {
			// there was no algorithm found for hashing
			hash = new byte[0];
		}
		return hash;
	}
}
