package com.itboye.pondteam.utils;

/**
 * The app's settings. Every address is derived from one host (System property "app.host", default
 * this machine's API stand-in at http://127.0.0.1:8099), so tests and the start point them all at the
 * stand-in; API_URL, API_URL_POND_OLD and USER_ID can also be set one by one ("app.api",
 * "app.api.pond_old", "app.uid"). The fields are plain statics: a test may also assign them before it
 * opens a screen.
 */
public class Const {

    /** Scheme, host and port of the API and image server. */
    public static String HOST = System.getProperty("app.host", "http://127.0.0.1:8099");

    /** Address the presenters POST their requests to. */
    public static String API_URL = System.getProperty("app.api", HOST + "/api");

    /**
     * Address of the API that pond filters with older firmware talk to; ComparePondFilterVersion
     * switches a UserPresenter to it.
     */
    public static String API_URL_POND_OLD = System.getProperty("app.api.pond_old", HOST + "/api_old");

    /** The user id EmptyUtil.getSp("id") answers while none is stored. */
    public static String USER_ID = System.getProperty("app.uid", "1");

    /** The app's id on WeChat's open platform, for sharing ("app.wx_appid"; none is set here). */
    public static String WX_APP_ID = System.getProperty("app.wx_appid", "");

    /** Milliseconds between two device-detail polls of a device screen. */
    public static long onlineStateIntervalTime = 6000L;

    /** The same poll interval in seconds (shown in the log). */
    public static long intervalTime = onlineStateIntervalTime / 1000;

    /**
     * A device-detail answer arriving less than this many milliseconds after a confirmed setting is not
     * drawn, so a poll answered just before the device took the change does not undo the screen.
     */
    public static long updateUITimeInterval = 3000L;

    /** Certificate query page; %s is the chip code the user typed. */
    public static String CERT_QUERY_URL = HOST + "/cert?code=%s";

    /** Avatar address prefix: IMAGE_HEAD + user id. */
    public static String IMAGE_HEAD = HOST + "/avatar/";

    /** Uploaded image address prefix: imgDalnovexUrl + image id (as the upload answered it). */
    public static String imgDalnovexUrl = HOST + "/picture/";

    /** Share link of a forum post; %s is the post id. */
    public static String SHARE_POST_DETAIL = HOST + "/bbs/post?id=%s";
}
