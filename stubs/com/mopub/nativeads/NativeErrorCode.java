// Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static 5.x, retired), not rebuilt here:
// why a native ad failed.
package com.mopub.nativeads;

public enum NativeErrorCode {
    AD_SUCCESS("ad successfully loaded.", 0),
    EMPTY_AD_RESPONSE("Server returned empty response.", 1),
    INVALID_RESPONSE("Unable to parse response from server.", 2),
    IMAGE_DOWNLOAD_FAILURE("Unable to download images associated with ad.", 3),
    INVALID_REQUEST_URL("Invalid request url.", 4),
    UNEXPECTED_RESPONSE_CODE("Received unexpected response code from server.", 5),
    SERVER_ERROR_RESPONSE_CODE("Server returned erroneous response code.", 6),
    CONNECTION_ERROR("Network is unavailable.", 7),
    UNSPECIFIED("Unspecified error occured.", 8),
    NETWORK_INVALID_REQUEST("Third-party network received invalid request.", 9),
    NETWORK_TIMEOUT("Third-party network failed to respond in a timely manner.", 10),
    NETWORK_NO_FILL("Third-party network failed to provide an ad.", 11),
    NETWORK_INVALID_STATE("Third-party network failed due to invalid internal state.", 12),
    NATIVE_RENDERER_CONFIGURATION_ERROR("A required renderer was not registered for the CustomEventNative.", 13),
    NATIVE_ADAPTER_CONFIGURATION_ERROR("CustomEventNative was configured incorrectly.", 14),
    NATIVE_ADAPTER_NOT_FOUND("Unable to find CustomEventNative.", 15);

    private final String message;
    private final int intCode;

    NativeErrorCode(String message, int intCode) {
        this.message = message;
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }

    @Override
    public String toString() {
        return message;
    }
}
