/*
 * Boots the app the way the launcher would, then follows whatever screen that first activity
 * starts, waits for its grid to fill and prints the screen's title, three tab labels and every
 * grid row's name. The first activity comes from the package manager's launch intent, not from a
 * named class, so it tracks whatever the manifest declares. The second screen is whatever the
 * first one started. Nothing is asserted; the result is only the printed text.
 */
package study.bible.comentary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does (the manifest's launcher activity) and prints what its first
 * screen shows. Not a test: run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage returns null when no activity is declared as launcher, and the
        // next line then throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible; the first activity must
        // start another screen during these steps, or getNextStartedActivity returns null and the
        // lookup below throws.
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        GridView grid = home.findViewById(R.id.yweighedQtwa);
        // The grid is filled off the main thread, so it is polled; if it is still empty after the
        // wait, the loop below prints no books.
        AppTestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);

        StringBuilder out = new StringBuilder("\n== " + home.getClass().getSimpleName() + "\n");
        out.append("Title: ").append(((TextView) home.findViewById(R.id.hbrethrCompa)).getText()).append('\n');
        out.append("Tabs: ");
        for (int id : new int[] {R.id.swqsbNoah, R.id.emosesJoxfb, R.id.xwhatChario}) {
            out.append('[').append(((TextView) home.findViewById(id)).getText()).append("] ");
        }
        out.append("\nBooks:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) grid.getAdapter().getItem(i);
            // A new indented line starts every six names: positions 0, 6 and 12 each open a line,
            // and the rest are joined with commas.
            out.append(i % 6 == 0 ? "\n  " : ", ").append(row.getString(row.getColumnIndexOrThrow("nombre")));
        }
        System.out.println(out.append('\n'));
    }
}
