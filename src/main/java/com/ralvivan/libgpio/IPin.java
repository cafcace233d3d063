package com.ralvivan.libgpio;

/**
 * One board pin, switched and read through its node file.
 */
public interface IPin {
    void enable(boolean enable);

    String getFullPathName();

    String getTitle();

    boolean isEnabled();
}
