/*
 * Starts MainActivity as a launcher would, taking an optional start URL from the url system
 * property, and prints the URL its WebView loaded; it asserts nothing.
 */
package com.ixlefen.quickapk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: plays the Android host that launches the app. Run: mvn -q test -Dtest=Launch [-Durl=https://...] */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (System.getProperty("url") != null) {
            intent.putExtra("Url", System.getProperty("url"));
        }
        // setup() runs the lifecycle through resume, so the start page is already loading when it
        // is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("Loaded URL: " + shadowOf(activity.webView).getLastLoadedUrl());
    }
}
