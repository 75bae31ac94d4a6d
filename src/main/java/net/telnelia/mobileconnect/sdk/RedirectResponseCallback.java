/*
 * Interprets the reply to the portal probe sent by WifiAuthHelper.startWifiConnection and picks
 * the next step. A redirect that points into the configured connection URLs leads to
 * pre-authentication. A success or redirect reply that points elsewhere is reported as an error.
 * Every other case is a delayed retry of startWifiConnection. The constructor arguments are only
 * carried forward into those calls, except currentRetryCount, which retryAuthentication raises by
 * one.
 */
package net.telnelia.mobileconnect.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public final class RedirectResponseCallback implements ConnectionCallback {
    final Context context;
    final List connectionUrls;
    final FNEdgeMobileConnect.WifiConnectionCallback callback;
    final String countryCode;
    final String msisdn;
    final String passport;
    final String nationalId;
    final boolean marketingPermission;
    final boolean shareDataPermission;
    final boolean storeDataPermission;
    /**
     * Delay in milliseconds slept before each retry; startWifiConnection only sends the probe when
     * the value lies between 100 and 2000 inclusive.
     */
    final int interval;
    /**
     * The URL this probe actually requested, after startWifiConnection rebuilt it; a retry without
     * a URL of its own falls back to it.
     */
    final String finalBaseUrl;
    final int maxRetryCount;
    final int currentRetryCount;

    public RedirectResponseCallback(
            List connectionUrls, FNEdgeMobileConnect.WifiConnectionCallback callback,
            Context context, String countryCode, String msisdn, String passport, String nationalId,
            boolean marketingPermission, boolean shareDataPermission, boolean storeDataPermission,
            int interval, String finalBaseUrl, int maxRetryCount, int currentRetryCount) {
        this.connectionUrls = connectionUrls;
        this.callback = callback;
        this.context = context;
        this.countryCode = countryCode;
        this.msisdn = msisdn;
        this.passport = passport;
        this.nationalId = nationalId;
        this.marketingPermission = marketingPermission;
        this.shareDataPermission = shareDataPermission;
        this.storeDataPermission = storeDataPermission;
        this.interval = interval;
        this.finalBaseUrl = finalBaseUrl;
        this.maxRetryCount = maxRetryCount;
        this.currentRetryCount = currentRetryCount;
    }

    @Override
    public final void onResponse(HttpResponse response) {
        if (response.getStatusCode() == StringTables.decodeFirstChar(StringTables.encodedSuccessStatus)
                || response.getStatusCode() == StringTables.decodeFirstChar(StringTables.encodedRedirectStatus)) {

            String location = response.getHeader(StringTables.decodeString(StringTables.encodedLocationHeader));
            String bodyResponse = response.getBody();

            // A Location header takes precedence over the body; the body is only searched when the
            // header is empty.
            if (!TextUtils.isEmpty(location)) {
                if (UrlHelper.isUrlInList(location, connectionUrls)) {
                    // Location is in connectionUrls
                    WifiAuthHelper.requestPreAuthentication(context, location, countryCode, msisdn, passport, nationalId, marketingPermission, shareDataPermission, storeDataPermission, callback);
                } else {
                    // Handle case where location is not in the list
                    callback.onError(new FNEdgeWifiConnectionStatus(
                            false, FNEdgeWifiConnectionStatus.ERROR_CONFIGURATION,
                            "Unexpected redirect URL. Check the connection URL configuration",
                            null));
                }
            } else if (!TextUtils.isEmpty(bodyResponse)) {
                // Handle the body response
                String url = "";
                String urlPrefix = "URL=";

                // If "URL=" is absent, indexOf returns -1 and startIndex becomes -1 + 4 = 3, so
                // the check below skips extraction; a match at index 0 gives 4 and passes.
                int startIndex = bodyResponse.indexOf(urlPrefix) + urlPrefix.length();
                if (startIndex > 3) {
                    int endIndex = bodyResponse.indexOf("\"", startIndex);
                    if (endIndex > startIndex) {
                        url = bodyResponse.substring(startIndex, endIndex);
                    }
                }
                // An empty extracted URL becomes null, so the retry falls back to finalBaseUrl and
                // rebuilds it rather than using it as given.
                retryAuthentication(TextUtils.isEmpty(url) ? null : url, interval);

            } else {
                retryAuthentication(null, interval);
            }

        } else if (response.getStatusCode()
                == StringTables.decodeFirstChar(StringTables.encodedFollowedRedirectStatus)) {
            String location = response.getHeader(StringTables.decodeString(StringTables.encodedLocationHeader));
            if (!TextUtils.isEmpty(location)) {
                // An unlisted followed redirect is not an error here: it becomes the next probe
                // target, passed as a redirect URL so startWifiConnection sends it unchanged.
                if (UrlHelper.isUrlInList(location, connectionUrls)) {
                    // Location is in connectionUrls
                    WifiAuthHelper.requestPreAuthentication(context, location, countryCode, msisdn, passport, nationalId, marketingPermission, shareDataPermission, storeDataPermission, callback);
                } else {
                    // Location is unexpected, retry with a new URL
                    retryAuthentication(location, interval);

                }
            } else {
                retryAuthentication(null, interval);
            }
        } else {
            retryAuthentication(null, interval);
        }
    }

    @Override
    public final void onFailure() {
        retryAuthentication(null, interval);
    }

    /**
     * Sleeps on the calling thread before probing again. An interrupt cuts the sleep short,
     * restores the interrupt flag and still retries. The last argument tells startWifiConnection
     * whether baseUrl came from a redirect and must be used without rebuilding.
     */
    public final void retryAuthentication(String baseUrl, int interval) {
        try {
            Thread.sleep(interval);
        } catch (InterruptedException ignored) {
            // Restore interrupted status
            Thread.currentThread().interrupt();
        }
        WifiAuthHelper.startWifiConnection(context, TextUtils.isEmpty(baseUrl) ? finalBaseUrl : baseUrl, connectionUrls, countryCode, msisdn, passport, nationalId, marketingPermission, shareDataPermission, storeDataPermission, callback, interval, maxRetryCount, currentRetryCount + 1, !TextUtils.isEmpty(baseUrl));
    }
}
