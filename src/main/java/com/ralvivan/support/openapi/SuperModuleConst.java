package com.ralvivan.support.openapi;

/**
 * The speed module kinds the SDK drives.
 */
public class SuperModuleConst {

    public enum ProcessEnum {
        SpeedTestAPBox, Banana116, BananaCherry, SpeedProcess, Banan113BTProgress, Banan113BTONUProgress
    }
}
