/*
 * Adds setup and teardown to the phone controls: two init steps, an uninit, phone and
 * disconnected-phone modes, a ring hook acknowledgement, and registration of a RingReceived
 * listener.
 */
package com.ralvivan.support.phone;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * 电话接口
 */
public interface IPhoneOperInner  extends IPhoneOper  
{
	 
	 void setWite4RingingListener(RingReceived ringListener);
	 
	 boolean setPhoneMode() throws IOException, TimeoutException;
	 
	 boolean setDisconnPhoneMode() throws IOException, TimeoutException;
	 
	 boolean sendRingingHookAck()  throws IOException, TimeoutException;
	 
	 boolean initPhone0() throws IOException;
	 
	 boolean initPhone1() throws IOException;
	 
	 boolean uninitPhone();
	  
}
