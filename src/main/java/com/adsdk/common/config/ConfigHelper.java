package com.adsdk.common.config;

/**
 * One source of config values for AdSdkConfigManager.
 */
abstract class ConfigHelper {

    enum RequestType {
        r_boolean,
        r_byte,
        r_double,
        r_long,
        r_string,
        r_object
    }

    /**
     * Whether this source can answer for the key.
     */
    abstract boolean isSupported(String spec);

    /**
     * The value this source holds now for the key, converted to the requested type.
     */
    abstract Object getValue(String spec, RequestType requestType);
}
