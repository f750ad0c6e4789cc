package com.velvinix;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: boots the app from its manifest on the phone's WiFi, opens the launcher screen,
 * prints the texts it shows and saves a screenshot (target/screens/start.png).
 * Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Phone.start();
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : Phone.texts(screen.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        System.out.println("== screenshot: " + Phone.screenshot(screen, "start").getAbsolutePath());
    }
}
