package study.bible.comentary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import study.bible.comentary.activities.LoadingActivity;

/** Shared steps of the tests: start the app as the launcher does and follow the screens it opens. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds (loaders query on a background thread). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the activity started last, checked to target the given screen. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> target) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the screen that the given activity started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> target) {
        return Robolectric.buildActivity(target, nextStarted(from, target)).setup().get();
    }

    /** The launcher, then the home screen it opens. */
    public static MainActivity startApp() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        return follow(loading, MainActivity.class);
    }
}
