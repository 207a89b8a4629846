/*
 * Base class for the app's Robolectric tests. The server is started before each test class runs.
 * Before each test, the base takes the application context and starts the Picasso provider and
 * Firebase, which Android would set up before the app runs. waitFor and waitForPicture let tests
 * block until asynchronous work shows up, by running the main looper in a loop.
 */
package com.talsatra.app.talsatra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, and does the host's part that
 * Robolectric leaves out: the content providers and Firebase that Android starts before the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Context context;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void startHost() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // FirebaseApp keeps its apps for the whole process, so initialization runs only when none
        // exists yet. Initializing the default app a second time would throw.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context);
    }

    /**
     * Waits until Picasso has drawn a picture into the view. It hands the picture on after its
     * dispatcher's batch delay, which runs on Robolectric's clock, so the clock is moved on while waiting.
     */
    protected void waitForPicture(ImageView image) {
        waitFor(() -> {
            // Each round moves the looper clock on by 200 ms, so Picasso's delayed hand-off gets
            // to run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() != null;
        });
    }

    /** Runs the main looper until condition holds; fails after 30 seconds. */
    protected void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock rather than Robolectric's, so it still expires when the
        // looper's clock does not move.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // idle runs the tasks already due on the main looper, where the app's callbacks
            // arrive. The short sleep gives other threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
