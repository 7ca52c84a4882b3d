/*
 * Tests ChaptersActivity for Genesis, reached either through the home grid or directly with the
 * Book, BookName, Daily and twoundOtvhm intent that build() assembles. The tests cover the
 * 50-chapter grid, restoring and saving the last chapter under lastGenesis, opening the reader,
 * reading aloud with text-to-speech, run-count dialogs and the pinned shortcut, and the options
 * menu. Preferences are seeded before the screen is built so its start-up reads them. Helpers and
 * the after-test reset of AppCompat's night state come from HomeTest.
 */
package study.bible.comentary.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static study.bible.comentary.AppTestSupport.*;
import static study.bible.comentary.HomeTest.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import study.bible.comentary.HomeTest;
import study.bible.comentary.MainActivity;
import study.bible.comentary.R;
import study.bible.comentary.activity.ChapterActivity;
import study.bible.comentary.ui.FavoritesActivity;

@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {

    static ActivityController<ChaptersActivity> build(int daily) {
        // Daily decides what a chapter tap does to this screen: with 1 it finishes after opening
        // the reader, with 0 it stays.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChaptersActivity.class)
                .putExtra("Book", 1).putExtra("BookName", "Genesis").putExtra("Daily", daily).putExtra("twoundOtvhm", "Main");
        return Robolectric.buildActivity(ChaptersActivity.class, i);
    }

    static ActivityController<ChaptersActivity> open(int daily) {
        // setup() runs the whole lifecycle up to visible; savedChapterIsHighlightedAndShown drives
        // the steps by hand instead.
        return build(daily).setup();
    }

    static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    @After
    public void dayMode() {
        // The same static reset as HomeTest, needed because menuOpensScreens toggles night mode.
        new HomeTest().dayMode();
    }

    @Test
    public void bookTapListsItsChapters() throws Exception {
        MainActivity home = startApp();
        GridView g = grid(home, R.id.yweighedQtwa, 66);
        // The item id passed with the click is the 1-based book number.
        g.performItemClick(g.getAdapter().getView(0, null, g), 0, 1);
        ChaptersActivity c = follow(home, ChaptersActivity.class);
        GridView chaps = grid(c, R.id.chapters_grid, 50);
        assertEquals("Genesis", ((TextView) c.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString());
        // Chapter numbers are 1-based, so position 49 shows 50.
        assertEquals("50", ((TextView) chaps.getAdapter().getView(49, null, chaps).findViewById(R.id.chapter_number)).getText().toString());
    }

    @Test
    public void savedChapterIsHighlightedAndShown() throws Exception {
        // The saved chapter is a string under a key naming the book. The stored 50 should come
        // back as checked position 49 and be scrolled into view.
        prefs().edit().putString("lastGenesis", "50").commit();
        // The chapters load on a background thread; the grid is shown only once they are in, as
        // the scroll posted in onCreate expects, so a slow load can't decide the result.
        ActivityController<ChaptersActivity> ctl = build(0).create().start();
        GridView chaps = grid(ctl.get(), R.id.chapters_grid, 50);
        // The lifecycle continues past start only once all 50 rows are in.
        ctl.postCreate(null).resume().visible();
        // One second of virtual time lets the posted scroll run before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(49, chaps.getCheckedItemPosition());
        assertEquals(49, chaps.getLastVisiblePosition());
    }

    @Test
    public void chapterTapSavesItAndOpensTheReader() throws Exception {
        ChaptersActivity c = open(0).get();
        GridView chaps = grid(c, R.id.chapters_grid, 50);
        // Tapping position 4 opens chapter 5 of 50, and "5" is saved as Genesis's last chapter.
        chaps.performItemClick(chaps.getAdapter().getView(4, null, chaps), 4, 5);
        Intent i = nextStarted(c, ChapterActivity.class);
        assertEquals(1, i.getIntExtra("Book", 0));
        assertEquals(5, i.getIntExtra("Chap", 0));
        assertEquals(50, i.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", i.getStringExtra("BookName"));
        assertEquals("5", prefs().getString("lastGenesis", null));
        assertFalse(c.isFinishing());
        c = open(1).get();
        chaps = grid(c, R.id.chapters_grid, 50);
        chaps.performItemClick(chaps.getAdapter().getView(0, null, chaps), 0, 1);
        // With Daily 1, the same tap also finishes the chapters screen.
        assertTrue(c.isFinishing());
    }

    @Test
    public void titleTapReadsTheBookUntilTheScreenStops() throws Exception {
        ActivityController<ChaptersActivity> ctl = open(0);
        ((TextView) ctl.get().getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title)).performClick();
        // The title tap creates a TextToSpeech. Firing its init callback with SUCCESS lets speech
        // start: first the heading "Genesis 1", then the chapter text. Finishing the utterance End
        // moves on to chapter 2.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("Genesis 1", spoken.get(0));
        assertTrue(spoken.get(1).startsWith("In the beginning"));
        shadowOf(tts).getUtteranceProgressListener().onDone("End");
        assertTrue(shadowOf(tts).getSpokenTextList().contains("Genesis 2"));
        // Pausing and stopping the screen shuts the engine down.
        ctl.pause().stop();
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void runCountOffersRatingOrTheShortcut() throws Exception {
        // numRun 2 shows a dialog on this screen. numRun 3 shows none, but pins one shortcut and
        // sets ShorcutInstalled to 1.
        prefs().edit().putInt("numRun", 2).commit();
        open(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Cleared so the null check below sees only dialogs from the second open.
        ShadowDialog.reset();
        prefs().edit().putInt("numRun", 3).commit();
        open(0);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, prefs().getInt("ShorcutInstalled", 0));
        assertEquals(1, RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
    }

    @Test
    public void menuOpensScreens() throws Exception {
        // Started through home first so a dailyVerse list exists for the daily item to carry.
        startApp();
        List<String> v = helpers.PrefsHelper.INSTANCE.getStringList(RuntimeEnvironment.getApplication(), "dailyVerse");
        ChaptersActivity c = open(0).get();
        assertEquals(MainActivity.class.getName(), cls(menu(c, R.id.menu_home)));
        assertEquals(FavoritesActivity.class.getName(), cls(menu(c, R.id.menu_fav)));
        assertEquals(RemoveAdsActivity.class.getName(), cls(menu(c, R.id.menu_ads)));
        assertEquals("Random", menu(c, R.id.menu_random).getStringExtra("twoundOtvhm"));
        Intent d = menu(c, R.id.menu_daily);
        assertEquals(VerseActivity.class.getName(), cls(d));
        assertEquals(v.get(1), d.getStringExtra("v_text"));
        // b_id and c_number carry the book and chapter, from list items 2 and 5.
        assertEquals(Integer.parseInt(v.get(2)), d.getIntExtra("b_id", 0));
        assertEquals(Integer.parseInt(v.get(5)), d.getIntExtra("c_number", 0));
        // The up button finishes the screen rather than starting one, so the returned intent is
        // not checked.
        menu(c, android.R.id.home);
        assertTrue(c.isFinishing());
        menu(c, R.id.menu_night);
        assertEquals(2, prefs().getInt("modType", 0));
    }
}
