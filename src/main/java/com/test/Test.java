/*
 * Reads a file in 8 KB chunks through an MD5 digest and returns the 16-byte hash as 32 lowercase
 * hex characters.
 */
package com.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file, logged for each picture an item is posted with.
 */
public class Test {

	public static String getFileMD5String(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// A missing algorithm is rethrown as IOException, so callers handle a single exception
			// type.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			// The & 0xff stops sign extension: byte -1 prints "ff", not "ffffffff". %02x pads 0x0a
			// to "0a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
