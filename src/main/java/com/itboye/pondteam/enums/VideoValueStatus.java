package com.itboye.pondteam.enums;

/**
 * What the video header shows instead of the picture.
 */
public enum VideoValueStatus {
    /** Connecting to the camera. */
    VIDEO_CONNECT_ING,
    /** The camera could not be connected. */
    VIDEO_CONNECT_FAIL,
    /** No camera is bound to the device. */
    VIDEO_NO_CAMERA
}
