/*
 * Checked exception NCardEnable throws when eth0 never appears.
 */
package com.ralvivan.support.netmanage;

/**
 * 网卡无法打开（上电后系统中仍没有eth0）。
 */
public class NICCannotOpen extends Exception {
    public NICCannotOpen(String message) {
        super(message);
    }
}
