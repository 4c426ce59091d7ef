/*
 * Stand-in for the TV's MCCP control port, which is not here: the TV end that the app's
 * wifidisplaysink.MCCPBridgeClient connects to. It listens on a loopback TCP port, prints what it
 * receives, answers each MCCP request from its own channel, source, volume and power state, and can
 * send the connected phone a status request. Start it with
 *     java -cp target/classes standin.TvControlPort [port]
 * (default port 7237); each line typed then sends the phone a status request:
 * POWER_STATE [normal|standby], CHANNEL_STATUS, AV_SOURCE_STATUS or TV_UI_STATE [start|end].
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps one simulated TV state (channel index, main and sub source, power, volume, mute) under the
 * object's lock and serves it on a loopback socket. The accept thread records the newest phone
 * socket and wakes any sendStatus waiting for one, and a thread per connection splits the incoming
 * text at blank lines. Each message starting with MCCP/ is queued in replies as the phone's
 * answer; any other goes to answer, which changes the state and returns the reply written back on
 * that socket. While power is not normal, every request except GET_POWER_STATE gets 301, and only
 * a POWER_STATE status with the argument normal sets it back. sendStatus waits up to five seconds
 * for a phone, builds a numbered request under the lock and writes it outside the lock to the
 * phone that connected last.
 */
public class TvControlPort implements Runnable {

    public static final int ERR_NONE = 200;
    public static final int ERR_SCREEN_OFF = 301;
    public static final int ERR_NOT_SUPPORT = 303;

    private static final String CRLF = "\r\n";
    private static final String END = CRLF + CRLF;

    // Each channel: number, name, programme.
    private static final String[][] CHANNELS = {
            {"5", "News 24", "Morning briefing"},
            {"7", "Sports One", "Match of the day"},
            {"11", "Movies", "Classic cinema"}};
    // Each source: type, number ("none" when the type has one), name; its key is type[.number].
    private static final String[][] SOURCES = {
            {"TV", "none", "Antenna"},
            {"HDMI", "1", "Game console"},
            {"HDMI", "2", "Set-top box"}};

    /** The phone's answers to the status requests this TV sent it. */
    public final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();

    private final ServerSocket mServer;
    private Socket mPhone;
    private int mSeq;
    private int mChannel;
    private String mMain = "TV";
    private String mSub = "none";
    private String mPower = "normal";
    private int mVolume = 10;
    private boolean mMute;

    public TvControlPort(int port) throws IOException {
        mServer = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        new Thread(this, "TvControlPort").start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    public synchronized String currentChannel() {
        return CHANNELS[mChannel][0];
    }

    public void close() throws IOException {
        mServer.close();
        synchronized (this) {
            if (mPhone != null) mPhone.close();
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                final Socket s = mServer.accept();
                synchronized (this) {
                    mPhone = s;
                    notifyAll();
                }
                new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "TvControlPort-phone").start();
            }
        } catch (IOException e) {
            System.out.println("control port closed: " + e);
        }
    }

    private void serve(Socket s) {
        try {
            Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder buf = new StringBuilder();
            char[] c = new char[256];
            for (int n; (n = in.read(c)) > 0; ) {
                buf.append(c, 0, n);
                for (int end; (end = buf.indexOf(END)) >= 0; buf.delete(0, end + END.length())) {
                    String msg = buf.substring(0, end).trim();
                    if (msg.isEmpty()) continue;
                    System.out.println("<- " + msg);
                    if (msg.startsWith("MCCP/")) {
                        replies.add(msg);
                    } else {
                        write(s, answer(msg));
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("phone gone: " + e);
        }
    }

    /** The reply to one request: MCCP/1.1 code seq, then the body, if any. */
    synchronized String answer(String request) {
        StringTokenizer st = new StringTokenizer(request, " \r\n,");
        String cmd = st.nextToken();
        if (st.hasMoreTokens()) st.nextToken();
        String seq = st.hasMoreTokens() ? st.nextToken() : "Seq=0";
        Map<String, String> args = new HashMap<String, String>();
        while (st.hasMoreTokens()) {
            String[] kv = st.nextToken().split("=", 2);
            if (kv.length == 2) args.put(kv[0], kv[1]);
        }
        int code = ERR_NONE;
        StringBuilder body = new StringBuilder();
        int n = CHANNELS.length;
        if (!"normal".equals(mPower) && !"GET_POWER_STATE".equals(cmd)) {
            code = ERR_SCREEN_OFF;
        } else if ("CHANNEL_LIST".equals(cmd)) {
            body.append("CHANNEL_LIST:");
            for (String[] ch : CHANNELS) {
                body.append(CRLF).append(channel(ch));
            }
        } else if ("CHANNEL_UP".equals(cmd)) {
            mChannel = (mChannel + 1) % n;
        } else if ("CHANNEL_DOWN".equals(cmd)) {
            mChannel = (mChannel + n - 1) % n;
        } else if ("CHANNEL_SET".equals(cmd)) {
            code = ERR_NOT_SUPPORT;
            for (int i = 0; i < n; i++) {
                if (CHANNELS[i][0].equals(args.get("cnum"))) {
                    mChannel = i;
                    code = ERR_NONE;
                }
            }
        } else if ("VOLUME_UP".equals(cmd)) {
            mVolume = Math.min(100, mVolume + 1);
        } else if ("VOLUME_DOWN".equals(cmd)) {
            mVolume = Math.max(0, mVolume - 1);
        } else if ("VOLUME_MUTE".equals(cmd)) {
            mMute = !mMute;
        } else if ("AV_SOURCE_LIST".equals(cmd)) {
            body.append("AV_SOURCE_LIST:").append(CRLF).append("main=").append(mMain)
                    .append(",sub=").append(mSub).append(",avail=");
            for (int i = 0; i < SOURCES.length; i++) {
                String[] src = SOURCES[i];
                body.append(i > 0 ? "&" : "").append(src[0]).append('.').append(src[1])
                        .append('.').append(hex(src[2]));
            }
        } else if ("AV_SOURCE_SET".equals(cmd)) {
            code = ERR_NOT_SUPPORT;
            for (String[] src : SOURCES) {
                String key = "none".equals(src[1]) ? src[0] : src[0] + "." + src[1];
                if (key.equals(args.get("main"))) mMain = key;
                else if (key.equals(args.get("sub"))) mSub = key;
                else continue;
                code = ERR_NONE;
            }
        } else if ("POWER_OFF".equals(cmd)) {
            mPower = "standby";
        } else if ("GET_POWER_STATE".equals(cmd)) {
            body.append("GET_POWER_STATE:").append(CRLF).append("state=").append(mPower);
        } else {
            code = ERR_NOT_SUPPORT;
        }
        return "MCCP/1.1 " + code + " " + seq + CRLF + (body.length() > 0 ? body + CRLF : "") + CRLF;
    }

    /**
     * Sends the phone a status request from this TV's state; arg, if given, first sets the power
     * state (POWER_STATE) or is the TV UI state (TV_UI_STATE: start hides the phone's panel).
     */
    public void sendStatus(String cmd, String arg) throws IOException, InterruptedException {
        Socket phone;
        String msg;
        synchronized (this) {
            for (long end = System.currentTimeMillis() + 5000; mPhone == null
                    && System.currentTimeMillis() < end; ) {
                wait(100);
            }
            if (mPhone == null) throw new IOException("no phone connected");
            String body;
            if ("POWER_STATE".equals(cmd)) {
                if (arg != null) mPower = arg;
                body = "state=" + mPower;
            } else if ("CHANNEL_STATUS".equals(cmd)) {
                body = "target=main," + channel(CHANNELS[mChannel]);
            } else if ("AV_SOURCE_STATUS".equals(cmd)) {
                body = "target=sub,src=" + mSub;
            } else if ("TV_UI_STATE".equals(cmd)) {
                body = "state=" + (arg != null ? arg : "start");
            } else {
                throw new IllegalArgumentException("not a status request: " + cmd);
            }
            phone = mPhone;
            msg = cmd + " MCCP/1.1 Seq=" + (++mSeq) + CRLF + body + END;
        }
        write(phone, msg);
    }

    private static String channel(String[] ch) {
        return "cnum=" + ch[0] + ",cname=" + hex(ch[1]) + ",pname=" + hex(ch[2]);
    }

    private static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void write(Socket s, String msg) throws IOException {
        System.out.println("-> " + msg.trim());
        Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        synchronized (s) {
            out.write(msg);
            out.flush();
        }
    }

    public static void main(String[] args) throws Exception {
        TvControlPort tv = new TvControlPort(args.length > 0 ? Integer.parseInt(args[0]) : 7237);
        System.out.println("MCCP control port on 127.0.0.1:" + tv.getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty()) continue;
            try {
                tv.sendStatus(w[0], w.length > 1 ? w[1] : null);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }
}
