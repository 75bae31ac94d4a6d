/*
 * Checks UrlHelper's URL parsing, building and list matching on fixed strings; the MAC argument,
 * null in most calls, is carried by the exception when a URL cannot be parsed.
 */
package net.telnelia.mobileconnect.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UrlHelperTest {

    @Test
    public void originAndPath() {
        // The origin keeps the scheme, host and any port; the path drops the query and is empty
        // when absent.
        assertEquals("http://portal.test:8080", UrlHelper.getOrigin("http://portal.test:8080/a/b?x=1", null));
        assertEquals("https://portal.test", UrlHelper.getOrigin("https://portal.test/a", null));
        assertEquals("/a/b", UrlHelper.getPath("http://portal.test:8080/a/b?x=1", null));
        assertEquals("", UrlHelper.getPath("http://portal.test", null));
    }

    @Test
    public void queryParametersAreDecodedInOrder() {
        // Keys keep query order, a key without = maps to an empty string, + decodes to a space and
        // %3A to a colon.
        Map params = UrlHelper.parseQueryParams("http://p.test/login?mac=AA%3ABB&flag&name=a+b", null);
        assertEquals(Arrays.asList("mac", "flag", "name"), Arrays.asList(params.keySet().toArray()));
        assertEquals("AA:BB", params.get("mac"));
        assertEquals("", params.get("flag"));
        assertEquals("a b", params.get("name"));
        // Splitting on & and = comes before decoding, so an encoded &, =, % or + stays inside its
        // value.
        params = UrlHelper.parseQueryParams("http://p.test/login?v=a%26b%3Dc%25d%2B&w=1", null);
        assertEquals(Map.of("v", "a&b=c%d+", "w", "1"), params);
        assertTrue(UrlHelper.parseQueryParams("http://p.test/login", null).isEmpty());
    }

    @Test
    public void buildUrlEncodesParametersAndSkipsNullValues() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mac", "AA:BB");
        params.put("skipped", null);
        params.put("name", "a b");
        // The null value is skipped and values are form-encoded: colon to %3A, space to +.
        assertEquals("http://p.test/api?mac=AA%3ABB&name=a+b",
                UrlHelper.buildUrl("http://p.test", "api", params, null));
        // A leading slash on the path is not doubled, and a null map adds no query.
        assertEquals("http://p.test/api", UrlHelper.buildUrl("http://p.test", "/api", null, null));
    }

    @Test
    public void urlInListMatchesHostSchemePortAndPathPrefix() {
        String url = "http://portal.test:8080/login/page?mac=1";
        // A bare host entry matches the host ignoring case.
        assertTrue(UrlHelper.isUrlInList(url, List.of("PORTAL.test")));
        // An entry with scheme, port and path matches when they agree and its path is a prefix of
        // the URL's path.
        assertTrue(UrlHelper.isUrlInList(url, List.of("other.test", "http://portal.test:8080/login")));
        assertFalse(UrlHelper.isUrlInList(url, List.of("other.test")));
        // A scheme, port or path that differs rules out a match.
        assertFalse(UrlHelper.isUrlInList(url, List.of("https://portal.test")));
        assertFalse(UrlHelper.isUrlInList(url, List.of("portal.test:9090")));
        assertFalse(UrlHelper.isUrlInList(url, List.of("portal.test/logout")));
        // A relative URL has no host, so it matches nothing.
        assertFalse(UrlHelper.isUrlInList("/login", List.of("portal.test")));
        assertFalse(UrlHelper.isUrlInList(url, List.of()));
    }

    @Test
    public void unparsableUrlThrowsWithTheMac() {
        // getOrigin reports an unparsable URL with the CREATE_DOMAIN message, the ERROR_EXCEPTION
        // code and the MAC it was given; parseQueryParams reports the CONSTRUCT_URL message
        // instead.
        WifiConnectionException e = assertThrows(WifiConnectionException.class,
                () -> UrlHelper.getOrigin("http://bad host/", "AA:BB"));
        assertEquals(FNEdgeWifiConnectionStatus.ERROR_MESSAGE_CREATE_DOMAIN, e.getMessage());
        assertEquals(FNEdgeWifiConnectionStatus.ERROR_EXCEPTION, e.getErrorCode());
        assertEquals("AA:BB", e.getMac());
        assertEquals(FNEdgeWifiConnectionStatus.ERROR_MESSAGE_CONSTRUCT_URL, assertThrows(
                WifiConnectionException.class,
                () -> UrlHelper.parseQueryParams("http://bad host/?a=1", null)).getMessage());
    }
}
