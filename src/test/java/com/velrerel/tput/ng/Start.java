/*
 * Drives the app inside one Robolectric test method, all on the test thread. The service intent
 * comes from what the activity asked for during setup, so the service starts as the app itself
 * requested. The app only moves forward while the loop idles the main looper. The same service
 * controller later delivers the stop, so it reaches the instance that ran.
 */
package com.velrerel.tput.ng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command, not a test (surefire runs it only when named: see README). It does the
 * Android host's part under Robolectric and no more: gives the package an install time, launches
 * MainActivity, runs MainService with the intent the activity started, keeps the main looper in
 * step with real time for -Dstart.seconds (default 30), writes target/start.png of the window,
 * then sends STOP_ACTION. The app's log goes to stdout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        // Set before anything starts, so log output from activity setup onward reaches stdout.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .lastUpdateTime = System.currentTimeMillis();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedService();
        // Uses startId 1 here and 2 for the stop below, so the service sees two separate start
        // requests.
        ServiceController<MainService> service =
                Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);

        // Reads the seconds from a system property. For example, -Dstart.seconds=5 gives a run of
        // 5000 ms.
        long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 30);
        while (System.currentTimeMillis() < end) {
            // Advancing the looper clock 100 ms and then sleeping 100 ms keeps delayed messages
            // due at about wall-clock time. Threads outside the looper get real time to answer in
            // the meantime.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View window = activity.getWindow().getDecorView();
        // Measured and laid out at exactly 480 by 800 before drawing, so the view and the bitmap
        // are the same size.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target directory must already exist. Otherwise opening the stream throws, and the
        // stop intent below is never sent.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window drawn to target/start.png");

        service.withIntent(new Intent(MainService.ACTION.STOP_ACTION)).startCommand(0, 2);
    }
}
