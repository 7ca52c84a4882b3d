/*
 * Robolectric tests that drive ChapterActivity, the one-chapter reader, from its opening intent to
 * the stored results of each user action. Each test builds the screen with open, which waits until
 * the verse query has filled the list and laid out its rows. The test then acts through clicks,
 * touch events, context menu items, toolbar menu items and dialogs. It checks database columns,
 * shared preferences, the clipboard, started intents, toasts and snackbar text. The helpers read
 * the shared ctl and a fields, so open must run before any of them. started pops Robolectric's
 * queue of launched intents, so each call sees the next intent in launch order.
 */
package study.bible.comentary.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static study.bible.comentary.AppTestSupport.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.loader.app.LoaderManager;
import androidx.preference.PreferenceManager;

import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import adapter.VerseAdapter;
import helpers.BibleDatabase;
import helpers.PrefsHelper;
import study.bible.comentary.AppState;
import study.bible.comentary.MainActivity;
import study.bible.comentary.R;
import study.bible.comentary.activities.ChaptersActivity;
import study.bible.comentary.activities.RemoveAdsActivity;
import study.bible.comentary.activities.VerseActivity;
import study.bible.comentary.components.SettingsActivity;
import study.bible.comentary.mistrewejvo.KilledSusten;
import study.bible.comentary.mistrewejvo.MarkedVersesActivity;
import study.bible.comentary.ui.FavoritesActivity;
import util.ClickableMovementMethod;

@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {

    /**
     * Set by open and replaced by each later open; the view helpers read a, so they fail with a
     * null activity before the first open.
     */
    ActivityController<ChapterActivity> ctl;
    ChapterActivity a;

    @Before
    public void reset() {
        // The counter is static and outlives each test instance, so resetting it here makes every
        // test count back presses from zero.
        AppState.backPressCount = 0;
    }

    /** The intent the chapter grid sends for a chapter. */
    static Intent chap(int book, int chap, int quant, String name) {
        // Each putExtra replaces an earlier value under the same key, so callers override the
        // "Chap" value of the twoundOtvhm extra by putting that key again, as the daily and
        // remember tests do.
        return new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class).putExtra("Book", book)
                .putExtra("Chap", chap).putExtra("ChapQuant", quant).putExtra("BookName", name).putExtra("twoundOtvhm", "Chap");
    }

    ChapterActivity open(Intent i) throws Exception {
        startApp();
        // The verses arrive before the first frame, as the quick local query does on a device.
        ctl = Robolectric.buildActivity(ChapterActivity.class, i).create().start().postCreate(null).resume();
        a = ctl.get();
        // The adapter gets rows while the screen is still off-window; visible() then attaches it
        // so the list can lay out child views, which the second wait covers.
        idleUntil(() -> list().getCount() > 0);
        ctl.visible();
        idleUntil(() -> list().getChildCount() > 0);
        while (started() != null) ;
        return a;
    }

    ChapterActivity genesis() throws Exception {
        return open(chap(1, 1, 50, "Genesis"));
    }

    ListView list() {
        return a.findViewById(android.R.id.list);
    }

    View view(int pos) {
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible one. For example, position 19 with row 15 at the top gives child 4. The
        // result is null for a row off screen.
        return list().getChildAt(pos - list().getFirstVisiblePosition());
    }

    View made(int pos) {
        // A null convert view makes the adapter build and bind a fresh row, so this works for rows
        // that are scrolled off screen. Binding also runs any binding side effects, which the mark
        // test relies on.
        return list().getAdapter().getView(pos, null, list());
    }

    VerseAdapter.ViewHolder row(int pos) {
        return (VerseAdapter.ViewHolder) made(pos).getTag();
    }

    int bg(View v) {
        // Throws ClassCastException if the row background is anything other than a plain colour
        // drawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    static Cursor verse(int id) {
        Cursor c = BibleDatabase.getInstance(RuntimeEnvironment.getApplication()).getVerses(1, 1);
        // Assumes the cursor lists Genesis 1 in verse order, so verse n sits at position n - 1;
        // the caller must close the returned cursor.
        c.moveToPosition(id - 1);
        return c;
    }

    static String col(int id, String name) {
        try (Cursor c = verse(id)) {
            return c.getString(c.getColumnIndexOrThrow(name));
        }
    }

    /** Text of the last notice (snackbar) shown on the screen, waiting as the list screens' notice does. */
    String notice() {
        // Advances the main looper 400 ms of simulated time so a notice posted with a delay is on
        // screen before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return find(a.getWindow().getDecorView());
    }

    static String find(View v) {
        String s = v.getId() == com.google.android.material.R.id.snackbar_text ? ((TextView) v).getText().toString() : null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = find(((ViewGroup) v).getChildAt(i));
                // A later match in the depth-first walk replaces an earlier one, so the last
                // snackbar text found wins; null means no snackbar is showing.
                if (t != null) s = t;
            }
        return s;
    }

    /** Long-presses the row and picks the item of its context menu. */
    void ctx(int pos, int itemId) {
        // In Robolectric the context menu appears as an AlertDialog whose list holds the menu
        // items, which pick reads.
        assertTrue(list().showContextMenuForChild(view(pos)));
        pick(itemId);
    }

    /** Picks the item of the context menu shown. */
    void pick(int itemId) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // A null view is enough for the item click; the following idle runs work the
                // handler posted.
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        fail("no item " + itemId);
    }

    String clip() {
        // getPrimaryClip is null while nothing has been copied, so this throws if the action under
        // test wrote no clip.
        return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    Intent started() {
        // Each call removes the intent it returns, so two calls in a row give two different
        // launches; null means the queue is empty.
        return shadowOf(a).getNextStartedActivity();
    }

    static boolean touch(View v, float x, float y) {
        boolean down = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up arrive 10 ms apart at one point, a tap. The result is true only when the
        // view handled both events.
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0)) && down;
    }

    /** Waits for the verse query the screen restarted, and for the notice posted after it. */
    void reload() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Done when the restarted loader has finished and the list has laid out rows again.
        idleUntil(() -> !LoaderManager.getInstance(a).hasRunningLoaders() && list().getChildCount() > 0);
    }

    @Test
    public void genesisOneFromTheAppStart() throws Exception {
        // Goes through the app's start path instead of a hand-made intent, then waits for all 31
        // verses of Genesis 1.
        a = openFirstChapter(startApp());
        idleUntil(() -> list().getCount() == 31);
        assertEquals(31, list().getCount());
        VerseAdapter.ViewHolder first = row(0);
        assertEquals("1", first.number.getText().toString());
        assertTrue(first.verse.getText().toString().startsWith("In the beginning God"));
        assertEquals(View.VISIBLE, first.heading.getVisibility());
        assertEquals("The Creation", first.heading.getText().toString());
        assertEquals(View.VISIBLE, first.comment.getVisibility());
        assertTrue(first.comment.getText().toString().startsWith("In the beginning: God"));
        // The commentary text carries URL spans, and the first of them links the creation
        // narrative.
        URLSpan[] links = ((Spanned) first.comment.getText()).getSpans(0, first.comment.length(), URLSpan.class);
        assertEquals("https://en.wikipedia.org/wiki/Genesis_creation_narrative", links[0].getURL());
        assertSame(ClickableMovementMethod.getInstance(), first.comment.getMovementMethod());
        // A touch on plain commentary text is left to the row and the list.
        TextView com = ((VerseAdapter.ViewHolder) view(0).getTag()).comment;
        assertFalse(touch(com, com.getTotalPaddingLeft() + 1, com.getTotalPaddingTop() + 2));
        // Verse 2 has no heading and no commentary, so both views collapse.
        assertEquals(View.GONE, row(1).heading.getVisibility());
        assertEquals(View.GONE, row(1).comment.getVisibility());
        assertEquals("31", row(30).number.getText().toString());
        // The stored list starts with values taken from the opening intent, such as the chapter
        // count 50 and the book name.
        assertEquals("[50, , 1, Genesis, 0, 1]", PrefsHelper.INSTANCE.getStringList(a, "rememberVerse").subList(0, 6).toString());
        assertEquals("Genesis 1", ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.hbrethrCompa)).getText().toString());
    }

    @Test
    public void targetVerseIsHighlightedAndScrolledTo() throws Exception {
        // Verse 20 of the intent is adapter position 19.
        open(chap(1, 1, 50, "Genesis").putExtra("Ver", 20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Position 19 must be on screen and the first visible row past 0, which proves the list
        // scrolled rather than showing the verse from the top.
        assertTrue(list().getFirstVisiblePosition() + "-" + list().getLastVisiblePosition(), list().getFirstVisiblePosition() <= 19 && list().getLastVisiblePosition() >= 19 && list().getFirstVisiblePosition() > 0);
        assertEquals(a.getResources().getColor(R.color.efxgaePrayin), bg(made(19)));
        // The neighbouring row keeps the plain row colour, so only the target verse is
        // highlighted.
        assertEquals(a.getResources().getColor(R.color.emcjgnMxehi), bg(made(18)));
    }

    @Test
    public void dailyVerseIsHighlightedAndItsNotificationCleared() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 3010 first so that opening from the daily extra can be seen to cancel
        // it.
        nm.notify(3010, new NotificationCompat.Builder(app, "daily").setContentTitle("Daily").build());
        open(chap(1, 1, 50, "Genesis").putExtra("Ver", 3).putExtra("Daily", 1).putExtra("twoundOtvhm", "Daily"));
        assertNull(shadowOf(nm).getNotification(3010));
        assertEquals(a.getResources().getColor(R.color.dtramplSimons), bg(made(2)));
        assertEquals(a.getResources().getColor(R.color.emcjgnMxehi), bg(made(1)));
        // Opening the chapter also stores book 1 as the last book.
        assertEquals(1, a.getSharedPreferences("BiblePreferences", 0).getInt("lastBook", 0));
    }

    @Test
    public void togglesAreSavedAndNotesRefusedWithoutNotes() throws Exception {
        genesis();
        a.findViewById(R.id.comments).performClick();
        a.findViewById(R.id.numbers).performClick();
        // Each toggle restarts the verse query, so the rows are read only after it has finished.
        reload();
        assertEquals(View.GONE, row(0).comment.getVisibility());
        // Numbers become INVISIBLE, not GONE, while comments collapse to GONE.
        assertEquals(View.INVISIBLE, row(0).number.getVisibility());
        a.findViewById(R.id.notes).performClick();
        // With no note stored, the notes toggle only shows this notice and leaves showNotes
        // unwritten, as the check below confirms.
        assertEquals(a.getString(R.string.rtahpenBette), notice());
        android.content.SharedPreferences p = a.getSharedPreferences("BiblePreferences", 0);
        assertFalse(p.getBoolean("showComments", true));
        assertFalse(p.getBoolean("showNumbers", true));
        assertFalse(p.contains("showNotes"));
        BibleDatabase.getInstance(a).saveNote(2, "Light first");
        // Once verse 2 has a note, the note menu item does write the preference, here turning it
        // off.
        shadowOf(a).clickMenuItem(R.id.note);
        assertFalse(p.getBoolean("showNotes", true));
        shadowOf(a).clickMenuItem(R.id.comen);
        assertTrue(p.getBoolean("showComments", false));
        reload();
        assertEquals(View.VISIBLE, row(0).comment.getVisibility());
        // With showNotes off, verse 2's saved note stays hidden.
        assertEquals(View.GONE, row(1).note.getVisibility());
    }

    @Test
    public void tapMarksWithAColourAndTapAgainUnmarks() throws Exception {
        genesis();
        // Tapping an unmarked row opens a colour sheet; the id argument 1 is the row id of verse
        // 1.
        list().performItemClick(view(0), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.yellow).performClick();
        // The yellow button stores 6 in the mark column and closes with a notice.
        assertEquals("6", col(1, "mark"));
        assertEquals(a.getString(R.string.syjsbwNjuio), notice());
        reload();
        assertEquals(a.getResources().getColor(R.color.qjoabBetwe), bg(view(0)));
        // Tapping a marked row clears the mark at once, with no sheet.
        list().performItemClick(view(0), 0, 1);
        assertEquals("0", col(1, "mark"));
        assertEquals(a.getString(R.string.wwrathReprov), notice());
        // The context menu's mark item opens the same sheet for verse 2, and green stores 9.
        ctx(1, R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        assertEquals("9", col(2, "mark"));
        reload();
        // A row bound while the menu is open, as a scroll does, leaves the pressed row's mark in force.
        assertTrue(list().showContextMenuForChild(view(1)));
        // Binding position 5 stands in for a scroll while the menu for verse 2 is open; picking
        // mark must still clear verse 2's existing mark.
        made(5);
        pick(R.id.mark);
        assertEquals("0", col(2, "mark"));
    }

    @Test
    public void colourSheetButtons() throws Exception {
        genesis();
        int[] buttons = {R.id.awithstGij, R.id.iopenlRose, R.id.uroarethZurish, R.id.mrtjpnQpau, R.id.tpjsfaAecwv, R.id.jmidnigStiffne};
        // Each button closes the sheet, so the loop taps the third row again for every button.
        for (int b : buttons) {
            list().performItemClick(view(2), 2, 3);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(b).performClick();
            assertFalse(sheet.isShowing());
            reload();
        }
        // The six actions together favourite verse 3, copy its text, start two screens, open a
        // note editor and leave the mark at 0.
        assertTrue(BibleDatabase.getInstance(a).isFavorite("3"));
        assertEquals("And God said, Let there be light: and there was light.", clip());
        // Intents come out in launch order, so this call gets the screen carrying v_number 3 and
        // the next call gets the chooser.
        assertEquals(3, started().getIntExtra("v_number", 0));
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.reader_note_text));
        assertEquals("0", col(3, "mark"));
    }

    @Test
    public void contextMenuActions() throws Exception {
        genesis();
        // Favouriting verse 1 here, and again at the end of the test, shows the item toggles.
        ctx(0, R.id.fav);
        assertTrue(BibleDatabase.getInstance(a).isFavorite("1"));
        assertEquals(a.getString(R.string.qfearedDamsel), notice());
        ctx(0, R.id.face);
        // sent, from the test support, reads the text an intent carries; the quote adds the
        // reference and a store link with the app id.
        String quote = sent(started());
        assertTrue(quote.startsWith("\"In the beginning God created the heaven and the earth.\" Genesis 1:1\n"));
        assertTrue(quote.contains("id=study.bible.comentary"));
        ctx(0, R.id.share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = sent(chooser);
        assertTrue(text.startsWith("In the beginning God created the heaven and the earth.\nGenesis 1:1"));
        ctx(0, R.id.copy);
        // Copy puts on the clipboard the same text that share sent.
        assertEquals(text, clip());
        ctx(0, R.id.copycom);
        assertTrue(clip().startsWith("In the beginning: God is named"));
        // Share as image opens VerseActivity with the "Verse" value of twoundOtvhm and the verse
        // number.
        ctx(0, R.id.share_as_img);
        Intent card = started();
        assertEquals(VerseActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("Verse", card.getStringExtra("twoundOtvhm"));
        assertEquals(1, card.getIntExtra("v_number", 0));
        ctx(0, R.id.fav);
        assertFalse(BibleDatabase.getInstance(a).isFavorite("1"));
    }

    @Test
    public void listensToTheChapterAndStops() throws Exception {
        // The audio language is set before open, and the check after init expects the engine to be
        // switched to Spanish.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_audio_lang", "es").apply();
        genesis();
        a.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric's engine never initialises by itself, so the test fires the init callback to
        // make the reader queue its speech.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(new Locale("es"), shadowOf(tts).getCurrentLanguage());
        assertTrue(shadowOf(tts).getSpokenTextList().contains("Genesis 1"));
        assertTrue(shadowOf(tts).getSpokenTextList().contains("The Creation"));
        assertTrue(shadowOf(tts).getSpokenTextList().contains("In the beginning God created the heaven and the earth."));
        // Pausing and stopping the screen must stop the engine.
        ctl.pause().stop();
        assertTrue(shadowOf(tts).isStopped());
        ctl.restart().resume();
        // A speech error, reported on the engine's own thread, is told on the screen and drops
        // the engine; the next listen action builds a new one.
        Throwable[] thrown = new Throwable[1];
        TextToSpeech engine = tts;
        Thread callback = new Thread(() -> shadowOf(engine).getUtteranceProgressListener().onError("Chapter"));
        // An exception escaping the callback thread is caught here, so a null result proves the
        // error handler did not throw off the main thread.
        callback.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        callback.start();
        callback.join();
        assertNull(thrown[0]);
        // The toast is posted to the main looper and appears only after it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getResources().getStringArray(R.array.egarmePierced)[0], ShadowToast.getTextOfLatestToast());
        // Listening from the context menu of verse 2 builds a new engine that speaks the chapter
        // and verse reference.
        ctx(1, R.id.listen);
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(shadowOf(tts).getSpokenTextList().contains("Genesis 1 2"));
    }

    /** Listening again goes on at the verse after the last one the engine finished, whatever pauses it finished between. */
    @Test
    public void listeningAgainGoesOnAtTheNextVerse() throws Exception {
        genesis();
        View sound = a.findViewById(R.id.sound);
        sound.performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        UtteranceProgressListener engine = shadowOf(tts).getUtteranceProgressListener();
        // The title, its pause and the first heading's pause, then ten verses, each with its pause.
        engine.onDone("Header");
        engine.onDone("Silence");
        engine.onDone("Silence");
        for (int verse = 1; verse <= 10; verse++) {
            engine.onDone("Chapter");
            engine.onDone("Silence");
        }
        // The count taken before the second listen marks where the new queue starts in the spoken
        // list.
        int spoken = shadowOf(tts).getSpokenTextList().size();
        // Robolectric's engine throws on the reader's closing speak(null, …), once the verses are queued.
        assertThrows(NullPointerException.class, sound::performClick);
        // Ten verses were finished, so the first text queued on the second listen is verse 11.
        assertEquals(col(11, "texto"), shadowOf(tts).getSpokenTextList().get(spoken));
    }

    /** A row view that the list hands back for a verse without commentary offers no commentary copy. */
    @Test
    public void recycledRowOffersNoCommentaryCopy() throws Exception {
        genesis();
        View row = view(0);
        // Handing verse 1's row back as the convert view for verse 2 must reuse the same view
        // object.
        assertSame(row, list().getAdapter().getView(1, row, list()));
        assertTrue(list().showContextMenuForChild(row));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Verse 2 has no commentary, so the reused row's menu must not offer the commentary copy
        // item.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            assertNotEquals(R.id.copycom, ((MenuItem) items.getAdapter().getItem(i)).getItemId());
    }

    @Test
    public void searchesWithinTheChapter() throws Exception {
        genesis();
        // The SearchView is the action view of a toolbar menu item; the true argument submits the
        // query.
        SearchView search = (SearchView) ((Toolbar) a.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.hrecoveConstr).getActionView();
        search.setQuery("firmament", true);
        idleUntil(() -> list().getCount() < 31);
        // Seven verses of Genesis 1 contain the word firmament.
        assertEquals(7, list().getCount());
    }

    @Test
    public void arrowsAndSwipesMoveAcrossBooks() throws Exception {
        genesis();
        a.findViewById(R.id.prev).performClick();
        // Genesis 1 is the first chapter of the Bible, so the previous arrow starts nothing.
        assertNull(started());
        a.findViewById(R.id.next).performClick();
        Intent next = started();
        assertEquals(2, next.getIntExtra("Chap", 0));
        // Moving to the next chapter stores it as the last chapter read in Genesis.
        assertEquals("2", a.getSharedPreferences("BiblePreferences", 0).getString("lastGenesis", null));
        // A swipe up hides the bar and a swipe down shows it; the horizontal swipe from right to
        // left opens the next chapter.
        swipe(300, 300, 300, 100);
        assertEquals(View.GONE, a.findViewById(R.id.nwzvmhQorjm).getVisibility());
        swipe(300, 100, 300, 300);
        assertEquals(View.VISIBLE, a.findViewById(R.id.nwzvmhQorjm).getVisibility());
        swipe(500, 200, 100, 200);
        assertEquals(2, started().getIntExtra("Chap", 0));
        // Malachi 4 is the last chapter of book 39, so next crosses into book 40 with its own
        // chapter count and name.
        open(chap(39, 4, 4, "Malachi"));
        a.findViewById(R.id.next).performClick();
        next = started();
        assertEquals(40, next.getIntExtra("Book", 0));
        assertEquals(1, next.getIntExtra("Chap", 0));
        assertEquals(28, next.getIntExtra("ChapQuant", 0));
        assertEquals("Matthew", next.getStringExtra("BookName"));
        open(next);
        // Opening that intent shows Matthew 1 with its 25 verses, and the previous arrow goes back
        // to Malachi 4.
        assertEquals(25, list().getCount());
        a.findViewById(R.id.prev).performClick();
        Intent prev = started();
        assertEquals(39, prev.getIntExtra("Book", 0));
        assertEquals(4, prev.getIntExtra("Chap", 0));
    }

    void swipe(float x1, float y1, float x2, float y2) {
        ListView l = list();
        l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // One move halfway along, at 20 ms, with the up at 40 ms, enough for the list to read a
        // direction.
        l.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void chapterPickerAndTextSize() throws Exception {
        genesis();
        ((View) a.getSupportActionBar().getCustomView().findViewById(R.id.hbrethrCompa)).performClick();
        // The title opens a chapter grid; the cell at index 2 opens chapter 3.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.reader_chapter_grid), 2);
        assertEquals(3, started().getIntExtra("Chap", 0));
        a.findViewById(R.id.text).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        Intent again = started();
        assertTrue(a.isFinishing());
        open(again);
        assertEquals(1.3f, a.getResources().getConfiguration().fontScale, 0.001);
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        genesis();
        // Each toolbar menu item is paired with the screen it must start.
        Object[][] items = {{R.id.init, MainActivity.class}, {R.id.favorites, FavoritesActivity.class},
                {R.id.notes, KilledSusten.class}, {R.id.highlighted, MarkedVersesActivity.class},
                {R.id.menu_daily, VerseActivity.class}, {R.id.menu_random, VerseActivity.class},
                {R.id.menu_ads, RemoveAdsActivity.class}, {R.id.menu_settings, SettingsActivity.class}};
        for (Object[] item : items) {
            assertTrue(shadowOf(a).clickMenuItem((Integer) item[0]));
            nextStarted(a, (Class) item[1]);
        }
        shadowOf(a).clickMenuItem(R.id.menu_night);
        // The night item stores modType 2.
        assertEquals(2, a.getSharedPreferences("BiblePreferences", 0).getInt("modType", 1));
    }

    @Test
    public void exitDialogAfterTenBackPresses() throws Exception {
        // With the "Remember" value of twoundOtvhm, the up arrow finishes the screen and opens the
        // book's chapter list.
        open(chap(1, 1, 50, "Genesis").putExtra("twoundOtvhm", "Remember"));
        a.onSupportNavigateUp();
        assertTrue(a.isFinishing());
        assertEquals(1, nextStarted(a, ChaptersActivity.class).getIntExtra("Book", 0));
        // Eight separate screens each finish on back without a dialog; the next back press, on the
        // screen opened below, shows the exit dialog instead.
        for (int i = 0; i < 8; i++) {
            ChapterActivity r = Robolectric.buildActivity(ChapterActivity.class, chap(1, 1, 50, "Genesis")).setup().get();
            r.onBackPressed();
            assertTrue(r.isFinishing());
        }
        genesis();
        Dialog before = ShadowDialog.getLatestDialog();
        a.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotSame(before, exit);
        assertTrue(exit.isShowing());
        assertFalse(a.isFinishing());
        exit.findViewById(R.id.more).performClick();
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        assertTrue(a.isFinishing());
        // Leaving from the exit dialog resets the shared counter to zero.
        assertEquals(0, AppState.backPressCount);
    }

    @Test
    public void noteEditorReplySavesAndReloads() throws Exception {
        genesis();
        ctx(0, R.id.note);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.reader_note_text)).setText("Read again");
        ((androidx.appcompat.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reply = started();
        assertEquals(1, reply.getIntExtra("twoundOtvhm", 0));
        // Delivering the reply as a new intent refreshes the rows and shows the saved-note notice.
        ctl.newIntent(reply);
        reload();
        assertEquals("Read again", row(0).note.getText().toString());
        assertEquals(View.VISIBLE, row(0).note.getVisibility());
        assertEquals(a.getString(R.string.blackedOfesv), notice());
        // The context item id 7777 copies the note text.
        ctx(0, 7777);
        assertEquals("Read again", clip());
        ctx(0, R.id.note);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ctl.newIntent(started());
        reload();
        assertEquals(View.GONE, row(0).note.getVisibility());
        assertEquals(a.getString(R.string.mhandPerish), notice());
    }

    @Test
    public void adAreaEndsAtTheWebBanner() throws Exception {
        genesis();
        WebView web = a.findViewById(R.id.nswornEarthqu);
        // The banner becomes visible only after a delay, so the test waits for it.
        idleUntil(() -> web.getVisibility() == View.VISIBLE);
        assertEquals("http://127.0.0.1:8089/a/study.bible.comentary.banner.html", shadowOf(web).getLastLoadedUrl());
        ViewGroup area = a.findViewById(R.id.wcallinCjgxe);
        assertEquals(View.VISIBLE, area.getVisibility());
        for (int i = 0; i < area.getChildCount(); i++)
            assertTrue(area.getChildAt(i) == web || area.getChildAt(i).getVisibility() == View.GONE);
        // The ad area holds exactly two children: the web banner and one other, which must be
        // GONE.
        assertEquals(2, area.getChildCount());
    }

    @Test
    public void rowShareIconHandsLinkAndQuoteToFacebookShare() throws Exception {
        genesis();
        // The row share icon of verse 3 opens a chooser with the quoted verse, its reference and a
        // store link carrying referrer parameters.
        row(2).shareIcon.performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("\"And God said, Let there be light: and there was light.\" Genesis 1:3\nhttps://play.google.com/store/apps/details?id=study.bible.comentary&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3Dstudy.bible.comentary",
                sent(chooser));
    }
}
