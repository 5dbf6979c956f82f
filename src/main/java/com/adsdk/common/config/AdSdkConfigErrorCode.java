package com.adsdk.common.config;

public enum AdSdkConfigErrorCode {
    /**
     * No result from config.
     */
    NO_RESULT("No result from config"),
    NETWORK_ERROR("Network error"),
    /**
     * Unspecified error.
     */
    UNSPECIFIED("Unspecified error.");

    private final String description;

    private AdSdkConfigErrorCode(String description) {
        this.description = description;
    }

    /**
     * Returns the description, not the constant name, so logs and string concatenation show the
     * message text.
     */
    public String toString() {
        return this.description;
    }
}
