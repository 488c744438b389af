package com.belrotix.util;

public class Constants {
    public static final boolean DEBUG = false;

    public static void out(String str) {
	}

    public static final String urank = "RANK";
    public static final String uname = "USERNAME";
    public static final String uid = "UID";
    public static final String upsd = "PSD";
    public static final String recent_score = "RSCORE";
    public static final String server_score = "SSCORE";
    public static final String urankpos = "URPOS"; //current user's rank position

    public static final byte IRQ_NONE = -1;
    public static final byte IRQ_TIMEOUT = 11;          //time out
    public static final byte IRQ_UNKNOWNHOST = 10;      //unknown host
    public static final byte IRQ_HTTP_IO = 18;           //http access io_exception
    public static final byte IRQ_MalformedURL = 19; //MalformedURL  :  interact http url format wrong
    public static final byte IRQ_RC_PLAYERREG = 14; //register
    public static final byte IRQ_RC_SENDSCORE = 15; //send player score to server;
    public static final byte IRQ_NETWORK_FAIL = 17; //can't access the internet;
    public static final byte IRQ_RC_SHOWRANK_FROM_SERVER = 16;

    public static byte IRQ_CODE = IRQ_NONE;
    public static final int HTTP_TIMEOUT = 15000;       //15秒
    public static final int HTTP_READ_TIMEOUT  = 5000;  //5秒
}
