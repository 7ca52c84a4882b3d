/*
 * Checks that the loading screen hands over to MainActivity and that the grid with id yweighedQtwa
 * ends up with 66 rows and a non-null first item.
 */
package study.bible.comentary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import study.bible.comentary.activities.LoadingActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherLeadsToHomeWithBooks() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView grid = home.findViewById(R.id.yweighedQtwa);
        // At most 200 passes, each sleeping 10 ms and then draining the main looper, so the
        // background load gets roughly two seconds. If the grid is still empty, the count
        // assertion fails, or throws on a null adapter.
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(66, grid.getAdapter().getCount());
        assertTrue(grid.getAdapter().getItem(0) != null);
    }
}
