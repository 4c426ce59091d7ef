package com.samsung.android.app.withtv.briefontv;

import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Message;

/**
 * Events of the channel to the TV app, forwarded by BriefOnTVSession.connectAndLaunch.
 */
public interface ChannelListener {
    /**
     * Gets only messages sent under Session's message id.
     */
    void onMessage(Message message);

    void onConnect(Client client);

    void onDisconnect(Client client);

    void onClientConnect(Client client);

    void onClientDisconnect(Client client);

    /**
     * The only event that carries no client.
     */
    void onReady();
}
