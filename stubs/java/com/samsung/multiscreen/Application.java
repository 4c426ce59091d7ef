/*
 * Stand-in for the TV messaging SDK's Application: a TV app with its channel. Connecting asks the
 * TV (stand-in) to launch the app and joins its channel; the TV sends READY once the app runs.
 */
package com.samsung.multiscreen;

public class Application extends Channel {
    private final String appId;
    private final String channelId;

    Application(Service service, String appId, String channelId) {
        super(service);
        this.appId = appId;
        this.channelId = channelId;
    }

    /** Launches the app and connects its channel; the result gives this phone's client. */
    public void connect(Result<Client> result) {
        open("CONNECT\t" + appId + "\t" + channelId, result);
    }
}
