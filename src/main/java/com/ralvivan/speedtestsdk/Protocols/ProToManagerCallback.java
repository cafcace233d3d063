/*
 * A class, not an interface, with onNotify as its only abstract member.
 */
package com.ralvivan.speedtestsdk.Protocols;

/**
 * 协议解析结果回调给管理器：what为命令字，arg1/arg2为状态值，obj为解析出的对象
 */
public abstract class ProToManagerCallback {

    public abstract void onNotify(int what, int arg1, int arg2, Object obj);
}
