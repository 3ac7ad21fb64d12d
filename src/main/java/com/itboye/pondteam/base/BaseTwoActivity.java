package com.itboye.pondteam.base;

/**
 * Base of the device screens that show a camera (AQ610, plant wall, Wi-Fi fish bowl, pond
 * feeder). It has the view binding and helpers of BaseActivity; it leaves
 * onConfigurationChanged to the screens, which override it with either nullability.
 */
public abstract class BaseTwoActivity extends BaseActivity {
}
