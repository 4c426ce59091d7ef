/*
 * Runs MCCPBridgeBase against a TvControlPort on loopback and checks the listener callbacks that
 * bridge requests and TV status messages produce. The listener turns each callback into a short
 * string in a blocking queue, and expect takes them in order with up to 10 s per event, so the
 * tests check both the content and the order of callbacks. connect opens the bridge before each
 * test and waits for "connected"; close disconnects it and shuts the port.
 */
package com.samsung.android.app.withtv.wifidisplaysink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.samsung.android.app.withtv.wifidisplaysink.MCCPBridgeBase.MCCPMsg;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TvControlPort;

/** The bridge library against the TV control port stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class MCCPBridgeTest {

    /**
     * Blocking queue, so the test thread can wait for callbacks as they arrive.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private TvControlPort tv;
    private MCCPBridgeBase bridge;

    private final MCCPBridgeBase.BridgeListner listener = new MCCPBridgeBase.BridgeListner() {
        // Reports success with 0 after recording the event.
        public int onBridgeConnected() { events.add("connected"); return 0; }
        public void onPowerStateUpdated(boolean isOn) { events.add("power " + isOn); }
        public void onCurrentChannelUpdated(String target, String num, String name, String prog,
                boolean audio, boolean unusual) {
            // Recorded as "current <target> <num> <name>/<prog> <audio> <unusual>".
            events.add("current " + target + " " + num + " " + name + "/" + prog + " " + audio + " " + unusual);
        }
        public void onClearChannelList() { events.add("clear channels"); }
        public void onChannelUpdated(String num, String name, String prog) { events.add("channel " + num + " " + name + "/" + prog); }
        public void onClearSourceList() { events.add("clear sources"); }
        public void onCurrentSourceStatusUpdated(String status) { events.add("sub " + status); }
        public void onAvailableSourceUpdated(String source) { events.add("source " + source); }
        public void onHideControlPanel(boolean isHide) { events.add("hide " + isHide); }
        public void onError(int reason) { events.add("error " + reason); }
    };

    private String next() throws InterruptedException {
        // Returns null after 10 s with no event, which then fails the comparison in expect.
        return events.poll(10, TimeUnit.SECONDS);
    }

    private void expect(String... wanted) throws InterruptedException {
        for (String w : wanted) {
            assertEquals(w, next());
        }
    }

    @Before
    public void connect() throws Exception {
        tv = new TvControlPort(0);
        // The client connects to the given port + 1.
        bridge = MCCPBridgeBase.getInstance("127.0.0.1:" + (tv.getPort() - 1), listener);
        // connect returns before the link is up; waiting for "connected" makes every test start on
        // an open link.
        bridge.connect();
        expect("connected");
    }

    @After
    public void close() throws Exception {
        bridge.disconnect();
        tv.close();
    }

    @Test
    public void listsAndChannelChangesAreAnsweredFromTheTv() throws Exception {
        bridge.request(MCCPMsg.MCCPMSGTYPE_MCCP_CHANNEL_LIST, "");
        // A channel list reply gives a clear first, then one callback per channel in the TV's
        // order.
        expect("clear channels", "channel 5 News 24/Morning briefing",
                "channel 7 Sports One/Match of the day", "channel 11 Movies/Classic cinema");

        bridge.request(MCCPMsg.MCCPMSGTYPE_MCCP_AV_SOURCE_LIST, "");
        // A source list reply clears, reports the current source status, then one callback per
        // source, ending with end_list.
        expect("clear sources", "sub none", "source TV.Antenna", "source HDMI.1.Game console",
                "source HDMI.2.Set-top box", "source end_list");
        assertEquals("5", tv.currentChannel());

        bridge.request(MCCPMsg.MCCPMSGTYPE_MCCP_CHANNEL_UP, "");
        // Channel up has no callback of its own, so the power-state reply is awaited first; the
        // channel-up sent before it has been handled by the time currentChannel is read.
        bridge.request(MCCPMsg.MCCPMSGTYPE_MCCP_GET_POWER_STATE, "");
        expect("power true");
        assertEquals("7", tv.currentChannel());
    }

    @Test
    public void errorRepliesReachOnError() throws Exception {
        // Error replies reach onError with the code the TV sent.
        bridge.request(MCCPMsg.MCCPMSGTYPE_MCCP_USB_CONTENT_LIST, "");
        expect("error 303");

        bridge.request(MCCPMsg.MCCPMSGTYPE_MCCP_POWER_OFF, "");
        bridge.request(MCCPMsg.MCCPMSGTYPE_MCCP_GET_POWER_STATE, "");
        expect("power false");
        // With the TV off, channel up is answered with an error and the channel stays at 5.
        bridge.request(MCCPMsg.MCCPMSGTYPE_MCCP_CHANNEL_UP, "");
        expect("error 301");
        assertEquals("5", tv.currentChannel());
    }

    @Test
    public void statusRequestsFromTheTvReachTheListenerAndAreAnswered() throws Exception {
        tv.sendStatus("POWER_STATE", null);
        expect("power true");
        // The bridge answers the first status request from the TV with Seq=1.
        assertEquals("MCCP/1.1 200 Seq=1", tv.replies.poll(10, TimeUnit.SECONDS));

        tv.sendStatus("CHANNEL_STATUS", null);
        expect("current main 5 News 24/Morning briefing false false");

        // A UI state of "start" asks the bridge to hide its control panel.
        tv.sendStatus("TV_UI_STATE", "start");
        expect("hide true");
    }

    @Test
    public void aDisconnectedBridgeConnectsAgainAndSeesTheTvClose() throws Exception {
        // The same instance can be opened again after a disconnect.
        bridge.disconnect();
        bridge.connect();
        expect("connected");
        bridge.request(MCCPMsg.MCCPMSGTYPE_MCCP_GET_POWER_STATE, "");
        expect("power true");

        tv.close();
        // Polls up to 100 × 50 ms = 5 s for the bridge to notice that the TV side closed.
        for (int i = 0; i < 100 && bridge.isConnected(); i++) {
            Thread.sleep(50);
        }
        assertFalse(bridge.isConnected());
    }

    @Test
    public void disconnectWhileTryingStopsTheTries() throws Exception {
        // Picks a port and frees it, so nothing is listening while the bridge keeps trying to
        // connect.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        MCCPBridgeBase trying = MCCPBridgeBase.getInstance("127.0.0.1:" + (port - 1), listener);
        trying.connect();
        // Gives the bridge 300 ms to make its first tries before the disconnect.
        Thread.sleep(300);
        trying.disconnect();
        // A server appears on the target port only after the disconnect, so a bridge still trying
        // would connect and report "connected".
        TvControlPort late = new TvControlPort(port);
        try {
            // The only events are one error 300 and then nothing for a further second.
            assertEquals("error 300", next());
            assertNull(events.poll(1, TimeUnit.SECONDS));
        } finally {
            late.close();
        }
    }
}
