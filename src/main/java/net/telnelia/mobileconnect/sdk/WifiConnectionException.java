/*
 * Unchecked exception carrying a message and an optional MAC string, always with the error code
 * ERROR_EXCEPTION. FNEdgeMobileConnect copies all three values into the status it reports.
 */
package net.telnelia.mobileconnect.sdk;

public final class WifiConnectionException extends RuntimeException {

    private final int errorCode;
    private final String mac;

    public WifiConnectionException(String message, String mac) {
        super(message);
        this.errorCode = FNEdgeWifiConnectionStatus.ERROR_EXCEPTION;
        this.mac = mac;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final String getMac() {
        return mac;
    }
}
