package study.bible.comentary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import study.bible.comentary.activities.ChaptersActivity;
import study.bible.comentary.activities.LoadingActivity;
import study.bible.comentary.activity.ChapterActivity;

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

    /** Taps the item at pos once the loader has filled the grid that far. */
    public static void tap(AdapterView<?> grid, int pos) throws InterruptedException {
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > pos);
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, grid.getAdapter().getItemId(pos));
    }

    /** From home, the first book's first chapter in the reader, as the two grids open it. */
    public static ChapterActivity openFirstChapter(MainActivity home) throws InterruptedException {
        tap(home.findViewById(R.id.yweighedQtwa), 0);
        ChaptersActivity chapters = follow(home, ChaptersActivity.class);
        tap(chapters.findViewById(R.id.chapters_grid), 0);
        ChapterActivity reader = follow(chapters, ChapterActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    /** The text that a share chooser hands on. */
    public static String sent(Intent chooser) {
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }
}
