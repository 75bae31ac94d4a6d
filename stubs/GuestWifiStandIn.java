// Stand-in, not part of the SDK: it plays the outside servers that FNEdgeMobileConnect.connectWifi
// talks to, on 127.0.0.1: a venue's captive portal, the portal's backend, its guest login and the
// internet check (HTTPS on port 443, so it runs as root).
//
//   java -cp target/classes stubs/GuestWifiStandIn.java [port]   serves; port 0 picks a free one
//   java -cp target/classes stubs/GuestWifiStandIn.java --files  only writes the files below
//
// The check URL reaches it through JVM settings that the pom gives the tests: it writes a hosts
// file (jdk.net.hosts.file) mapping the check URL's host and localhost to 127.0.0.1, and, when none
// is there, a self-signed key pair for that host with a trust store for it, all under
// target/stand-in/. Every name that the SDK keeps in StringTables is read through decodeString.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.telnelia.mobileconnect.sdk.StringTables;

public class GuestWifiStandIn {
    static final Path DIR = Path.of("target", "stand-in");
    static final Path KEYSTORE = DIR.resolve("server.p12");
    static final String PASSWORD = "stand-in";
    static final String LOGIN_PATH = "/login";
    static final String GUEST_LOGIN_PATH = "/guest";
    static final String TOKEN = "token";

    final String macKey = StringTables.decodeString(StringTables.encodedMacParam1);
    final String countryCodeKey = StringTables.decodeString(StringTables.encodedCountryCodeParam);
    final String msisdnKey = StringTables.decodeString(StringTables.encodedMsisdnParam);
    final String backendPath = withSlash(StringTables.decodeString(StringTables.encodedPreAuthPath));
    final URI checkUrl = URI.create(StringTables.decodeString(StringTables.encodedConnectivityCheckUrl));
    final Set<String> redirected = ConcurrentHashMap.newKeySet();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final Set<String> online = ConcurrentHashMap.newKeySet();
    final SecureRandom random = new SecureRandom();
    String origin;

    public static void main(String[] args) throws Exception {
        GuestWifiStandIn standIn = new GuestWifiStandIn();
        standIn.writeFiles();
        if (args.length > 0 && args[0].equals("--files")) {
            return;
        }
        standIn.serve(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    static String withSlash(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }

    void writeFiles() throws Exception {
        Files.createDirectories(DIR);
        Files.writeString(DIR.resolve("hosts"), "127.0.0.1 localhost " + checkUrl.getHost() + "\n");
        if (Files.exists(KEYSTORE)) {
            return;
        }
        keytool("-genkeypair", "-alias", "check", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=" + checkUrl.getHost(),
                "-ext", "SAN=dns:" + checkUrl.getHost(), "-keystore", KEYSTORE.toString());
        keytool("-exportcert", "-rfc", "-alias", "check", "-keystore", KEYSTORE.toString(),
                "-file", DIR.resolve("check.pem").toString());
        keytool("-importcert", "-noprompt", "-alias", "check", "-file",
                DIR.resolve("check.pem").toString(), "-keystore", DIR.resolve("trust.p12").toString());
    }

    static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        command.addAll(List.of("-storetype", "PKCS12", "-storepass", PASSWORD));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    void serve(int port) throws Exception {
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        portal.createContext("/", this::handlePortal);
        portal.start();
        origin = "http://127.0.0.1:" + portal.getAddress().getPort();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE.toFile())) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        int checkPort = checkUrl.getPort() == -1 ? 443 : checkUrl.getPort();
        HttpsServer check = HttpsServer.create(new InetSocketAddress("127.0.0.1", checkPort), 0);
        check.setHttpsConfigurator(new HttpsConfigurator(tls));
        check.createContext("/", this::handleCheck);
        check.start();
        System.out.println("Portal: " + origin + "/");
    }

    /** A client's MAC, derived from its address: locally administered, ending in the address's last four bytes. */
    static String macOf(HttpExchange exchange) {
        byte[] address = exchange.getRemoteAddress().getAddress().getAddress();
        byte[] mac = {2, 0, 0, 0, 0, 0};
        System.arraycopy(address, address.length - 4, mac, 2, 4);
        return HexFormat.ofDelimiter(":").withUpperCase().formatHex(mac);
    }

    void handlePortal(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(backendPath)) {
            handleBackend(exchange);
        } else if (path.equals(GUEST_LOGIN_PATH)) {
            handleGuestLogin(exchange);
        } else if (path.equals(LOGIN_PATH)) {
            reply(exchange, 200, "Guest Wi-Fi login");
        } else {
            String mac = macOf(exchange);
            redirected.add(mac);
            exchange.getResponseHeaders().set("Location", origin + LOGIN_PATH + "?" + macKey + "=" + encode(mac));
            reply(exchange, 302, "");
        }
    }

    void handleBackend(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String mac = params.get(macKey);
        String data;
        if (mac == null || !redirected.contains(mac)) {
            data = "\"result\":false,\"error\":\"Unknown client\"";
        } else if (!params.getOrDefault(countryCodeKey, "").matches("\\d*")
                || !params.getOrDefault(msisdnKey, "").matches("\\d*")) {
            data = "\"result\":false,\"error\":\"MSISDN and country code must be digits\",\"errorCode\":\"INVALID_NUMBER\"";
        } else {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            String token = HexFormat.of().formatHex(bytes);
            tokens.put(mac, token);
            data = "\"result\":true,\"url\":\"" + origin + GUEST_LOGIN_PATH + "?" + macKey + "="
                    + encode(mac) + "&" + TOKEN + "=" + token + "\"";
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply(exchange, 200, "{\"data\":{" + data + "}}");
    }

    void handleGuestLogin(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String mac = form.get(macKey);
        String token = form.get(TOKEN);
        if (mac != null && token != null && token.equals(tokens.get(mac))) {
            online.add(mac);
            reply(exchange, 200, "Online");
        } else {
            reply(exchange, 403, "Forbidden");
        }
    }

    void handleCheck(HttpExchange exchange) throws IOException {
        if (online.contains(macOf(exchange))) {
            reply(exchange, 200, "Online");
        } else {
            exchange.getResponseHeaders().set("Location", origin + "/");
            reply(exchange, 302, "");
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
