package com.samsung.android.app.withtv.wifidisplaysink;

import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Client end of the bridge. It connects to the group owner on its own thread and wraps the socket
 * in a BridgePeer once connected.
 */
public class MCCPBridgeClient extends MCCPBridgeBase implements Runnable {

    private final static String TAG = "MCCPBridgeClient";

    public static final int CONNECT_TYPE_INITIALIZED = -1;
    public static final int CONNECT_TYPE_NOT_CONNECTED = 0;
    public static final int CONNECT_TYPE_CONNECTING = 1;
    public static final int CONNECT_TYPE_CONNECTED = 1;


    private String mGroupOwnerAddr;
    private int mPort;
    private Socket mSocket;

    private int mBridgeConnType = CONNECT_TYPE_INITIALIZED;

    private BridgePeer mClientPeer;
    private Thread mConnectThread;

    private final static int CONNECTION_COUNT = 100;
    private final static int CONNECTION_TIME_MILLIS = 1000;



    public MCCPBridgeClient(String groupOwnerAddr, int port, BridgeListner listner) {
        super(listner);

        Log.d(TAG, "Created MCCPBridgeClient");

        mPort = port;
        mGroupOwnerAddr = groupOwnerAddr;

        mClientPeer = null;
    }

    /**
     * mSession makes repeated calls start only one connect thread and one message handler.
     */
    @Override
    public void connect() {
        if (!mSession) {
            mSession = true;

            mConnectThread = new Thread(this);
            mConnectThread.start();

            mMsgHandler.start();
        }
    }

    @Override
    public void disconnect() {
        // The handler gets its DESTROY message while the session is still on, so it always ends
        // through it, and a new one takes its place, since a thread starts only once. Then the
        // session is cleared, which ends the connect thread after its current attempt; it is
        // waited for (unless this is it), so that a socket it connected is closed below and a
        // later connect() starts a new thread and handler afresh.
        mMsgHandler.destroy();
        mMsgHandler = new MCCPMsgHandler();

        mSession = false;

        if (mConnectThread != null && mConnectThread != Thread.currentThread()) {
            try {
                mConnectThread.join();
            } catch (InterruptedException e) {
            }
        }
        mBridgeConnType = CONNECT_TYPE_NOT_CONNECTED;

        if (isConnected()) {
            mClientPeer.closeSocket();
        }
    }

    @Override
    public int sendMsg(MCCPMsg msg) {
        return msg.mPeer.send(msg.mMsg);
    }

    @Override
    public boolean isConnected() {
        return (mClientPeer != null) ? mClientPeer.isSocConnected() : false;
    }

    @Override
    public void request(int sndCmdType, String sndMsg) {
        Log.i(TAG, "request cmdType = " + sndCmdType + ", reqMsg = " + sndMsg);
        // mClientPeer is null (or, after disconnect(), the closed peer) until run() has connected,
        // so a message queued before then carries no open peer.
        mMsgHandler.putMsg(new MCCPMsg(sndCmdType, sndMsg, mClientPeer));
    }

    @Override
    public InetAddress[] getConnectAddrList() {
        // Returns null, not an empty array, while not connected.
        return !isConnected() ? null : new InetAddress[] { mClientPeer.getInetAddress() };
    }

    @Override
    public InetAddress getAddr() {
        return (mSocket != null) ? mSocket.getLocalAddress() : null;
    }

    @Override
    public void run() {


        // Up to 100 attempts while the session lasts, each with a 1000 ms connect timeout and a
        // 100 ms pause after failure: at most about 100 × 1.1 s = 110 s before giving up.
        int tryConnectCnt = CONNECTION_COUNT;

        while (tryConnectCnt > 0 && mSession) {

            if(mBridgeConnType == CONNECT_TYPE_CONNECTED){
                break;
            }


            try {
                Log.d(TAG, "try to connect server : " + mGroupOwnerAddr + ":" + mPort);

                // A new Socket is made for every attempt, because a socket whose connect failed
                // cannot be connected again.
                mSocket = new Socket();
                mSocket.connect(new InetSocketAddress(mGroupOwnerAddr, mPort), CONNECTION_TIME_MILLIS);

                if (mSocket.isConnected()) {

                    Log.d(TAG, "Connect to server Success!");
                    mBridgeConnType = CONNECT_TYPE_CONNECTED;

                } else {

                    Log.w(TAG, "Connect Fail to server");
                    mBridgeConnType = CONNECT_TYPE_NOT_CONNECTED;
                }
            } catch (Exception e) {
                Log.d(TAG, "Catch Exception: Connect Fail to server:" + e.toString());
                mBridgeConnType = CONNECT_TYPE_NOT_CONNECTED;

            }

            if(mBridgeConnType == CONNECT_TYPE_NOT_CONNECTED){

                try {
                    Log.d(TAG, "Connect Failed, now sleep 100ms and restart.");
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                }
            }

            tryConnectCnt--;

        }

        // onError(300) fires only after the attempts have ended without a connection (all failed,
        // or disconnect() ended the session). No peer is made, so isConnected() keeps returning
        // false.
        if (mBridgeConnType != CONNECT_TYPE_CONNECTED) {

            Log.d(TAG, "Connect Fail to server");
            mListner.onError(ERR_CONNECTION_FAIL);
        } else {

            // The peer is set before the listener is told, so isConnected() and request() already
            // see it inside onBridgeConnected().
            mClientPeer = new BridgePeer(mSocket, mMsgHandler);
            mListner.onBridgeConnected();
        }
    }

}
