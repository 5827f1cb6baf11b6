/*
 * Builds a task id by feeding MD5 the task's target path, the current time in milliseconds as a
 * decimal string, and the four big-endian bytes of a static counter, then hex-encoding the 16-byte
 * digest into 32 lowercase characters. generateTaskId drives this, with getBytes serializing the
 * counter and toHex formatting the digest.
 */
package com.ibm.websphere.personalization.publish;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.task.IPublishTaskInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TaskIdGenerator {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	private static final Logger log = LogFactory.getLog(TaskIdGenerator.class);

	/** The seed value mixed into each task id. This is a {@code static} field and is
	 * not synchronized.
	 */
	private static int s_taskIdSeed = 0;
	
	public static String generateTaskId(final IPublishTaskInfo info) {
		String result = null;
		byte[] rgbTargetPath = null;
		byte[] rgbTime = null;
		try {
			String targetPath = info.getPublishTargetPath();
			rgbTargetPath = targetPath.getBytes("UTF-8");
			final String strSysTime = Long.toString(System.currentTimeMillis());
			rgbTime = strSysTime.getBytes("UTF-8");
			MessageDigest md = 
				MessageDigest.getInstance("MD5");
			md.update(rgbTargetPath);
			md.update(rgbTime);
			// Post-increment hashes the current counter value and then advances it, so
			// back-to-back calls in one millisecond for one path still hash different input;
			// overflow wraps to negative values, which getBytes handles.
			md.update(getBytes(s_taskIdSeed++)); 
			final byte[] rgbResult = md.digest();
			result = toHex(rgbResult);
		} catch (UnsupportedEncodingException ex) {
			log.debug("generateTaskId", "UTF-8 not supported", ex);
			throw new IllegalStateException("Can't generate task id");
		} catch (RuntimeException ex) {
			log.debug("generateTaskId", "unable to generate task Id", ex);
			throw new IllegalStateException("Can't generate task id");
		} catch (NoSuchAlgorithmException ex) {
			log.debug("generateTaskId", "no such algorithm", ex);
			throw new IllegalStateException("Can't generate task id");
		}
		
		return result;
	}
	
	/** Splits an int into its four bytes, most significant first. */
	private static byte[] getBytes(int val) {
		byte[] result = new byte[4];
		for (int i = 0, s = 24; i < 4; i++, s -= 8) {
			// Arithmetic shift then mask keeps one byte per step: 258 gives {0, 0, 1, 2}, and -1
			// gives four 0xFF bytes.
			result[i] = (byte) ((val >> s) & 0xFF);
		}
		
		return result;
	}
	
	/** Creates a hexadecimal String representation of the passed-in byte array */
	public static String toHex(final byte[] rgb) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < rgb.length; i++) {
			// Masking removes sign extension, so byte -1 yields "ff"; byte 10 yields "a" and is
			// padded to "0a", keeping two characters per byte.
			String hex = Integer.toHexString(rgb[i] & 0xFF);
			if (hex.length() < 2) {
				buf.append('0');
			}
			
			buf.append(hex);
		}
		
		return buf.toString();
	}
	
}
