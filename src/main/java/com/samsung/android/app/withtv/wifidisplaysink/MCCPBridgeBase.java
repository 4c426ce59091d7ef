/*
 * Relays a text-based remote-control protocol between this device and a TV over a socket. A
 * BridgePeer thread reads characters from the socket, cuts the stream at each blank line
 * ("\r\n\r\n") and puts each complete message on the MCCPMsgHandler queue as a NOT_PARSED MCCPMsg.
 * Outgoing commands go through the same queue as typed MCCPMsg objects. The single handler thread
 * takes items in order while mSession is true. It parses incoming text into status pushes,
 * answered with a 200 reply, or responses to earlier commands. It formats typed commands and
 * writes them back through the message's peer, and reports parsed results through BridgeListner
 * callbacks. Subclasses supply the transport; destroy() stops the handler by queueing a DESTROY
 * item.
 */
package com.samsung.android.app.withtv.wifidisplaysink;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class MCCPBridgeBase
{
    private final static String TAG = "MCCPBridgeBase";
    /**
     * Gates the info-level trace logging throughout the handler; warnings and errors are logged
     * regardless.
     */
    private final static boolean DEBUG = true;

    /**
     * parseResponse compares a response's numeric status against this value; any other status goes
     * unchanged to BridgeListner.onError.
     */
    public static final int ERR_NONE = 200;
    /**
     * These codes are not produced in this class; a listener receives whatever non-200 status the
     * peer sent and can compare it with them.
     */
    public static final int ERR_BUSY = 302;
    public static final int ERR_CONNECTION_FAIL = 300;
    public static final int ERR_SCREEN_OFF = 301;
    public static final int ERR_NOT_SUPPORT = 303;
    public static final int ERR_CONCURRENT_OPERATION = 304;

    public static final float DEFAULT_MCCP_VERSION = 1.0f;

    /**
     * Built together with the bridge but not started here; its run loop tests mSession before the
     * first take, so mSession must already be true when the thread starts or it exits at once.
     */
    protected MCCPMsgHandler mMsgHandler = new MCCPMsgHandler();
    protected final BridgeListner mListner;
    /**
     * Volatile because the handler thread reads it while other threads set it. It is only tested
     * at the top of each loop pass, so clearing it does not wake a thread blocked in take();
     * destroy() queues a sentinel for that.
     */
    protected volatile boolean mSession = false;

    public MCCPBridgeBase(BridgeListner listner)
    {
        mListner = listner;
    }

    /**
     * Expects "host:port" and connects to the next port up, so "tvhost:7236" yields a client for
     * tvhost on port 7237. A null address returns null. A string without a colon throws
     * ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException. Each
     * call builds a new client; nothing is cached between calls.
     */
    public static MCCPBridgeBase getInstance(String remoteAddr, BridgeListner listner)
    {
        MCCPBridgeBase instance = null;
        String[] Addrport;
        if (instance == null && remoteAddr != null) {
            Addrport = remoteAddr.split(":");
            Log.d(TAG, "getInstance IpAddr = "+Addrport[0] + ", port = " + Integer.parseInt(Addrport[1]));
            instance = new MCCPBridgeClient(Addrport[0], Integer.parseInt(Addrport[1])+1, listner);
        }
        return instance;
    }

    /**
     * The transport is left to subclasses; the only concrete type created in this class is
     * MCCPBridgeClient.
     */
    public abstract void connect();
    public abstract boolean isConnected();
    public abstract InetAddress getAddr();
    public abstract InetAddress[] getConnectAddrList();
    public abstract int sendMsg(MCCPMsg mccp);
    public abstract void disconnect();
    public abstract void request(int type, String msg);


    /**
     * Except for onBridgeConnected, these callbacks are invoked from parseRequest and
     * parseResponse on the handler thread. A slow implementation therefore delays every queued
     * command and incoming message behind it.
     */
    public interface BridgeListner
    {
        public int onBridgeConnected();

        /**
         * isOn is true only when the reported state is exactly "normal"; any other value, or a
         * missing state, gives false.
         */
        public void onPowerStateUpdated(boolean isOn);
        /**
         * targetScreen is null when the message has no target key, while the three text fields
         * default to empty strings. Channel and program names arrive hex-encoded and are decoded
         * before this call.
         */
        public void onCurrentChannelUpdated(String targetScreen, String channelNum, String channelName, String programName, boolean isAudio, boolean isUnusual);
        public void onClearChannelList();
        /**
         * Called once per entry after onClearChannelList; name fields are null when the entry
         * carried no cname or pname token.
         */
        public void onChannelUpdated(String channelNum, String channelName, String programName);
        public void onClearSourceList();
        public void onCurrentSourceStatusUpdated(String status);
        /**
         * Called once per advertised source, then once more with the literal "end_list" after the
         * whole list has been delivered.
         */
        public void onAvailableSourceUpdated(String source);
        /**
         * isHide is true when a TV_UI_STATE push has state "start", false for any other or missing
         * state.
         */
        public void onHideControlPanel(boolean isHide);
        /**
         * Receives the raw numeric status from a response line whenever it is not 200.
         */
        public void onError(int reason);
    }



    /**
     * One consumer thread serialises both directions: raw incoming text and outgoing commands
     * share one FIFO queue. Sequence numbers and replies are handled one message at a time, and
     * all protocol state stays on this thread.
     */
    protected class MCCPMsgHandler extends Thread
    {
        /**
         * Unbounded queue, so putMsg does not wait for space. run() sets it to null when the loop
         * ends, so putMsg and destroy need the loop to still be alive.
         */
        private BlockingQueue<MCCPMsg> mMsgList = null;

        private static final String TAG = "MCCPMsgHandler";
        /**
         * Sequence number for outgoing commands. It starts at 0 and is raised before each command
         * is formatted, so the first command carries Seq=1.
         */
        private int mReqSeqNum;
        /**
         * Third token of the last incoming request, stored verbatim so the 200 reply repeats
         * exactly what the peer sent.
         */
        private String mResSeqNum;


        public static final String STR_SP = " ";
        public static final String STR_CRLF = "\r\n";
        /**
         * STR_Main and STR_Sub are matched as substrings: in AV_SOURCE_LIST tokens, and STR_Sub
         * also as the target value in AV_SOURCE_STATUS.
         */
        public static final String STR_Main = "main";
        public static final String STR_Sub = "sub";

        public MCCPMsgHandler()
        {
            mMsgList = new LinkedBlockingQueue<MCCPMsg>();
        }

        @Override
        public void run()
        {
            while(mSession)
            {
                try
                {
                    MCCPMsg msg = null;
                    if (mMsgList == null) break;
                    // Blocks until an item arrives; an interrupt lands in the InterruptedException
                    // handler below and ends the loop.
                    msg = mMsgList.take();
                    if (msg == null) continue;
                    // The DESTROY sentinel ends the loop even while mSession is still true, which
                    // is how destroy() stops a thread waiting in take().
                    if(msg.mMsgType == MCCPMsg.MCCPMSGTYPE_DESTROY) {break;}


                    // Incoming text does not use a request number. Each command raises mReqSeqNum
                    // before its send_ method runs, so the method reads the new value.
                    if (msg.mMsgType!= MCCPMsg.MCCPMSGTYPE_NOT_PARSED) {
                        mReqSeqNum++;
                    }
                    switch (msg.mMsgType) {
                        case MCCPMsg.MCCPMSGTYPE_NOT_PARSED:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_NOT_PARSED");
                            // Short or malformed text throws from the tokenizer, split indexing or
                            // number parsing. Catching RuntimeException here drops only that
                            // message and keeps the thread alive. The command cases below have no
                            // such guard, and an exception there ends the thread.
                            try {
                                parseMsg(msg);
                            } catch (RuntimeException e) {
                                Log.w(TAG, e.toString());
                            }
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_CHANNEL_LIST:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_CHANNEL_LIST");
                            send_MCCP_CHANNEL_LIST( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_CHANNEL_UP:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_CHANNEL_UP");
                            send_MCCP_CHANNEL_UP( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_CHANNEL_DOWN:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_CHANNEL_DOWN");
                            send_MCCP_CHANNEL_DOWN( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_CHANNEL_SET:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_CHANNEL_SET");
                            send_MCCP_CHANNEL_SET( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_VOLUME_UP:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_VOLUME_UP");
                            send_MCCP_VOLUME_UP( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_VOLUME_DOWN:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_VOLUME_DOWN");
                            send_MCCP_VOLUME_DOWN( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_VOLUME_MUTE:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_VOLUME_MUTE");
                            send_MCCP_VOLUME_MUTE( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_AV_SOURCE_LIST:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_AV_SOURCE_LIST");
                            send_MCCP_AV_SOURCE_LIST( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_AV_SOURCE_SET:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_AV_SOURCE_SET");
                            send_MCCP_AV_SOURCE_SET( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_USB_CONTENT_LIST:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_USB_CONTENT_LIST");
                            send_MCCP_USB_CONTENT_LIST( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_USB_CONTENT_PLAY:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_USB_CONTENT_PLAY");
                            send_MCCP_USB_CONTENT_PLAY( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_USB_CONTENT_INFO:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_USB_CONTENT_INFO");
                            send_MCCP_USB_CONTENT_INFO( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_POWER_OFF:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_POWER_OFF");
                            send_MCCP_POWER_OFF( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_AV_PLAY:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_AV_PLAY");
                            send_MCCP_AV_PLAY( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_AV_PAUSE:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_AV_PAUSE");
                            send_MCCP_AV_PAUSE( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_AV_STOP:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_AV_STOP");
                            send_MCCP_AV_STOP( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_AV_FF:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_AV_FF");
                            send_MCCP_AV_FF( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_AV_REW:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_AV_REW");
                            send_MCCP_AV_REW( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_AV_PREV:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_AV_PREV");
                            send_MCCP_AV_PREV( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_AV_NEXT:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_AV_NEXT");
                            send_MCCP_AV_NEXT( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_GET_POWER_STATE:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_GET_POWER_STATE");
                            send_MCCP_GET_POWER_STATE( msg);
                            break;
                        case MCCPMsg.MCCPMSGTYPE_MCCP_RETURN:
                            if(DEBUG)Log.i(TAG, "GET MCCPMSGTYPE_MCCP_RETURN");
                            send_MCCP_RETURN( msg);
                            break;
                        default:
                            // Undoes the increment above for an unknown type, so the next valid
                            // command gets the number it would have had without this item.
                            mReqSeqNum--;
                            Log.w(TAG, "MCCPMsg Parse Error = "+msg.mMsgType+", msg = "+msg.mMsg);
                            break;
                    }
                }
                catch(InterruptedException e)
                {
                    Log.w(TAG, e.toString());
                    break;
                }
            }
            // Marks the handler as finished; later putMsg calls on this instance would dereference
            // null.
            mMsgList = null;
            Log.i(TAG, "End of MCCPMsgHandler");
        }

        /**
         * Clearing first discards pending commands, so the sentinel is the next item taken. It
         * only takes effect if the loop is still running, because run() nulls the queue on exit.
         */
        public void destroy() {
            mMsgList.clear();
            putMsg(new MCCPMsg(MCCPMsg.MCCPMSGTYPE_DESTROY));
        }

        /**
         * A message whose text starts with "MCCP/" is a status line answering one of our commands.
         * Anything else is a request pushed by the peer, whose first token names it. Null or empty
         * text is logged and dropped.
         */
        private void parseMsg(MCCPMsg mccp)
        {
            if(DEBUG)Log.i(TAG, "parseMsg : "+mccp.mMsg);

            if(mccp.mMsg != null && mccp.mMsg.length() > 0)    {
                if(mccp.mMsg.startsWith("MCCP/")){
                    if(DEBUG)Log.i(TAG, "parseMsg parseResponse");
                    parseResponse(mccp);
                }
                else {
                    if(DEBUG)Log.i(TAG, "parseMsg parseRequest");
                    parseRequest(mccp);
                }
            }else{
                if(DEBUG)Log.i(TAG, "received msg is not available.");
            }
        }

        /**
         * Performs the same hex-pair-to-bytes conversion as parseHexStr2Str.
         */
        private String muxStr2HexStr(String s)
        {
            byte [] b = new byte[s.length()/2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(s.substring(i*2, i*2+2), 16);
            }
           return new String(b);
        }

        /**
         * Each pair of hex digits becomes one byte, and the bytes are decoded with the platform
         * default charset. For example, "414243" gives the bytes 0x41 0x42 0x43, which decode to
         * "ABC". An odd trailing digit is ignored because the length is halved with integer
         * division, and a non-hex pair throws NumberFormatException.
         */
        private String parseHexStr2Str(String s)
        {
            byte [] b = new byte[s.length()/2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(s.substring(i*2, i*2+2), 16);
            }
           return new String(b);
        }

        /**
         * Splits on space, CR, LF and comma, then reads three fixed tokens: command, protocol
         * version and sequence. A message with fewer than three tokens throws
         * NoSuchElementException to run(). Returns true after acknowledging a known command, false
         * for an unknown one.
         */
        private boolean parseRequest(MCCPMsg mccp)
        {
            if(DEBUG)Log.i(TAG, "parseRequest MCCP.mMsg = " + mccp.mMsg);
            StringTokenizer st = new StringTokenizer(mccp.mMsg, " \n\r,");
            String cmdMsg = st.nextToken();

            if(DEBUG)Log.i(TAG, "parseRequest cmdMsg = " + cmdMsg);

            String token = st.nextToken();
            if(DEBUG)Log.i(TAG, "parseRequest MCCP version info = " + token);

            mResSeqNum = st.nextToken();
            if(DEBUG)Log.i(TAG, "parseRequest received " + mResSeqNum);

    ///////////////////////////////////////////////////////////////////////////////////
    //CHANNEL_STATUS
    ///////////////////////////////////////////////////////////////////////////////////
            if(cmdMsg.equals("CHANNEL_STATUS")){
                // Keys are matched with contains, so a token goes to the first branch whose key
                // appears anywhere in it, value included; reordering these tests changes which
                // branch wins.
                String target_screen=null, ch_number, ch_name, p_name;
                ch_number = ch_name = p_name = "";
                boolean isAudioChannel = false;
                boolean isUnusualChannel = false;

                // A token without a value, such as "cnum=", splits to a single element and throws
                // on index 1. That stops the scan, but the listener is still called with what was
                // gathered and the 200 reply is still sent.
                try {
                    while(st.hasMoreElements()){
                        token = st.nextToken();
                        if(DEBUG)Log.i(TAG, "parseRequest token = " + token);

                        if(token.contains("target")){
                            String[] str_array = token.split("\\=");
                            target_screen = str_array[1];
                            if(DEBUG)Log.i(TAG, "parseRequest target_screen = " + target_screen);
                        }
                        else if(token.contains("cnum")){
                            String[] str_array = token.split("\\=");
                            ch_number = str_array[1];
                            if(DEBUG)Log.i(TAG, "parseRequest ch_number = " + ch_number);
                        }else if(token.contains("cname")){
                            String[] str_array = token.split("\\=");
                            // Channel and program names travel as hex-encoded bytes and are
                            // decoded here; numbers and other values are used as sent.
                            ch_name = parseHexStr2Str(str_array[1]);
                            if(DEBUG)Log.i(TAG, "parseRequest ch_name = " + ch_name);
                        }else if(token.contains("pname")){
                            String[] str_array = token.split("\\=");
                            p_name = parseHexStr2Str(str_array[1]);
                            if(DEBUG)Log.i(TAG, "parseRequest p_name = " + p_name);
                        }else if(token.contains("info")){
                            String[] str_array = token.split("\\=");
                            // Only "audio_only" and "unusual" set a flag; "unusable" and any other
                            // info value leave both flags false.
                            if("audio_only".equals(str_array[1])) {
                                isAudioChannel = true;
                                if(DEBUG)Log.i(TAG, "parseRequest audio_only");
                            } else if("unusable".equals(str_array[1])) {
                                if(DEBUG)Log.i(TAG, "parseRequest unusable channel!");
                            } else if("unusual".equals(str_array[1])) {
                                isUnusualChannel = true;
                                if(DEBUG)Log.i(TAG, "parseRequest unusual channel!");
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, e.toString());
                }

                // Reached for every CHANNEL_STATUS, even one with no key tokens, so the listener
                // may get null and empty fields.
                mListner.onCurrentChannelUpdated(target_screen, ch_number, ch_name, p_name, isAudioChannel, isUnusualChannel);
            }
    ///////////////////////////////////////////////////////////////////////////////////
    //AV_SOURCE_STATUS
    ///////////////////////////////////////////////////////////////////////////////////
            else if(cmdMsg.equals("AV_SOURCE_STATUS")){
                String target_screen=null, src_type=null;

                try {
                    while(st.hasMoreElements()){
                        token = st.nextToken();
                        if(DEBUG)Log.i(TAG, "parseRequest token = " + token);

                        if(token.contains("target")){
                            String[] str_array = token.split("\\=");
                            target_screen = str_array[1];
                            if(DEBUG)Log.i(TAG, "parseRequest target_screen = " + target_screen);
                        }
                        else if(token.contains("src")){
                            String[] str_array = token.split("\\=");
                            src_type = str_array[1];
                            if(DEBUG)Log.i(TAG, "parseRequest src_type = " + src_type);
                        }
                        else if(token.contains("status")){
                            // The status value is read but only logged; only the source type
                            // reaches the listener.
                            String[] str_array = token.split("\\=");
                            String status = str_array[1];
                            if(DEBUG)Log.i(TAG, "parseRequest status = " + status);
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, e.toString());
                }

                // Only a push for the sub screen is forwarded. A main-screen push, or one without
                // a target, is ignored but still acknowledged below.
                if(STR_Sub.equals(target_screen)){
                    mListner.onCurrentSourceStatusUpdated(src_type);
                }

            }
    ///////////////////////////////////////////////////////////////////////////////////
    //USB_CONTENT_STOPPED
    ///////////////////////////////////////////////////////////////////////////////////
            else if(cmdMsg.equals("USB_CONTENT_STOPPED")){
    //not support yet
            }
    ///////////////////////////////////////////////////////////////////////////////////
    //CAPTION_CONTROL
    ///////////////////////////////////////////////////////////////////////////////////
             else if(cmdMsg.equals("CAPTION_CONTROL")){
    //not support yet
             }
    ///////////////////////////////////////////////////////////////////////////////////
    //TV_UI_STATE
    ///////////////////////////////////////////////////////////////////////////////////
           else if(cmdMsg.equals("TV_UI_STATE")){
                String state=null;

                try {
                    while(st.hasMoreElements()){
                        token = st.nextToken();
                        if(DEBUG)Log.i(TAG, "parseRequest token = " + token);

                        if(token.contains("state")){
                            String[] str_array = token.split("\\=");
                            state = str_array[1];
                            if(DEBUG)Log.i(TAG, "parseRequest state = " + state);
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, e.toString());
                }

                // Any state other than "start", including none at all, tells the listener to show
                // the panel.
                mListner.onHideControlPanel("start".equals(state) ? true:false);
            }
    ///////////////////////////////////////////////////////////////////////////////////
    //POWER_STATE
    ///////////////////////////////////////////////////////////////////////////////////
           else if(cmdMsg.equals("POWER_STATE")){
               String state=null;

               try {
                   while(st.hasMoreElements()){
                       token = st.nextToken();
                       if(DEBUG)Log.i(TAG, "parseRequest token = " + token);

                       if(token.contains("state")){
                           String[] str_array = token.split("\\=");
                           state = str_array[1];
                           if(DEBUG)Log.i(TAG, "parseRequest power state = " + state);
                       }
                   }
               } catch (Exception e) {
                   Log.w(TAG, e.toString());
               }

               // Only the exact value "normal" counts as powered on.
               mListner.onPowerStateUpdated("normal".equals(state) ? true:false);
           }
           else{
                if(DEBUG)Log.d(TAG, "parseRequest received undefined MCCP.mMsg = " + token);
            // Unrecognised commands get no 200 reply; parseMsg ignores the false return value.
            return false;
           }

           // Every recognised request is acknowledged, including USB_CONTENT_STOPPED and
           // CAPTION_CONTROL, which are otherwise not acted on.
           send_MCCP_STATUS_RES(mccp);

           return true;
       }

        /**
         * The first three tokens are the status line: version ("MCCP/1.1"), numeric status and
         * sequence. The sequence is only logged and not matched against mReqSeqNum. With status
         * 200, an optional body label ending in a colon, such as "CHANNEL_LIST:", selects how the
         * remaining tokens are read.
         */
        private boolean parseResponse(MCCPMsg mccp)
        {
            if(DEBUG)Log.d(TAG, "parseResponse MCCP.mMsg = " + mccp.mMsg);
            StringTokenizer st = new StringTokenizer(mccp.mMsg, " \n\r,");
            String token = st.nextToken();

            if(!token.contains("MCCP")){
                return false;
            }



            // The peer's version is recorded only from its first response: "MCCP/1.1" splits on
            // '/' and yields 1.1f. Later responses leave it unchanged.
            if(mccp.mPeer.mMCCPVersion==0)    {
                String[] str_array = token.split("\\/");
                mccp.mPeer.mMCCPVersion =  Float.parseFloat(str_array[1]);
            }

            if(DEBUG)Log.d(TAG, "MCCP version= "+ token);
            token = st.nextToken();
            if(DEBUG)Log.d(TAG, "MCCP error code= "+ token);
            // A non-numeric status throws NumberFormatException before any listener call; run()
            // logs it and drops the message.
            int errCode = Integer.parseInt(token);
            token = st.nextToken();
            if(DEBUG)Log.d(TAG, "MCCP seqNum= "+ token);


            // A 200 with no body is a plain acknowledgement and produces no callback; any other
            // status goes to onError whatever the body holds.
            if(errCode == ERR_NONE) {
                if (st.hasMoreElements()) {
                    token = st.nextToken();

                    // The list is a flat run of tokens, and each new cnum closes the previous
                    // entry. Tokens "cnum=5 cname=.. cnum=7" emit entry 5 when cnum=7 is seen,
                    // then entry 7 after the loop. There is no local try here, so a malformed
                    // token ends parsing after onClearChannelList and the entries seen so far.
                    if(token.equals("CHANNEL_LIST:")){
                        String ch_number=null, ch_name=null, p_name=null;
                        mListner.onClearChannelList();
                        while(st.hasMoreElements()){
                            token = st.nextToken();
                            if(DEBUG)Log.i(TAG, "parseResponse token = " + token);

                            if(token.contains("cnum")){
                                if(ch_number != null){
                                    mListner.onChannelUpdated(ch_number, ch_name, p_name);
                                    // Reset so one entry's names do not carry over into the next
                                    // entry, which may lack them.
                                    ch_name = p_name = null;
                                }
                                String[] str_array = token.split("\\=");
                                ch_number = str_array[1];
                                if(DEBUG)Log.i(TAG, "parseResponse ch_number = " + ch_number);
                            }else if(token.contains("cname")){
                                String[] str_array = token.split("\\=");
                                ch_name = parseHexStr2Str(str_array[1]);
                                if(DEBUG)Log.i(TAG, "parseResponse ch_name = " + ch_name);

                            }else if(token.contains("pname")){
                                String[] str_array = token.split("\\=");
                                p_name = parseHexStr2Str(str_array[1]);
                                if(DEBUG)Log.i(TAG, "parseResponse p_name = " + p_name);
                            }else{
                                if(DEBUG)Log.i(TAG, "parseResponse wrong data(Not parsed) = " + token);
                            }
                        }
                        // Flushes the last open entry; an empty list produces only
                        // onClearChannelList.
                        if(ch_number != null) mListner.onChannelUpdated(ch_number, ch_name, p_name);
                    }else if(token.equals("AV_SOURCE_LIST:")){
                        String main_src=null, sub_src=null;
                        mListner.onClearSourceList();

                        while(st.hasMoreElements()){
                            token = st.nextToken();
                            if(DEBUG)Log.i(TAG, "parseResponse token = " + token);

                            // Tested in this order, so a token containing "main" anywhere is taken
                            // as the main source, and an avail token is reached only when it
                            // contains neither "main" nor "sub".
                            if(token.contains(STR_Main)){
                                String[] str_array = token.split("\\=");
                                main_src = str_array[1];
                                if(DEBUG)Log.i(TAG, "parseResponse main = " + main_src);
                            }else if(token.contains(STR_Sub)){
                                String[] str_array = token.split("\\=");
                                sub_src = str_array[1];
                                if(DEBUG)Log.i(TAG, "parseResponse sub_src = " + sub_src);
                                // The sub-screen source is forwarded at once; the main source is
                                // only logged.
                                mListner.onCurrentSourceStatusUpdated(sub_src);
                            }else if(token.contains("avail")){
                                // The value lists sources separated by '&'. An entry with dots has
                                // the form name.id.hexlabel, where an id of "none" is omitted. So
                                // "HDMI.1.414243" becomes "HDMI.1.ABC" and "TV.none.4142" becomes
                                // "TV.AB". An entry without a dot passes through unchanged, while
                                // a dotted entry needs all three parts or index 2 throws.
                                String[] str_array = token.split("\\=");
                                String avail = str_array[1];
                                StringTokenizer st_avail = new StringTokenizer(avail, "&");
                                while(st_avail.hasMoreElements()){
                                    avail = st_avail.nextToken();
                                    String[] substr_array = avail.split("\\.");

                                    if(substr_array.length >1){
                                        avail = substr_array[0];
                                        if(!"none".equals(substr_array[1])) {
                                            avail += "."+ substr_array[1];
                                        }
                                        avail += "."+ parseHexStr2Str(substr_array[2]);
                                    }
                                    if(DEBUG)Log.i(TAG, "parseResponse available source = " + avail);
                                    mListner.onAvailableSourceUpdated(avail);
                                }
                            }else{
                                if(DEBUG)Log.i(TAG, "parseResponse wrong data(Not parsed) = " + token);
                            }
                        }
                        // Sent even when no avail token appeared, so the listener always learns
                        // that the list is complete.
                        mListner.onAvailableSourceUpdated("end_list");
                    }else if(token.equals("USB_CONTENT_LIST:")){
    //not support yet

                    }else if(token.equals("USB_CONTENT_INFO:")){
    //not support yet

                    }else if(token.equals("GET_POWER_STATE:")){
                        String state=null;

                        while(st.hasMoreElements()){
                            token = st.nextToken();
                            if(DEBUG)Log.i(TAG, "parseResponse token = " + token);

                            if(token.contains("state")){
                                String[] str_array = token.split("\\=");
                                state = str_array[1];
                                if(DEBUG)Log.i(TAG, "parseResponse power state = " + state);
                            }else{
                                if(DEBUG)Log.i(TAG, "parseResponse wrong data(Not parsed) = " + token);
                            }
                        }

                        // Like the POWER_STATE push, only "normal" counts as on; a missing state
                        // reports off.
                        mListner.onPowerStateUpdated("normal".equals(state) ? true:false);

                    }
                }
            } else {
                mListner.onError(errCode);
            }


            // True once the status line parsed, whatever the body held; parseMsg ignores the
            // value.
            return true;
        }

        /**
         * Called from the peer's reader thread for incoming text and from other threads for
         * commands. Returns 1 once queued and 0 if interrupted while waiting. With an unbounded
         * queue, put does not wait for space.
         */
        public int putMsg(MCCPMsg msg)
        {
            try
            {
                mMsgList.put(msg);
                return 1;
            }
            catch(InterruptedException e)
            {
                Log.w(TAG, e.toString());
                return 0;
            }
        }


      //------------------------------------------------------------
        //Msg sender.
      //------------------------------------------------------------
        public void send_MCCP_CHANNEL_LIST(MCCPMsg mccp)
        {
            String msg = "CHANNEL_LIST" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF + STR_CRLF;

            mccp.mPeer.send(msg);

        }

        /**
         * Commands with arguments place mccp.mMsg between the header line and the blank line. A
         * null mMsg is concatenated as the text "null".
         */
        public void send_MCCP_CHANNEL_UP(MCCPMsg mccp)
        {
            String msg = "CHANNEL_UP" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF + mccp.mMsg + STR_CRLF+ STR_CRLF;

            mccp.mPeer.send(msg);

        }
        public void send_MCCP_CHANNEL_DOWN(MCCPMsg mccp)
        {
            String msg = "CHANNEL_DOWN" + STR_SP + "MCCP/1.1" + STR_SP + "Seq=" + Integer.toString(mReqSeqNum) + STR_CRLF + mccp.mMsg + STR_CRLF + STR_CRLF;

            mccp.mPeer.send(msg);

        }
        public void send_MCCP_CHANNEL_SET(MCCPMsg mccp)
        {
            String msg = "CHANNEL_SET" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF + mccp.mMsg + STR_CRLF+ STR_CRLF;

            mccp.mPeer.send(msg);

        }

        public void send_MCCP_VOLUME_UP(MCCPMsg mccp)
        {
            String msg = "VOLUME_UP" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF + mccp.mMsg + STR_CRLF+ STR_CRLF;

            mccp.mPeer.send(msg);

        }

        public void send_MCCP_VOLUME_DOWN(MCCPMsg mccp)
        {
            String msg = "VOLUME_DOWN" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF + mccp.mMsg + STR_CRLF+ STR_CRLF;

            mccp.mPeer.send(msg);
        }

        public void send_MCCP_VOLUME_MUTE(MCCPMsg mccp)
        {
            String msg = "VOLUME_MUTE" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF + mccp.mMsg + STR_CRLF+ STR_CRLF;

            mccp.mPeer.send(msg);
        }

        /**
         * Carries no body; the reply is parsed under the "AV_SOURCE_LIST:" branch of parseResponse
         * and drives the source-list callbacks.
         */
        public void send_MCCP_AV_SOURCE_LIST(MCCPMsg mccp)
        {
            String msg = "AV_SOURCE_LIST" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF + STR_CRLF;

            mccp.mPeer.send(msg);
        }

        public void send_MCCP_AV_SOURCE_SET(MCCPMsg mccp)
        {
            String msg = "AV_SOURCE_SET" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF + mccp.mMsg + STR_CRLF+ STR_CRLF;

            mccp.mPeer.send(msg);
        }

        public void send_MCCP_USB_CONTENT_LIST(MCCPMsg mccp)
        {
            String msg = "USB_CONTENT_LIST" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF + STR_CRLF;

            mccp.mPeer.send(msg);
        }

        public void send_MCCP_USB_CONTENT_PLAY(MCCPMsg mccp)
        {
            String msg = "USB_CONTENT_PLAY" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF + mccp.mMsg + STR_CRLF+ STR_CRLF;

            mccp.mPeer.send(msg);
        }

        public void send_MCCP_USB_CONTENT_INFO(MCCPMsg mccp)
        {
            String msg = "USB_CONTENT_INFO" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF + mccp.mMsg + STR_CRLF+ STR_CRLF;

            mccp.mPeer.send(msg);
        }

        /**
         * Carries no body, unlike most commands that take an argument in mMsg.
         */
        public void send_MCCP_POWER_OFF(MCCPMsg mccp)
        {
            String msg = "POWER_OFF" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF + STR_CRLF;

            mccp.mPeer.send(msg);
        }

        public void send_MCCP_AV_PLAY(MCCPMsg mccp)
        {
            String msg = "AV_PLAY" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF +  mccp.mMsg + STR_CRLF+ STR_CRLF;

            mccp.mPeer.send(msg);
        }

        public void send_MCCP_AV_PAUSE(MCCPMsg mccp)
        {
            String msg = "AV_PAUSE" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF +  mccp.mMsg + STR_CRLF+ STR_CRLF;
            mccp.mPeer.send(msg);
        }

        public void send_MCCP_AV_STOP(MCCPMsg mccp)
        {
            String msg = "AV_STOP" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF +  mccp.mMsg + STR_CRLF+ STR_CRLF;
            mccp.mPeer.send(msg);
        }

        public void send_MCCP_AV_FF(MCCPMsg mccp)
        {
            String msg = "AV_FF" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF +  mccp.mMsg + STR_CRLF+ STR_CRLF;

            mccp.mPeer.send(msg);
        }


        public void send_MCCP_AV_REW(MCCPMsg mccp)
        {
            String msg = "AV_REW" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF +  mccp.mMsg + STR_CRLF+ STR_CRLF;

            mccp.mPeer.send(msg);
        }

        public void send_MCCP_AV_PREV(MCCPMsg mccp)
        {
            String msg = "AV_PREV" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF +  mccp.mMsg + STR_CRLF+ STR_CRLF;

            mccp.mPeer.send(msg);
        }

        public void send_MCCP_AV_NEXT(MCCPMsg mccp)
        {
            String msg = "AV_NEXT" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF +  mccp.mMsg + STR_CRLF+ STR_CRLF;

            mccp.mPeer.send(msg);
        }

        /**
         * The reply comes back as "GET_POWER_STATE:" and ends in onPowerStateUpdated.
         */
        public void send_MCCP_GET_POWER_STATE(MCCPMsg mccp)
        {
            String msg = "GET_POWER_STATE" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF + STR_CRLF;

            mccp.mPeer.send(msg);
        }

        public void send_MCCP_RETURN(MCCPMsg mccp)
        {
            String msg = "RETURN" +STR_SP+ "MCCP/1.1" + STR_SP + "Seq="+Integer.toString(mReqSeqNum) + STR_CRLF +  mccp.mMsg + STR_CRLF+ STR_CRLF;

            mccp.mPeer.send(msg);
        }

        /**
         * Acknowledges an incoming request with status 200 and the sequence token saved by
         * parseRequest. Saving and replying happen in one handler step, so no other message can
         * overwrite mResSeqNum in between.
         */
        public void send_MCCP_STATUS_RES(MCCPMsg mccp)
        {
            String msg = "MCCP/1.1" +STR_SP+ "200" + STR_SP + mResSeqNum + STR_CRLF + STR_CRLF;

            mccp.mPeer.send(msg);
        }
    }


       /**
        * One queue item. It holds the message type, the raw text or command argument, and the peer
        * that receives the output or reply. It is an inner class, so instances need an enclosing
        * bridge.
        */
       public class MCCPMsg
       {
           public int mType;
           private static final String TAG = "MCCPMsg";
           public BridgePeer mPeer;
           public int mMsgType;
           public String mMsg;
           /**
            * 0 marks raw incoming text for parsing. The 1100 to 1121 range selects an outgoing
            * command in the handler's switch, and -1 is the shutdown sentinel.
            */
           public static final int MCCPMSGTYPE_NOT_PARSED = 0;
           public static final int MCCPMSGTYPE_MCCP_CHANNEL_LIST = 1100;
           public static final int MCCPMSGTYPE_MCCP_CHANNEL_UP = 1101;
           public static final int MCCPMSGTYPE_MCCP_CHANNEL_DOWN = 1102;
           public static final int MCCPMSGTYPE_MCCP_CHANNEL_SET = 1103;
           public static final int MCCPMSGTYPE_MCCP_VOLUME_UP = 1104;
           public static final int MCCPMSGTYPE_MCCP_VOLUME_DOWN = 1105;
           public static final int MCCPMSGTYPE_MCCP_VOLUME_MUTE = 1106;
           public static final int MCCPMSGTYPE_MCCP_AV_SOURCE_LIST = 1107;
           public static final int MCCPMSGTYPE_MCCP_AV_SOURCE_SET = 1108;
           public static final int MCCPMSGTYPE_MCCP_USB_CONTENT_LIST = 1109;
           public static final int MCCPMSGTYPE_MCCP_USB_CONTENT_PLAY = 1110;
           public static final int MCCPMSGTYPE_MCCP_USB_CONTENT_INFO = 1111;
           public static final int MCCPMSGTYPE_MCCP_POWER_OFF = 1112;
           public static final int MCCPMSGTYPE_MCCP_AV_PLAY = 1113;
           public static final int MCCPMSGTYPE_MCCP_AV_PAUSE = 1114;
           public static final int MCCPMSGTYPE_MCCP_AV_STOP = 1115;
           public static final int MCCPMSGTYPE_MCCP_AV_FF = 1116;
           public static final int MCCPMSGTYPE_MCCP_AV_REW = 1117;
           public static final int MCCPMSGTYPE_MCCP_AV_PREV = 1118;
           public static final int MCCPMSGTYPE_MCCP_AV_NEXT = 1119;
           public static final int MCCPMSGTYPE_MCCP_GET_POWER_STATE = 1120;
           public static final int MCCPMSGTYPE_MCCP_RETURN = 1121;
           public static final int MCCPMSGTYPE_DESTROY = -1;

           /**
            * Used for the DESTROY sentinel, which needs neither peer nor text.
            */
           public MCCPMsg(int type)
           {
               mMsgType = type;
               mPeer = null;
               mMsg= null;
           }

           public MCCPMsg(int type, BridgePeer peer)
           {
               mMsgType = type;
               mPeer = peer;
               mMsg= null;
           }

           public MCCPMsg(int type, String msg, BridgePeer peer)
           {
               mMsgType = type;
               mPeer = peer;
               mMsg= msg;
           }

           @Override
           public String toString()
           {
               return "type:"+mMsgType+","+mMsg;
           }
       }



    /**
     * Owns one socket. Its thread reassembles the character stream into blank-line-terminated
     * messages and queues them. send() is used by the handler thread to write replies and
     * commands.
     */
    public class BridgePeer extends Thread
    {
        private BufferedReader mSocReader;
        private PrintWriter mSocWriter;
        Socket mSocket;
        private static final String TAG = "MCCPBridgeBase::BridgePeer";
        public float mMCCPVersion=0;
        /**
         * Messages go to the handler passed in, not to the enclosing bridge's own field of the
         * same name.
         */
        private MCCPMsgHandler mMsgHandler;

        public BridgePeer(Socket soc, MCCPMsgHandler msgHandler)
        {
            Log.d(TAG, "Create BridgePeer");
            mMsgHandler = msgHandler;
            mSocket = soc;
            // If obtaining either stream fails, the error is only logged. The reader stays null,
            // and the first read in run() throws and ends the thread.
            try {
                mSocReader = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
                mSocWriter = new PrintWriter(mSocket.getOutputStream());
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
            // Reading starts as soon as the object is built. Messages that arrive before the
            // handler thread runs wait in its queue.
            start();
        }
        public boolean isSocConnected()
        {
            // Socket.isConnected stays true after close, so this turns false only once closeSocket
            // has nulled mSocket.
            return (mSocket != null) ? mSocket.isConnected() : false;
        }

        public boolean isSocClosed()
        {
            return (mSocket != null) ? mSocket.isClosed() : true;
        }

        /**
         * Needs a live socket, since a null mSocket is dereferenced directly. Nulling the field
         * after close is what makes the run loop's condition fail.
         */
        public void closeSocket()
        {
            Log.d(TAG, "Close Socket");
            try {
                    mSocket.close();
                    mSocket = null;
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }

        public InetAddress getInetAddress()
        {
            // Needs a non-null socket; after closeSocket this dereferences null.
            return mSocket.getInetAddress();
        }
        public int socketState()
        {
            return ((mSocket != null) && mSocket.isConnected()) ?  1: 0;
        }
        /**
         * Always returns 1: PrintWriter does not throw on write failure, so a broken connection is
         * not reported here.
         */
        public int send(String msg)
        {
	        Log.d(TAG, "Send msg : "+msg);
            mSocWriter.print(msg);
            mSocWriter.flush();
            return 1;
        }

        @Override
        public void run()
        {
            // Reads up to 256 chars at a time; a longer message builds up in msg across several
            // reads until its terminator shows up.
            char buf[] = new char[256];
            int len;
            String msg = "";
            String[] strArr;
            while(mSocket != null && mSocket.isConnected() )
            {
                try
                {
                    // Blocks until data arrives; -1 means the peer closed its side.
                    len = mSocReader.read(buf, 0, buf.length);

                    if (len > 0 )
                    {
                           msg = msg + new String(buf,0,len);
                        Log.d(TAG, "len: "+len+ ", Get msg : "+msg);
                        // A message counts as complete once the blank-line terminator appears
                        // after at least one character.
                        if (msg.indexOf("\r\n\r\n") > 0)
                        {
                            // "A\r\n\r\nB\r\n\r\nC" splits into A, B and C: A is queued with its
                            // terminator restored, B is queued, and C stays in msg for the next
                            // read. Text ending with the terminator leaves an empty last piece,
                            // because a positive limit keeps trailing empty strings. With the
                            // limit of 10, any text past the ninth complete message stays in msg
                            // and is split after a later read.
                            strArr = msg.split("\r\n\r\n",10);
                            strArr[0] += "\r\n\r\n";
                            mMsgHandler.putMsg(new MCCPMsg(MCCPMsg.MCCPMSGTYPE_NOT_PARSED,strArr[0],this));
                            msg = "";
                            Log.d(TAG, "strArr.length = " + strArr.length);
                            if (strArr.length >1) { //if there are multiple messages
                                    for (int i=1; i<strArr.length; i++) {
                                        msg = msg + strArr[i];
                                        if (i<strArr.length-1) {
                                            msg = msg + "\r\n\r\n";
                                            // Middle pieces are queued without their terminator.
                                            // The parsers treat CR and LF as token separators, so
                                            // the parse is the same either way.
                                            mMsgHandler.putMsg(new MCCPMsg(MCCPMsg.MCCPMSGTYPE_NOT_PARSED,strArr[i],this));
                                            msg = "";
                                        }
                                    }
                                    Log.d(TAG, "remain msg = " + msg);
                            }
                        }
                    }
                    else if (len < 0)
                    {
                        // The TV has closed the connection: closing ours ends this loop.
                        closeSocket();
                    }
                    else
                    {
                        // A zero-length read is retried after a short pause.
                        sleep(10);
                    }
                }
                catch(Exception e)
                {
                    Log.w(TAG, e.toString());
                    break;
                }
            }
            Log.i(TAG, "End of Peer");
        }
    }


}
