/*
 * Result object handed to WifiConnectionCallback, pairing a success flag with a numeric error
 * code, a readable message and an optional MAC string. The fields are private and have no setters,
 * so the values are fixed once the constructor has run. The public constants give the codes and
 * message texts used to build it. ERROR_NONE is 0, and the other codes fall into three numbered
 * ranges: the 100s, the 200s and the 300s.
 */
package net.telnelia.mobileconnect.sdk;

public class FNEdgeWifiConnectionStatus {

    /**
     * No getter exposes this flag, so callers tell the outcome from whether onSuccess or onError
     * was invoked.
     */
    private boolean success;
    private int errorCode;
    private String message;
    /**
     * May be null, as it is for the generic exceptions reported by FNEdgeMobileConnect.
     */
    private String mac;

    public static final int ERROR_NONE = 0;
    public static final int ERROR_CONFIGURATION = 100;
    public static final int ERROR_PROVIDED_DATA_EMPTY = 101;
    public static final int ERROR_MAX_RETRIES_REACHED = 102;
    public static final int ERROR_EXCEPTION = 200;
    public static final int ERROR_EDGE_EXCEPTION = 201;
    public static final int ERROR_GENERIC_EXCEPTION = 202;
    public static final int ERROR_FN_CODE = 203;
    public static final int ERROR_EDGE_REQUEST_EXCEPTION = 204;
    public static final int ERROR_INVALID_RESPONSE = 205;
    public static final int ERROR_AUTHENTICATE_FAILED = 300;
    public static final int ERROR_UNSUCCESSFUL_CONNECTION = 301;
    public static final int ERROR_AUTHENTICATE_REQUEST_EXCEPTION = 302;

    public static final String ERROR_MESSAGE_MAX_RETRY = "Max retry attempts reached. Request failed";
    public static final String ERROR_MESSAGE_DATA_EMPTY_LOGIN_ALL = "At least one of the following details must be provided: MSISDN with country code, passport, or national ID";
    public static final String ERROR_MESSAGE_DATA_EMPTY_LOGIN_MSISDN = "Both MSISDN and country code must be provided";
    public static final String ERROR_MESSAGE_INVALID_BASE_URL = "Invalid base URL. Please check the configuration";
    public static final String ERROR_MESSAGE_INVALID_CONNECTION_URLS = "Invalid connection URL. Please check the configuration";
    public static final String ERROR_MESSAGE_INVALID_REDIRECT_URL = "Unexpected redirect URL. Check the connection URL configuration";
    /**
     * The stated range exists only as text here, and setRetryInterval in FNEdgeMobileConnect
     * stores any value it is given.
     */
    public static final String ERROR_MESSAGE_INVALID_INTERVAL = "Request interval must be between 100 and 2000. Please check the configuration";
    public static final String ERROR_MESSAGE_CREATE_DOMAIN = "Invalid URL provided for domain creation";
    public static final String ERROR_MESSAGE_CONSTRUCT_URL = "Error occurred while constructing the URL";
    public static final String ERROR_MESSAGE_EDGE_REQUEST = "Pre-authentication exception occurred";
    public static final String ERROR_MESSAGE_INVALID_RESPONSE = "Invalid response received";
    public static final String ERROR_MESSAGE_INVALID_PARAMETERS = "Invalid parameters provided";
    /**
     * Ends with a space because a detail is appended after it, in the same way that
     * FNEdgeMobileConnect appends an exception message to ERROR_MESSAGE_GENERIC_EXCEPTION.
     */
    public static final String ERROR_MESSAGE_FN_CODE = "Please check the issue with your service provider. Error: ";
    public static final String ERROR_MESSAGE_SUCCESS_CONNECTION = "Guest WiFi authentication successful. The client now has internet access";
    public static final String ERROR_MESSAGE_UNSUCCESSFUL_CONNECTION = "Client authentication succeeded, but internet access is unavailable";
    public static final String ERROR_MESSAGE_UNSUCCESSFUL_AUTHENTICATE = "Guest WiFi authentication failed. The client does not have internet access";
    public static final String ERROR_MESSAGE_AUTHENTICATE_REQUEST = "Guest WiFi authentication request failed";
    public static final String ERROR_MESSAGE_GENERIC_EXCEPTION = "EdgeSDK encountered a generic exception. Message: ";

    /**
     * Stores the arguments as given, without checks, so a null message or MAC passes straight
     * through to the getters.
     */
    public FNEdgeWifiConnectionStatus(boolean success, int errorCode, String message, String mac) {
        this.success = success;
        this.errorCode = errorCode;
        this.message = message;
        this.mac = mac;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getMac() {
        return mac;
    }
}
