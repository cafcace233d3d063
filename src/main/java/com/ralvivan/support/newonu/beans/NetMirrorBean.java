package com.ralvivan.support.newonu.beans;

/**
 * 网络镜像设置
 */
public class NetMirrorBean {
}
