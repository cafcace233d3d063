/*
 * Result callback whose four parameters mirror the what, arg1, arg2 and obj fields of an Android
 * Message.
 */
package com.ralvivan.support.openapi;

/**
 * 类似Handler的结果通知：what为消息类别，arg1、arg2为结果码，obj为附带信息。
 */
public interface IHandlerLikeNotify {
    void onNotify(int what, int arg1, int arg2, Object obj);
}
