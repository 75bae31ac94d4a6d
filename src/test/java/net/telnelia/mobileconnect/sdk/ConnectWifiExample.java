/*
 * Connects with settings taken from system properties and prints the outcome; the latch holds the
 * test thread until one of the callbacks runs, since the outcome may come on another thread.
 */
package net.telnelia.mobileconnect.sdk;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's part, run on its own (see the README): the portal and identity come from the system
 * properties baseUrl, connectionUrl, countryCode, msisdn, passport and nationalId.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectWifiExample {

    @Test
    public void connect() throws InterruptedException {
        FNEdgeMobileConnect connect = new FNEdgeMobileConnect(RuntimeEnvironment.getApplication());
        connect.setBaseUrl(System.getProperty("baseUrl"));
        // List.of throws NullPointerException when the connectionUrl property is unset.
        connect.setConnectionUrls(List.of(System.getProperty("connectionUrl")));

        CountDownLatch done = new CountDownLatch(1);
        connect.connectWifi(System.getProperty("countryCode"), System.getProperty("msisdn"),
                System.getProperty("passport"), System.getProperty("nationalId"), true, false, false,
                new FNEdgeMobileConnect.WifiConnectionCallback() {
                    @Override
                    public void onSuccess(FNEdgeWifiConnectionStatus status) {
                        print("Connected", status);
                        done.countDown();
                    }

                    @Override
                    public void onError(FNEdgeWifiConnectionStatus status) {
                        print("Not connected", status);
                        done.countDown();
                    }
                });
        // Waits with no time limit, so the run ends only once onSuccess or onError has counted
        // down.
        done.await();
    }

    private static void print(String outcome, FNEdgeWifiConnectionStatus status) {
        // Prints, for example, Connected: code 0, the message, then MAC 02:00:7F:00:00:01.
        System.out.println(outcome + ": code " + status.getErrorCode() + ", " + status.getMessage()
                + ", MAC " + status.getMac());
    }
}
