/*
 * Interprets the pre-authentication reply requested by WifiAuthHelper.requestPreAuthentication and
 * either reports an error or passes the reply's data object to WifiAuthHelper.handleAuthResponse.
 * The reply must have the decoded success status and a JSON body with a "data" member. A "result"
 * of false turns the reply into an error, and anything else goes forward.
 */
package net.telnelia.mobileconnect.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class PreAuthResponseCallback implements ConnectionCallback {
    final String mac;
    final FNEdgeMobileConnect.WifiConnectionCallback callback;

    public PreAuthResponseCallback(String mac,
            FNEdgeMobileConnect.WifiConnectionCallback callback) {
        this.mac = mac;
        this.callback = callback;
    }

    @Override
    public final void onResponse(HttpResponse response) {
        if (response.getStatusCode() == StringTables.decodeFirstChar(StringTables.encodedSuccessStatus)) {
            try {
                // A body that is not JSON, a "result" that is not a boolean, or a missing "url"
                // inside handleAuthResponse all throw JSONException, which the catch below reports
                // as an invalid response.
                JSONObject jsonResponse = new JSONObject(response.getBody());
                if (jsonResponse.has("data")) {
                    JSONObject data = jsonResponse.getJSONObject("data");
                    // A missing "result" is treated like true, so the data still goes on to
                    // handleAuthResponse.
                    if (data.has("result") && !data.getBoolean("result")) {
                        if (data.has("error")) {
                            // When "errorCode" is present, the server's error text is passed
                            // through as the message; the code value itself is not copied into the
                            // status.
                            if (data.has("errorCode")) {
                                callback.onError(new FNEdgeWifiConnectionStatus(false,
                                        FNEdgeWifiConnectionStatus.ERROR_FN_CODE,
                                        data.get("error").toString(),
                                        mac));
                            } else {
                                // Without an error code, the server's text is wrapped in a generic
                                // hint for the user.
                                callback.onError(new FNEdgeWifiConnectionStatus(false,
                                        FNEdgeWifiConnectionStatus.ERROR_EDGE_EXCEPTION,
                                        "Please check the issue with your service provider. Error: " + data.get("error"),
                                        mac));
                            }

                        } else {
                            callback.onError(new FNEdgeWifiConnectionStatus(false,
                                    FNEdgeWifiConnectionStatus.ERROR_INVALID_RESPONSE,
                                    "Invalid response received", mac));
                        }
                    } else {
                        WifiAuthHelper.handleAuthResponse(data, mac, callback);
                    }
                } else {
                    callback.onError(new FNEdgeWifiConnectionStatus(false,
                            FNEdgeWifiConnectionStatus.ERROR_INVALID_RESPONSE,
                            "Invalid response received", mac));
                }
            } catch (JSONException ignored) {
                callback.onError(new FNEdgeWifiConnectionStatus(false,
                        FNEdgeWifiConnectionStatus.ERROR_INVALID_RESPONSE,
                        "Invalid response received", mac));
            }
        } else {
            callback.onError(new FNEdgeWifiConnectionStatus(false,
                    FNEdgeWifiConnectionStatus.ERROR_INVALID_RESPONSE,
                    "Invalid response received", mac));
        }
    }

    @Override
    public final void onFailure() {
        // A failed request ends the flow here; no retry is made.
        callback.onError(new FNEdgeWifiConnectionStatus(false, FNEdgeWifiConnectionStatus.ERROR_EDGE_REQUEST_EXCEPTION,
                "Pre-authentication exception occurred", mac));
    }
}
