package net.telnelia.mobileconnect.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Keeps each outcome that the SDK reports, from whatever thread, for the test to take in turn. */
final class RecordingCallback implements FNEdgeMobileConnect.WifiConnectionCallback {
    private final LinkedBlockingQueue<Object[]> outcomes = new LinkedBlockingQueue<>();

    @Override
    public void onSuccess(FNEdgeWifiConnectionStatus status) {
        outcomes.add(new Object[] {true, status});
    }

    @Override
    public void onError(FNEdgeWifiConnectionStatus status) {
        outcomes.add(new Object[] {false, status});
    }

    /** Waits for the next outcome and checks how it was reported, its code and its MAC. */
    FNEdgeWifiConnectionStatus next(boolean success, int code, String mac) throws InterruptedException {
        Object[] outcome = outcomes.poll(20, TimeUnit.SECONDS);
        assertNotNull("no outcome reported", outcome);
        FNEdgeWifiConnectionStatus status = (FNEdgeWifiConnectionStatus) outcome[1];
        assertEquals(status.getMessage(), success, outcome[0]);
        assertEquals(status.getMessage(), code, status.getErrorCode());
        assertEquals(mac, status.getMac());
        return status;
    }

    /** Checks the next outcome, which must already have been reported, and its message. */
    void nextNow(int code, String message) throws InterruptedException {
        assertEquals(1, outcomes.size());
        assertEquals(message, next(false, code, null).getMessage());
    }
}
