/*
 * Calls a client makes on the service: start it, read by EnumDataKinds, change through a Bundle,
 * set the report Handler, close it.
 */
package com.ralvivan.support.xDSL;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Modem物理层服务：启动后定时读取Modem数据，经Handler报告，并接受修改操作。
 */
public interface PhyServerInterfaces {
	void startPhyServer();

	Boolean changeValue(Bundle b);

	ArrayList<Bundle> getdata(ConstsXdsl.EnumDataKinds id);

	void closeServer();

	void setHandlerLisener(Handler handler);
}
