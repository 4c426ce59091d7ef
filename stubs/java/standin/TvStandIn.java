/*
 * Stand-in for the TV, which is not here: serves the TV messaging SDK stand-in
 * (com.samsung.multiscreen) on a loopback TCP port with the line protocol written at the top of
 * its Channel. It answers INFO with its service info, launches an app on CONNECT (prints it, then
 * sends CLIENT_CONNECT and READY), prints every message it receives, and sends the TV app's state
 * to the phone: a StateEvent XML under the event BriefingOnTV, for each line
 * Activated / DeActivated / TVPowerOff typed on its input (or sendState from a test).
 * Start: java -cp target/classes standin.TvStandIn [port]   (port 8100 by default, 0 = any free)
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TvStandIn {
    static final String EVENT = "BriefingOnTV";

    private final ServerSocket server;
    private final List<Socket> channels = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private int clients;

    /** Starts serving on 127.0.0.1:port (0 picks a free port). */
    public TvStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "TvStandIn");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The data of every message received so far, in order. */
    public List<String> received() {
        return received;
    }

    /** Number of phones connected to the app's channel now. */
    public int connected() {
        return channels.size();
    }

    /** Sends the TV app's state (Activated, DeActivated or TVPowerOff) to every connected phone. */
    public void sendState(String state) throws IOException {
        String xml = "<StateEvent><State>" + state + "</State></StateEvent>";
        for (Socket s : channels) {
            write(s, "MESSAGE\t" + EVENT + "\t" + encode(xml));
        }
        System.out.println("TV: sent " + xml);
    }

    public void stop() throws IOException {
        server.close();
        for (Socket s : channels) {
            s.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "TvStandIn-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t", -1);
                if (f[0].equals("INFO")) {
                    write(s, "SERVICE\ttv-standin\tTV stand-in");
                    return;
                } else if (f[0].equals("CONNECT") && f.length == 3) {
                    String id;
                    synchronized (this) {
                        id = "phone-" + (++clients);
                    }
                    System.out.println("TV: launch app " + f[1] + ", channel " + f[2] + " for " + id);
                    write(s, "CONNECTED\t" + id);
                    channels.add(s);
                    write(s, "CLIENT_CONNECT\ttv-app");
                    write(s, "READY");
                } else if (f[0].equals("PUBLISH") && f.length == 3) {
                    String data = new String(Base64.getDecoder().decode(f[2]), StandardCharsets.UTF_8);
                    received.add(data);
                    System.out.println("TV: received " + f[1] + ":\n" + data);
                } else if (f[0].equals("DISCONNECT")) {
                    System.out.println("TV: phone disconnected");
                    return;
                } else {
                    write(s, "ERROR\tbad request");
                    return;
                }
            }
        } catch (IOException e) {
            System.out.println("TV: " + e);
        } finally {
            channels.remove(s);
        }
    }

    private static synchronized void write(Socket s, String line) throws IOException {
        OutputStream out = s.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        TvStandIn tv = new TvStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8100);
        System.out.println("TV stand-in on 127.0.0.1:" + tv.port()
                + "; type Activated, DeActivated or TVPowerOff to send it to the phone");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                tv.sendState(line.trim());
            }
        }
        Thread.currentThread().join();
    }
}
