package com.velvinix.activity.devcontrol;

import android.app.Activity;

/**
 * Base of the device control screens.
 */
public class DevControlActivity extends Activity {
}
