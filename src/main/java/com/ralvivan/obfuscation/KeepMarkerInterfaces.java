package com.ralvivan.obfuscation;

/**
 * Marker interfaces that tell the shrinker what to keep as it is.
 */
public interface KeepMarkerInterfaces {

    /**
     * The class and its members keep their names (native code reaches them by name).
     */
    interface KeepJustThisClass {
    }
}
