package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import util.DES;

/** The helper library's cipher that the stored login rests on (util.DES over util.Base64 text). */
public class LibraryRulesTest
{
	@Test
	public void desedeCbcRoundTripsThroughBase64Text()
	{
		String key = "0123456789abcdefghijklmn";
		byte[] iv = "12345678".getBytes();
		String secret = DES.encryptString("张伟 13800138000", key, iv, DES.DESedeCBC);
		assertNotEquals("张伟 13800138000", secret);
		assertEquals("张伟 13800138000", DES.decryptString(secret, key, iv, DES.DESedeCBC));
	}
}
