/*
 * Stand-in for the TV messaging SDK's Service: a TV, found by its URI, that runs apps. It asks the
 * TV stand-in (standin.TvStandIn) over TCP: the line INFO, answered by SERVICE id name. A URI
 * without a port reaches the TV's service port, 8100 unless the system property multiscreen.port
 * names another.
 */
package com.samsung.multiscreen;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Service {
    private static final int TIMEOUT = 5000;

    private final Uri uri;
    private final String id;
    private final String name;

    private Service(Uri uri, String id, String name) {
        this.uri = uri;
        this.id = id;
        this.name = name;
    }

    /** Asks the TV at uri for its service info; the result comes on the main thread. */
    public static void getByURI(final Uri uri, final Result<Service> result) {
        new Thread(() -> {
            Service probe = new Service(uri, null, null);
            try (Socket s = probe.connect()) {
                s.setSoTimeout(TIMEOUT);
                Channel.write(s, "INFO");
                String line = new BufferedReader(
                        new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
                String[] f = line == null ? new String[0] : line.split("\t", -1);
                if (f.length < 3 || !f[0].equals("SERVICE")) {
                    throw new IOException("no service at " + uri + ": " + line);
                }
                Service service = new Service(uri, f[1], f[2]);
                Channel.post(() -> result.onSuccess(service));
            } catch (IOException e) {
                Error error = new Error(e.toString());
                Channel.post(() -> result.onError(error));
            }
        }, "multiscreen.Service").start();
    }

    /** The TV app appId with its channel; connecting it launches the app. */
    public Application createApplication(String appId, String channelId) {
        return new Application(this, appId, channelId);
    }

    @Override
    public String toString() {
        return name + " (" + id + ") at " + uri;
    }

    Socket connect() throws IOException {
        int port = uri.getPort() > 0 ? uri.getPort() : Integer.getInteger("multiscreen.port", 8100);
        Socket s = new Socket();
        s.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT);
        return s;
    }
}
