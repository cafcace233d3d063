/*
 * Declares the caller-facing phone line controls: going on hook or off hook, and dialing the keys
 * *, # and 0-9, with one method per key. Every method returns a boolean and may throw IOException
 * or TimeoutException.
 */
package com.ralvivan.support.phone;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public interface IPhoneOper
{
	/**
	 * 挂机
	 */
	
	 boolean  setOnHook() throws IOException, TimeoutException;
	 
	 
	/**
	 * 提机
	 */
	
	 boolean  setOffHook() throws IOException, TimeoutException;
	 
	 
	 
	 
	/**
	 * 发送*拨号
	 */
	 
	 boolean  sendDialStar() throws IOException, TimeoutException;
	 
	 
	
	 
	/**
	 * 发送#拨号
	 */
	
	 boolean  sendDialPound() throws IOException, TimeoutException;
	 
	 
	
	/**
	 * 发送拨号0-9
	 */
	
	 boolean  sendDial0() throws IOException, TimeoutException;
	 
	
	 /**
	  * The digits 1 to 9 each have their own method with the same signature as sendDial0, so a
	  * number is dialed one call per digit.
	  */
	 boolean  sendDial1() throws IOException, TimeoutException;
	
	 boolean  sendDial2() throws IOException, TimeoutException;
	 
	 boolean  sendDial3() throws IOException, TimeoutException;
	 
	 boolean  sendDial4() throws IOException, TimeoutException;
	 
	 boolean  sendDial5() throws IOException, TimeoutException;
	 
	 boolean  sendDial6() throws IOException, TimeoutException;
	 
	 boolean  sendDial7() throws IOException, TimeoutException;
	 
	 boolean  sendDial8() throws IOException, TimeoutException;
	 
	 boolean  sendDial9() throws IOException, TimeoutException;
	 
	
}
