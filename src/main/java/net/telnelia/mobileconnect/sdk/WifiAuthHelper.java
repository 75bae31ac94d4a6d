/*
 * Drives the guest WiFi authentication flow as a chain of HTTP requests whose callbacks call back
 * into these methods. startWifiConnection validates the settings and probes the base URL.
 * RedirectResponseCallback then either retries that probe or calls requestPreAuthentication, which
 * posts the user's details to the portal. PreAuthResponseCallback hands that reply to
 * handleAuthResponse, which reports failure, posts a guest login through
 * GuestAuthResponseCallback, or starts checkInternetAccess. ConnectivityCheckCallback then repeats
 * the check until access is seen or the limit of ten is reached. Retries and checks sleep on
 * whichever thread runs them.
 */
package net.telnelia.mobileconnect.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.text.TextUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WifiAuthHelper {
    /**
     * Checks run in a fixed order, and each one reports a single error and stops: retry limit,
     * empty base URL, then (after the URL rebuild) empty connection URLs, interval range and
     * personal details. With maxRetryCount 3, calls with currentRetryCount 0, 1 and 2 send a
     * probe, and the call with 3 reports the limit.
     */
    public static void startWifiConnection(Context context, String baseUrl, List connectionUrls, String countryCode, String msisdn, String passport, String nationalId, boolean marketingPermission, boolean shareDataPermission, boolean storeDataPermission, FNEdgeMobileConnect.WifiConnectionCallback callback, int interval, int maxRetryCount, int currentRetryCount, boolean isRedirectUrl) {

        if (currentRetryCount >= maxRetryCount) {
            callback.onError(new FNEdgeWifiConnectionStatus(false, FNEdgeWifiConnectionStatus.ERROR_MAX_RETRIES_REACHED,
                    "Max retry attempts reached. Request failed",
                    null));
            return; // Exit if max retry count is reached
        }
        if (TextUtils.isEmpty(baseUrl)) {
            callback.onError(new FNEdgeWifiConnectionStatus(false, FNEdgeWifiConnectionStatus.ERROR_CONFIGURATION,
                    "Invalid base URL. Please check the configuration", null));
            return; // Exit if the URL is null or empty
        }
        // A first probe or a fallback retry is rebuilt from the URL's origin and path plus the
        // decoded query parameter, while a redirect target is used exactly as received. Any query
        // the base URL already carried is not kept, because getPath excludes it.
        if (!isRedirectUrl) {
            String domain = UrlHelper.getOrigin(baseUrl, null);
            String path = UrlHelper.getPath(baseUrl, null);
            String queryParam = StringTables.decodeString(StringTables.encodedBaseUrlQueryParam);

            // If path is empty
            if (path.isEmpty()) {
                baseUrl = UrlHelper.buildUrl(domain, path + "?" + queryParam, null, null);
            }
            // If path already contains a query string
            else if (path.contains("?")) {
                baseUrl = UrlHelper.buildUrl(domain, path + "&" + queryParam, null, null);
            }
            // If path does not have a query string
            else {
                baseUrl = UrlHelper.buildUrl(domain, path + "?" + queryParam, null, null);
            }
        }

        if (connectionUrls.isEmpty()) {
            callback.onError(new FNEdgeWifiConnectionStatus(false, FNEdgeWifiConnectionStatus.ERROR_CONFIGURATION,
                    "Invalid connection URL. Please check the configuration", null));
            return; // Exit if no connection URLs are configured
        }

        // Accepts 100 to 2000 inclusive: 100 and 2000 pass, while 99 and 2001 go to the
        // configuration error in the else branch.
        if (!(interval > 2000 || interval < 100)) {
            // An identity can be a national ID, a passport, or an MSISDN together with a country
            // code. An MSISDN or a country code given alone is rejected by the next two branches,
            // even when another identity is present.
            if (TextUtils.isEmpty(nationalId) && TextUtils.isEmpty(passport) && (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(msisdn))) {
                callback.onError(
                        new FNEdgeWifiConnectionStatus(false, FNEdgeWifiConnectionStatus.ERROR_PROVIDED_DATA_EMPTY,
                                "At least one of the following details must be provided: MSISDN with country code, passport, or national ID",
                                null));
                return; // Exit if all personal details are missing
            } else if (!TextUtils.isEmpty(countryCode) && TextUtils.isEmpty(msisdn)) {
                callback.onError(
                        new FNEdgeWifiConnectionStatus(false, FNEdgeWifiConnectionStatus.ERROR_PROVIDED_DATA_EMPTY,
                                "Both MSISDN and country code must be provided",
                                null));
                return;
            } else if (!TextUtils.isEmpty(msisdn) && TextUtils.isEmpty(countryCode)) {
                callback.onError(
                        new FNEdgeWifiConnectionStatus(false, FNEdgeWifiConnectionStatus.ERROR_PROVIDED_DATA_EMPTY,
                                "Both MSISDN and country code must be provided",
                                null));
                return;
            }

            HttpRequestClient client = new HttpRequestClient();
            // The rebuilt baseUrl becomes finalBaseUrl, so a retry without a URL of its own
            // requests the same address again.
            client.sendRequest(baseUrl, "GET", null, null, false, new RedirectResponseCallback(connectionUrls, callback, context, countryCode, msisdn, passport, nationalId, marketingPermission, shareDataPermission, storeDataPermission, interval, baseUrl, maxRetryCount, currentRetryCount));
        } else {
            callback.onError(
                    new FNEdgeWifiConnectionStatus(false, FNEdgeWifiConnectionStatus.ERROR_CONFIGURATION,
                            "Request interval must be between 100 and 2000. Please check the configuration",
                            null));
        }
    }

    /**
     * Waits 500 ms before every check, including the first, and gives up once currentRetryCount
     * reaches 10. Callers start at 1, so at most nine checks are sent before the tenth call
     * reports the error.
     */
    public static void checkInternetAccess(int currentRetryCount, String mac, FNEdgeMobileConnect.WifiConnectionCallback callback) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt(); // Restore interrupted status
        }
        if (currentRetryCount >= 10) {
            callback.onError(new FNEdgeWifiConnectionStatus(false,
                    FNEdgeWifiConnectionStatus.ERROR_UNSUCCESSFUL_CONNECTION,
                    "Client authentication succeeded, but internet access is unavailable", mac));
            return; // Exit if max retry count is reached
        }
        HttpRequestClient client = new HttpRequestClient();

        client.sendRequest(StringTables.decodeString(StringTables.encodedConnectivityCheckUrl), "GET", null, null, false, new ConnectivityCheckCallback(currentRetryCount, mac, callback));
    }

    public static void requestPreAuthentication(Context context, String url, String countryCode, String msisdn, String passport, String nationalId, boolean marketingPermission, boolean shareDataPermission, boolean storeDataPermission, FNEdgeMobileConnect.WifiConnectionCallback callback) {
        // Returning early on an empty map also keeps the later put calls away from the immutable
        // empty map that parseQueryParams returns.
        Map extractedParams = UrlHelper.parseQueryParams(url, null);
        if (extractedParams.isEmpty()) {
            callback.onError(new FNEdgeWifiConnectionStatus(false, FNEdgeWifiConnectionStatus.ERROR_EXCEPTION, "Invalid parameters provided",
                    null));
            return;
        }

        String mac = null;
        // Keys checked in order of priority
        List<String> macKeys = List.of(
                StringTables.decodeString(StringTables.encodedMacParam1),
                StringTables.decodeString(StringTables.encodedMacParam2),
                StringTables.decodeString(StringTables.encodedMacParam3),
                StringTables.decodeString(StringTables.encodedMacParam4),
                StringTables.decodeString(StringTables.encodedMacParam5)
        );

        // The first listed key that is present decides the mac. If none is present, mac stays null
        // and is carried that way into every later status.
        for (String key : macKeys) {
            if (extractedParams.containsKey(key)) {
                // Found the key, extract its value
                mac = (String) extractedParams.get(key);
                break; // Stop once the first matching key is found
            }
        }

        // These puts overwrite any same-named parameters from the portal URL but keep their
        // position. Null values, such as a passport passed as null, are later skipped by
        // appendQueryParam and never reach the request.
        extractedParams.put(StringTables.decodeString(StringTables.encodedCountryCodeParam), countryCode);
        extractedParams.put(StringTables.decodeString(StringTables.encodedMsisdnParam), msisdn);
        extractedParams.put(StringTables.decodeString(StringTables.encodedPassportParam), passport);
        extractedParams.put(StringTables.decodeString(StringTables.encodedNationalIdParam), nationalId);
        extractedParams.put(StringTables.decodeString(StringTables.encodedMarketingPermissionParam), String.valueOf(marketingPermission));

        extractedParams.put(StringTables.decodeString(StringTables.encodedShareDataPermissionParam), String.valueOf(shareDataPermission));
        extractedParams.put(StringTables.decodeString(StringTables.encodedStoreDataPermissionParam), String.valueOf(storeDataPermission));

        // The pre-authentication request goes to the redirect's own origin with the decoded path,
        // so the portal host chosen by the redirect is the one that receives the user's details.
        String domain = UrlHelper.getOrigin(url, mac);

        String finalUrl = UrlHelper.buildUrl(domain, StringTables.decodeString(StringTables.encodedPreAuthPath), extractedParams, mac);

        HashMap<String, String> headers = new HashMap<>();

        String packageName = "Unknown Package";
        String packageSignature = null;

        try {
            packageName = context.getPackageName();
        } catch (Exception ignored) {
            // Keep the default package name
        }

        // Hashes the first signer certificate of the host app with SHA-256 into a hex string. If
        // the package lookup or the algorithm fails, the signature header value stays null and the
        // request is still sent.
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageToCheck = context.getPackageName();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Use GET_SIGNING_CERTIFICATES for Android 9 and above
                PackageInfo packageInfo = packageManager.getPackageInfo(packageToCheck, PackageManager.GET_SIGNING_CERTIFICATES);

                SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo != null) {
                    Signature[] apkContentsSigners = signingInfo.getApkContentsSigners();
                    if (apkContentsSigners.length > 0) {
                        Signature signature = apkContentsSigners[0]; // Use the first signature
                        packageSignature = Sha256Hex.sha256Hex(signature.toByteArray());
                    }
                }
            } else {
                // Use GET_SIGNATURES for Android versions below 9
                PackageInfo packageInfo = packageManager.getPackageInfo(packageToCheck, PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                if (signatures.length > 0) {
                    Signature signature = signatures[0]; // Use the first signature
                    packageSignature = Sha256Hex.sha256Hex(signature.toByteArray());
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (NoSuchAlgorithmException ignored) {

        }

        headers.put(StringTables.decodeString(StringTables.encodedPackageNameHeader), packageName);
        headers.put(StringTables.decodeString(StringTables.encodedPackageSignatureHeader), packageSignature);

        HttpRequestClient client = new HttpRequestClient();

        client.sendRequest(finalUrl, "POST", null, headers, false, new PreAuthResponseCallback(mac, callback));
    }


    /**
     * A missing "url" throws JSONException, which PreAuthResponseCallback reports as an invalid
     * response. The success marker is checked before the failure marker, so a URL that contains
     * both counts as success.
     */
    public static void handleAuthResponse(JSONObject data, String mac, FNEdgeMobileConnect.WifiConnectionCallback callback) throws JSONException {
        String url = data.getString("url");
        if (TextUtils.isEmpty(url)) {
            callback.onError(new FNEdgeWifiConnectionStatus(false, FNEdgeWifiConnectionStatus.ERROR_INVALID_RESPONSE, "Invalid response received", mac));

        } else {
            StringBuilder postParams = new StringBuilder();

            if (url.contains(StringTables.decodeString(StringTables.encodedAuthSuccessMarker))) {
                // checks internet access
                WifiAuthHelper.checkInternetAccess(1, mac, callback);
            } else if (url.contains(StringTables.decodeString(StringTables.encodedAuthFailureMarker))) {
                callback.onError(new FNEdgeWifiConnectionStatus(false,
                        FNEdgeWifiConnectionStatus.ERROR_AUTHENTICATE_FAILED,
                        "Guest WiFi authentication failed. The client does not have internet access",
                        mac));
            } else {
                // Otherwise the URL's query parameters are sent again as a form body to the same
                // origin and path, with the query removed from the target URL.
                String domain = UrlHelper.getOrigin(url, mac);
                String path = UrlHelper.getPath(url, mac);
                String postUrl = UrlHelper.buildUrl(domain, path, null, mac);
                // Parse query parameters in the URL using the custom parser
                Map queryParams = UrlHelper.parseQueryParams(url, mac);

                if (queryParams.isEmpty()) {
                    callback.onError(new FNEdgeWifiConnectionStatus(false, FNEdgeWifiConnectionStatus.ERROR_INVALID_RESPONSE,
                            "Invalid response received",
                            mac));
                } else {
                    // Values from parseQueryParams are never null, so every entry is appended with
                    // a trailing '&', which the step below strips.
                    for (Map.Entry queryParam : (Set<Map.Entry>) queryParams.entrySet()) {
                        UrlHelper.appendQueryParam(postParams, (String) queryParam.getKey(),
                                (String) queryParam.getValue());
                    }

                    // Remove the last "&" if there's at least one query parameter
                    if (postParams.length() > 0) {
                        postParams.setLength(postParams.length() - 1);
                    }
                    // Post parameters to the next URL
                    HttpRequestClient client = new HttpRequestClient();

                    client.sendRequest(postUrl, "POST", String.valueOf(postParams), null, true, new GuestAuthResponseCallback(mac, callback));
                }
            }
        }
    }
}
