/*
 * Drives MainActivity through Robolectric to check the book grid and its three tabs, restoring the
 * saved tab and book, swipes, taps into chapters, the back-key dialog, run-count dialogs, the
 * daily verse stored at start, the options menu targets and night mode. App and tests share state
 * through the preferences file BiblePreferences, which tests seed before startApp() so a
 * particular branch runs. The static helpers prefs, grid, home, options and menu are also imported
 * by other test classes. dayMode resets AppCompat's static night state after each test.
 */
package study.bible.comentary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static study.bible.comentary.AppTestSupport.*;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import helpers.PrefsHelper;
import study.bible.comentary.activities.ChaptersActivity;
import study.bible.comentary.activities.RemoveAdsActivity;
import study.bible.comentary.activities.VerseActivity;
import study.bible.comentary.components.BibleContentProvider;
import study.bible.comentary.components.SettingsActivity;
import study.bible.comentary.components.ToolbarNotificationService;
import study.bible.comentary.mistrewejvo.KilledSusten;
import study.bible.comentary.mistrewejvo.MarkedVersesActivity;
import study.bible.comentary.ui.FavoritesActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * This is the same file the app reads and writes; mode 0 is Context.MODE_PRIVATE.
     */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", 0);
    }

    /** The grid once the loader has delivered n rows. */
    public static GridView grid(Activity a, int id, int n) throws InterruptedException {
        GridView g = a.findViewById(id);
        // Waits for exactly n rows, not at least n, because switching tabs replaces the rows. For
        // example, after the 39-row tab, a wait for 66 ends only once the all-books rows have
        // arrived.
        idleUntil(() -> g.getAdapter() != null && g.getAdapter().getCount() == n);
        // Asserted again because idleUntil gives up silently after its 300 tries.
        assertEquals(n, g.getAdapter().getCount());
        return g;
    }

    static String name(GridView g, int pos) {
        // Adapter items are Cursors already positioned at the row, so the nombre column is read
        // straight from the item.
        Cursor c = (Cursor) g.getAdapter().getItem(pos);
        return c.getString(c.getColumnIndexOrThrow("nombre"));
    }

    static MainActivity home(String origin) {
        // Opening home directly skips LoadingActivity and everything it does at start.
        // splashCountsRunsAndChoosesTheDailyVerse relies on this to see numRun stay at 1, and
        // dailyItemFallsBackToRandomWithoutADailyVerse relies on it to have no dailyVerse stored.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("twoundOtvhm", origin);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    static void swipe(GridView g, float fromX, float toX) {
        // One gesture of three events at y = 100, 20 ms apart: down at fromX, a move to the
        // midpoint, then up at toX. Going from 400 to 50 is a 350 px leftward swipe.
        long t = SystemClock.uptimeMillis();
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    /** AppCompat's night mode and its list of live screens are static: tests leave them as found. */
    @After
    public void dayMode() {
        ((java.util.Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        // -100 is AppCompatDelegate.MODE_NIGHT_UNSPECIFIED, the value the field starts with.
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", -100);
    }

    @Test
    public void tabsListAllOldAndNewBooks() throws Exception {
        MainActivity home = startApp();
        // With no saved tab, the first tab is shown: all 66 books, with Genesis at position 0.
        GridView g = grid(home, R.id.yweighedQtwa, 66);
        assertEquals("Genesis", name(g, 0));
        // The second tab narrows the grid to 39 books, and the third to 27 books starting with
        // Matthew.
        home.findViewById(R.id.emosesJoxfb).performClick();
        grid(home, R.id.yweighedQtwa, 39);
        home.findViewById(R.id.xwhatChario).performClick();
        assertEquals("Matthew", name(grid(home, R.id.yweighedQtwa, 27), 0));
        // lastTab holds the chosen tab's view id name as a string, the same form
        // savedTabAndLastBookRestored seeds.
        assertEquals("xwhatChario", prefs().getString("lastTab", ""));
        home.findViewById(R.id.swqsbNoah).performClick();
        grid(home, R.id.yweighedQtwa, 66);
    }

    @Test
    public void savedTabAndLastBookRestored() throws Exception {
        // lastBook is a 1-based book number. On the 39-book tab, 20 selects position 19. On the
        // 27-book tab, 45 selects position 5, that is 45 - 39 - 1, so positions there are offset
        // by the 39 books of the second tab.
        prefs().edit().putString("lastTab", "emosesJoxfb").putInt("lastBook", 20).commit();
        MainActivity home = startApp();
        GridView g = grid(home, R.id.yweighedQtwa, 39);
        // Advances the clock by one second so any delayed work posted after the load runs before
        // the selection is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(19, g.getSelectedItemPosition());
        prefs().edit().putString("lastTab", "xwhatChario").putInt("lastBook", 45).commit();
        // A second home opened directly shows the saved tab as well, so restoring does not depend
        // on passing through LoadingActivity.
        g = grid(home("nulo"), R.id.yweighedQtwa, 27);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, g.getSelectedItemPosition());
    }

    @Test
    public void swipingTheGridChangesTab() throws Exception {
        MainActivity home = startApp();
        GridView g = grid(home, R.id.yweighedQtwa, 66);
        // Swiping left from the first tab gives the 39-book tab. Swiping right goes back to 66,
        // and swiping right again from the first tab wraps round to the 27-book tab.
        swipe(g, 400, 50);
        grid(home, R.id.yweighedQtwa, 39);
        swipe(g, 50, 400);
        grid(home, R.id.yweighedQtwa, 66);
        swipe(g, 50, 400);
        grid(home, R.id.yweighedQtwa, 27);
    }

    @Test
    public void tappingABookOpensItsChapters() throws Exception {
        MainActivity home = startApp();
        GridView g = grid(home, R.id.yweighedQtwa, 66);
        // Position 1 is the second book. The started intent carries its 1-based number 2 and its
        // name, and lastBook is saved as that same number.
        g.performItemClick(g.getAdapter().getView(1, null, g), 1, g.getAdapter().getItemId(1));
        Intent i = nextStarted(home, ChaptersActivity.class);
        assertEquals(2, i.getIntExtra("Book", 0));
        assertEquals("Exodus", i.getStringExtra("BookName"));
        assertEquals(2, prefs().getInt("lastBook", 0));
    }

    static Dialog back(MainActivity home) {
        // onBackPressed does not leave at once; it shows a dialog, taken here as the latest one
        // Robolectric recorded.
        home.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void backKeyAsksBeforeLeaving() throws Exception {
        MainActivity home = startApp();
        Dialog d = back(home);
        // Button no only closes the dialog. tpjsfaAecwv closes it without finishing. more opens
        // the lvalianTongue link and finishes. yes finishes.
        d.findViewById(R.id.no).performClick();
        assertFalse(d.isShowing());
        d = back(home);
        d.findViewById(R.id.tpjsfaAecwv).performClick();
        assertFalse(d.isShowing() || home.isFinishing());
        back(home).findViewById(R.id.more).performClick();
        assertEquals(home.getString(R.string.lvalianTongue), shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
        MainActivity again = home("nulo");
        back(again).findViewById(R.id.yes).performClick();
        assertTrue(again.isFinishing());
        // A fresh launch after the earlier screens finished must itself not be finishing.
        assertFalse(startApp().isFinishing());
    }

    static TextView title(MainActivity home) {
        // The title sits in the action bar's custom view, not in the activity layout.
        return home.getSupportActionBar().getCustomView().findViewById(R.id.hbrethrCompa);
    }

    static void assertDialog(int message) {
        // Compares the message text from the standard android.R.id.message view, with the expected
        // string resolved through the dialog's own context.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(d.getContext().getString(message), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void titleTapAsksForRating() throws Exception {
        MainActivity home = startApp();
        // The title tap shows the same rating prompt that listedRunAsksForRating gets at start.
        assertEquals("Bible", title(home).getText().toString());
        title(home).performClick();
        assertDialog(R.string.core_rate_message);
    }

    @Test
    public void splashCountsRunsAndChoosesTheDailyVerse() throws Exception {
        // Going through LoadingActivity sets numRun to 1 and stores an eight-item dailyVerse list.
        // Item 0 is the chapter count of book item 2, and item 1 is the text of verse item 4. Item
        // 3 is that book's name, and item 7 is positive. The provider takes the chapter in the
        // selection argument and the book in the sort-order argument.
        startApp();
        assertEquals(1, prefs().getInt("numRun", 0));
        List<String> v = PrefsHelper.INSTANCE.getStringList(RuntimeEnvironment.getApplication(), "dailyVerse");
        assertEquals(8, v.size());
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        BibleContentProvider p = BibleContentProvider.getInstance();
        assertEquals(Integer.parseInt(v.get(0)), r.query(p.chapsUri, null, null, null, v.get(2)).getCount());
        Cursor c = r.query(p.versUri, null, v.get(5), null, v.get(2));
        // The empty loop body only advances the cursor until numero equals item 4, leaving it on
        // that verse. With no match, the cursor ends past the last row and the read below fails.
        while (c.moveToNext() && !v.get(4).equals(c.getString(c.getColumnIndexOrThrow("numero")))) {
        }
        assertEquals(v.get(1), c.getString(c.getColumnIndexOrThrow("texto")));
        c = r.query(p.booksUri, null, null, null, null);
        // Book numbers are 1-based, so book 1 is at cursor position 0.
        c.moveToPosition(Integer.parseInt(v.get(2)) - 1);
        assertEquals(v.get(3), c.getString(c.getColumnIndexOrThrow("nombre")));
        assertTrue(Integer.parseInt(v.get(7)) > 0);
        // Opening home directly does not count a run, so numRun stays at 1.
        home("Main");
        assertEquals(1, prefs().getInt("numRun", 0));
    }

    @Test
    public void evenRunOffersTheToolbar() throws Exception {
        // A stored numRun of 1 leads to the toolbar offer, where a stored 2 leads to the rating
        // prompt.
        prefs().edit().putInt("numRun", 1).commit();
        startApp();
        assertDialog(R.string.core_tool_message);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The button's effect is posted, so the looper is drained before looking for the started
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ToolbarNotificationService.class.getName(), s.getComponent().getClassName());
        assertEquals(1, prefs().getInt("rateMeTool", 0));
    }

    @Test
    public void listedRunAsksForRating() throws Exception {
        // With numRun stored as 2, start shows the rating prompt. Accepting opens the store page
        // for this package and sets rateMeNow to 1.
        prefs().edit().putInt("numRun", 2).commit();
        MainActivity home = startApp();
        assertDialog(R.string.core_rate_message);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=study.bible.comentary", shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals(1, prefs().getInt("rateMeNow", 0));
    }

    @Test
    public void asksForNotificationPermission() throws Exception {
        MainActivity home = startApp();
        // Only the first permission of the last request is checked.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void pendingDestinationOpensOnResume() throws Exception {
        // An ExtraData value stored before start is consumed on resume: the matching screen opens,
        // and the value is overwritten with an empty string rather than removed.
        prefs().edit().putString("ExtraData", "Favorites").commit();
        MainActivity home = startApp();
        nextStarted(home, FavoritesActivity.class);
        assertEquals("", prefs().getString("ExtraData", null));
    }

    @Test
    public void storedNightModeAndFontSizeApplied() throws Exception {
        // modType 2 is the night value, as nightToggleIsSavedAndRecreates stores it. fontSize 3
        // yields a fontScale of 1.3.
        prefs().edit().putInt("modType", 2).putInt("fontSize", 3).commit();
        // night mode as an earlier start applied it (a switch inside onCreate recreates endlessly here)
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", 2);
        MainActivity home = startApp();
        assertEquals(1.3f, home.getResources().getConfiguration().fontScale, 0.001);
        // In night mode, the night menu item is titled with the ytaughAlmig string.
        assertEquals(home.getString(R.string.ytaughAlmig), options(home).findItem(R.id.menu_night).getTitle().toString());
    }

    static Menu options(Activity a) {
        // A detached MenuBuilder is handed to the activity to inflate into, so item titles and
        // visibility can be read without a real menu host.
        Menu m = new MenuBuilder(a);
        a.onCreateOptionsMenu(m);
        return m;
    }

    @Test
    public void nightToggleIsSavedAndRecreates() throws Exception {
        MainActivity home = startApp();
        // Toggling from day stores modType 2. The recreation it triggers is posted, so it is seen
        // only after the looper is drained.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        assertEquals(2, prefs().getInt("modType", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isDestroyed());
    }

    public static Intent menu(Activity a, int id) {
        // getNextStartedActivity consumes one intent per call, so each menu call must be matched
        // by exactly one started activity; an item that starts nothing returns null.
        a.onOptionsItemSelected(new RoboMenuItem(id));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void menuOpensScreensAndLinks() throws Exception {
        MainActivity home = startApp();
        Menu m = options(home);
        assertTrue(m.findItem(R.id.menu_store).isVisible() && m.findItem(R.id.menu_video).isVisible());
        assertEquals(FavoritesActivity.class.getName(), menu(home, R.id.menu_fav).getComponent().getClassName());
        assertEquals(KilledSusten.class.getName(), menu(home, R.id.menu_notes).getComponent().getClassName());
        assertEquals(MarkedVersesActivity.class.getName(), menu(home, R.id.menu_high).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), menu(home, R.id.menu_settings).getComponent().getClassName());
        assertEquals(RemoveAdsActivity.class.getName(), menu(home, R.id.menu_ads).getComponent().getClassName());
        Intent r = menu(home, R.id.menu_random);
        assertEquals("Random", r.getStringExtra("twoundOtvhm"));
        // Read before choosing the daily item so the intent's extras can be compared with the
        // list: item 1 is the verse text and item 3 the book name.
        List<String> v = PrefsHelper.INSTANCE.getStringList(home, "dailyVerse");
        Intent d = menu(home, R.id.menu_daily);
        assertEquals(VerseActivity.class.getName(), d.getComponent().getClassName());
        assertEquals("Daily", d.getStringExtra("twoundOtvhm"));
        assertEquals(v.get(1), d.getStringExtra("v_text"));
        assertEquals(v.get(3), d.getStringExtra("b_name"));
        assertEquals("market://details?id=study.bible.comentary", menu(home, R.id.menu_rateus).getDataString());
        assertEquals(home.getString(R.string.lvalianTongue), menu(home, R.id.menu_more).getDataString());
        // Feedback and share start choosers; the actual send intent is the chooser's EXTRA_INTENT.
        Intent f = menu(home, R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.vretaiFoolis), f.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent s = menu(home, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(s.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=study.bible.comentary"));
        assertEquals(home.getString(R.string.core_section_str), menu(home, R.id.menu_store).getDataString());
        assertEquals(home.getString(R.string.core_section_vid), menu(home, R.id.menu_video).getDataString());
    }

    @Test
    public void dailyItemFallsBackToRandomWithoutADailyVerse() throws Exception {
        // Opened directly, so no dailyVerse is stored and the daily item opens a random verse
        // instead.
        MainActivity home = home("Main");
        Intent d = menu(home, R.id.menu_daily);
        assertEquals(VerseActivity.class.getName(), d.getComponent().getClassName());
        assertEquals("Random", d.getStringExtra("twoundOtvhm"));
    }
}
