/*
 * Contract for reading the hardware function number, asking which function is running, checking a
 * module type against it, and switching a function on or off by value.
 */
package com.ralvivan.speedtestsdk.newManagers;

import com.ralvivan.support.openapi.FunctionRegisterApi;

import java.io.IOException;

/**
 * 功能注册接口管理类
 */

public interface IFunctionRegister extends IManager {

    long getRegisterNo() throws IOException, InterruptedException;

    int askFrontDeskFuction() throws IOException, InterruptedException;

    int checkCurrentFunctionIsUsable(FunctionRegisterApi.IStModuleManager.STModuleType key) throws IOException, InterruptedException;

    boolean switchQingHeFunction(int function_qingheCha) throws IOException, InterruptedException;
}
