package com.ralvivan.platform;

/**
 * Configuration fixed when the device is built.
 */
public class PermanentConfiguration {

    public static class ConfigurationAsEnum {

        /**
         * An enum whose every element stands for one configuration value, unique within the enum.
         */
        public interface EnumElementHasUniqueConfigurationValue {
            int uniqueConfigurationValue();
        }
    }
}
