/*
 * Pins the MD5 hex form and the cryptDataByPwd round trip, and the codes that
 * JsonParser.parserBalance returns for a missing answer, a non-JSON answer and JSON answers.
 */
package com.renvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.renvono.tang.set.JsonParser;
import com.renvono.tang.set.MD5;
import com.renvono.tang.set.Misc;
import com.renvono.tang.set.UserConfig;

import org.junit.Test;

/** The rules that the servers check the app by, and the answers the balance screen turns into codes. */
public class RulesTest {

	@Test
	public void signsAndCryptMatchWhatServersExpect() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.toMD5("123456"));
		// Applying cryptDataByPwd twice must give back the input, here one with a space, a quote
		// and a backslash.
		String crypted = Misc.cryptDataByPwd("Pass word 1\"\\");
		assertNotEquals("Pass word 1\"\\", crypted);
		assertEquals("Pass word 1\"\\", Misc.cryptDataByPwd(crypted));
	}

	@Test
	public void balanceAnswerCodes() {
		JsonParser parser = new JsonParser();
		assertEquals(-104, parser.parserBalance(null));
		assertEquals(-104, parser.parserBalance("<html>"));
		assertEquals(-2, parser.parserBalance("{\"result\":-2}"));
		// A result of 0 also stores the balance in the UserConfig singleton, which the next line
		// reads.
		assertEquals(0, parser.parserBalance("{\"result\":0,\"balance\":\"5.00\",\"validate\":\"2027-01-01\"}"));
		assertEquals("5.00", UserConfig.getInstance().balance);
	}
}
