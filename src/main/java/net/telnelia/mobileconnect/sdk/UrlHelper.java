/*
 * Static URL utilities for the authentication flow. They split a URL into origin, path and decoded
 * query parameters, rebuild a URL from those pieces with form-encoded parameters, and check a
 * redirect target against the configured connection URLs. The splitting and building methods turn
 * any exception into a WifiConnectionException that carries the given mac, so callers see a single
 * exception type.
 */
package net.telnelia.mobileconnect.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public abstract class UrlHelper {

    public static String getOrigin(String url, String mac) {
        try {
            URI uri = new URI(url);
            String origin = uri.getScheme() + "://" + uri.getHost();
            if (uri.getPort() != -1) {
                origin = origin + ":" + uri.getPort();
            }
            return origin;
        } catch (Exception e) {
            throw new WifiConnectionException("Invalid URL provided for domain creation", mac);
        }
    }

    public static String getPath(String url, String mac) {
        try {
            String path = new URI(url).getPath();
            // getPath returns null for an opaque URI such as mailto:x, which is mapped to "/"; a
            // URL with no path at all yields an empty string instead.
            if (path == null) {
                path = "/";
            }
            return path;
        } catch (Exception e) {
            throw new WifiConnectionException("Invalid URL provided for domain creation", mac);
        }
    }

    public static Map parseQueryParams(String url, String mac) {
        String value;
        try {
            String query = new URI(url).getRawQuery();
            if (query == null || query.isEmpty()) {
                // The empty map returned here is immutable, so callers must check isEmpty before
                // adding entries.
                return Collections.emptyMap();
            }
            Map params = new LinkedHashMap();
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                // Splitting only at the first '=' keeps any later ones in the value: a=b=c gives
                // key a and value b=c, and a pair without '=' gets an empty value.
                String[] parts = pair.split("=", 2);
                if (parts.length > 0) {
                    try {
                        String key = URLDecoder.decode(parts[0], "UTF-8");
                        if (parts.length > 1) {
                            value = parts[1];
                            try {
                                value = URLDecoder.decode(value, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                throw new RuntimeException("Decoding failed for value: " + value, e);
                            }
                        } else {
                            value = "";
                        }
                        // A repeated key overwrites the earlier value but keeps its first position
                        // in the LinkedHashMap.
                        params.put(key, value);
                    } catch (UnsupportedEncodingException e2) {
                        throw new RuntimeException("Decoding failed for value: " + parts[0], e2);
                    }
                }
            }
            return params;
        } catch (Exception e) {
            throw new WifiConnectionException("Error occurred while constructing the URL", mac);
        }
    }

    /**
     * Appends key=value& with both parts form-encoded by URLEncoder, so a space becomes '+'. A
     * null key or value appends nothing, and the trailing '&' is left for callers to strip.
     */
    public static void appendQueryParam(StringBuilder stringBuilder, String key, String value) {
        if (key != null && value != null) {
            try {
                stringBuilder.append(URLEncoder.encode(key, "UTF-8")).append("=");
                try {
                    stringBuilder.append(URLEncoder.encode(value, "UTF-8")).append("&");
                    return;
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("Encoding failed for value: " + value, e);
                }
            } catch (UnsupportedEncodingException e2) {
                throw new RuntimeException("Encoding failed for value: " + key, e2);
            }
        }
    }

    /**
     * Joins the base, the path (given a leading '/' if missing) and the encoded parameters. The
     * result is then parsed with URI, so a malformed string becomes a WifiConnectionException. The
     * path may itself carry a query, which startWifiConnection relies on.
     */
    public static String buildUrl(String baseUrl, String path, Map params, String mac) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(baseUrl);
            if (path != null && !path.isEmpty()) {
                if (!path.startsWith("/")) {
                    path = "/".concat(path);
                }
                stringBuilder.append(path);
            }
            if (!(params == null || params.isEmpty())) {
                stringBuilder.append("?");
                params.forEach((BiConsumer<String, String>) (key, value) ->
                        appendQueryParam(stringBuilder, key, value));
                // Removes the '&' that appendQueryParam leaves after the last parameter.
                char lastChar = stringBuilder.charAt(stringBuilder.length() - 1);
                if (lastChar == '&') {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
            }
            return new URI(stringBuilder.toString()).toString();
        } catch (Exception e) {
            throw new WifiConnectionException("Error occurred while constructing the URL", mac);
        }
    }

    /**
     * Returns false for null input, an empty list, an unparsable URL or a URL without a host;
     * otherwise returns true when any non-null entry matches under matchesConnectionUrl.
     */
    public static boolean isUrlInList(String url, List connectionUrls) {
        if (url == null || connectionUrls == null || connectionUrls.isEmpty()) {
            return false;
        }
        final URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return false;
        }
        if (uri.getHost() == null) {
            return false;
        }
        return connectionUrls.stream()
                .anyMatch(item -> item != null && matchesConnectionUrl(uri, (String) item));
    }

    private static boolean matchesConnectionUrl(URI uri, String item) {
        String candidate = item.contains("://") ? item : uri.getScheme() + "://" + item;
        URI allowed;
        try {
            allowed = new URI(candidate);
        } catch (URISyntaxException e) {
            return false;
        }
        if (allowed.getHost() == null || !allowed.getHost().equalsIgnoreCase(uri.getHost())) {
            return false;
        }
        if (allowed.getScheme() != null && !allowed.getScheme().equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        if (allowed.getPort() != -1 && allowed.getPort() != uri.getPort()) {
            return false;
        }
        String allowedPath = allowed.getRawPath();
        if (allowedPath == null || allowedPath.isEmpty() || "/".equals(allowedPath)) {
            return true;
        }
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        return path.startsWith(allowedPath);
    }
}
