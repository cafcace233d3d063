/*
 * Optical module package form returned by IConfigureAdmin.getSfpMode.
 */
package com.ralvivan.support.newonu.beans;

/**
 * 光模块封装
 */
public enum OpticalSocket {
    SFF, SFP, Other
}
