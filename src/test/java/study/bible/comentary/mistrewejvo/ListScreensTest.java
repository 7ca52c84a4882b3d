/*
 * Robolectric tests of the notes (KilledSusten), favourites and marked-verses screens against the
 * app's database. Tests write Genesis 2:3 and 2:4 through BibleDatabase, build a screen directly
 * or from home's menu, and wait with list until the ListView holds its header plus the expected
 * rows. shown, bg, titles and notice then read a row's visible texts, its background colour, its
 * context-menu titles and the last snackbar. Row actions go through choose, which opens the row's
 * more menu and clicks the item with a given id; mark and db calls then read the stored result.
 * Lists reload through a background loader, so colour and menu checks after a change call reloaded
 * first.
 */
package study.bible.comentary.mistrewejvo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static study.bible.comentary.AppTestSupport.idleUntil;
import static study.bible.comentary.AppTestSupport.nextStarted;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.google.android.material.snackbar.SnackbarContentLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import helpers.BibleDatabase;
import study.bible.comentary.AppTestSupport;
import study.bible.comentary.MainActivity;
import study.bible.comentary.R;
import study.bible.comentary.activities.RemoveAdsActivity;
import study.bible.comentary.activities.VerseActivity;
import study.bible.comentary.activity.ChapterActivity;
import study.bible.comentary.components.SettingsActivity;
import study.bible.comentary.ui.FavoritesActivity;

/** The notes, favourites and marked-verses lists, their rows and row actions. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * Used for strings, colours and the clipboard.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BibleDatabase db;

    @Before
    public void openDatabase() {
        // Obtained through getInstance, so writes made here go through the database the screens
        // read.
        db = BibleDatabase.getInstance(app);
    }

    /** Genesis 2:3 (row 34, has commentary): favourite, marked pink (3), noted; Genesis 2:4 (35): favourite. */
    private void setVerses() {
        // Verse ids are strings for toggleFavorite and setMark but an int for saveNote;
        // toggleFavorite flips the state, so one call of setVerses per test is expected.
        db.toggleFavorite("34");
        db.toggleFavorite("35");
        db.setMark("34", 3);
        db.saveNote(34, "Keep the day");
    }

    private long mark(int id) {
        // Reads the mark column directly, bypassing the screens; an unmarked verse reads 0 in
        // these tests.
        return DatabaseUtils.longForQuery(db.getReadableDatabase(), "SELECT mark FROM versiculos WHERE _id = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Data is written before home starts, so the screen opened from the menu finds it when it
     * loads.
     */
    private <T extends Activity> T fromHome(int item, Class<T> screen) {
        setVerses();
        MainActivity home = AppTestSupport.startApp();
        shadowOf(home).clickMenuItem(item);
        return AppTestSupport.follow(home, screen);
    }

    private <T extends Activity> T open(Class<T> screen) {
        setVerses();
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Depth first, parent before children, appending into out: shown relies on this for reading
     * order, and list and notice keep the last match.
     */
    private static List<View> views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** The list once it shows the header and n rows. */
    private static ListView list(Activity a, int n) throws Exception {
        ListView l = null;
        // With several ListViews, the last one in traversal order is taken.
        for (View v : views(a.getWindow().getDecorView(), new ArrayList<>())) if (v instanceof ListView) l = (ListView) v;
        // Copied into an effectively final local so the lambda below can use it.
        ListView list = l;
        // An empty list is hidden, header and all, so only the header is left in it.
        idleUntil(() -> list.getAdapter().getCount() == n + 1 && (n == 0 || list.getChildCount() == n + 1));
        // For n = 2 the wait needs 3 adapter items and 3 child views, so the header and both rows
        // are laid out before any getChildAt call.
        assertEquals(n + 1, list.getAdapter().getCount());
        return list;
    }

    /**
     * Waits for the list's reload after a row action: the row's colour changes at once, but its
     * menu reads the mark from the reloaded cursor, which comes from a background thread.
     */
    private static void reloaded(FragmentActivity screen) throws Exception {
        idleUntil(() -> !LoaderManager.getInstance(screen).hasRunningLoaders());
    }

    /** The texts a row shows, in reading order. */
    private static String shown(View row) {
        StringBuilder s = new StringBuilder();
        for (View v : views(row, new ArrayList<>())) {
            // Only visible TextViews count, each followed by '|', so a hidden commentary or note
            // line leaves no trace: a plain row reads "Genesis|2|4:|...|".
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) s.append(((TextView) v).getText()).append('|');
        }
        return s.toString();
    }

    private static int bg(View row) {
        // Rows are expected to carry a plain ColorDrawable; its int colour is compared with
        // resolved colour resources.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /** The last notice (snackbar) on the screen. */
    private static String notice(Activity a) {
        // Advances the main looper 400 ms so the notice posted by the last action is attached
        // before the window is searched.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        String text = null;
        for (View v : views(a.getWindow().getDecorView(), new ArrayList<>())) {
            // The last snackbar found wins; null means none is shown, which
            // emptyListsShowTheirNotice polls against.
            if (v instanceof SnackbarContentLayout) text = ((SnackbarContentLayout) v).getMessageView().getText().toString();
        }
        return text;
    }

    /** Opens the row's context menu with its more icon: the items shown. */
    private static ListView menu(View row) {
        row.findViewById(R.id.verse_more).performClick();
        // The row menu is a framework AlertDialog whose list items are the MenuItem objects
        // themselves.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static String titles(View row) {
        ListView items = menu(row);
        StringBuilder s = new StringBuilder();
        for (int p = 0; p < items.getCount(); p++) s.append(((MenuItem) items.getItemAtPosition(p)).getTitle()).append('|');
        // Dismissed so that the next menu call finds its own dialog as the latest.
        ShadowDialog.getLatestDialog().dismiss();
        return s.toString();
    }

    private static void choose(View row, int id) {
        ListView items = menu(row);
        for (int p = 0; p < items.getCount(); p++) {
            if (((MenuItem) items.getItemAtPosition(p)).getItemId() == id) {
                // Only the first item with the id is clicked, chosen by its position in the list.
                items.performItemClick(null, p, 0);
                return;
            }
        }
        // Reached only when no shown item has the id, so a hidden item fails the test here.
        fail("no menu item " + id);
    }

    private String clip() {
        // Reads the first item of the primary clip as text; repeated calls read the same clip
        // until another copy replaces it.
        return ((ClipboardManager) app.getSystemService(ClipboardManager.class)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Header, then Genesis 2:3 with its text, commentary, note or cross reference and mark colour; a tap opens it in the reader. */
    private void checkList(Activity screen, int rows, int header, String origin, String line) throws Exception {
        ListView l = list(screen, rows);
        // Child 0 is the header, child 1 the first verse row.
        assertEquals(app.getString(header), ((TextView) l.getChildAt(0)).getText().toString());
        View row = l.getChildAt(1);
        String s = shown(row);
        assertTrue(s, s.startsWith("Genesis|2|3:|And God blessed the seventh day, and sanctified it"));
        assertTrue(s, s.contains("|God blessed and sanctified the seventh day: the first mention"));
        assertTrue(s, s.contains(line));
        // Genesis 2:3 carries mark 3 from setVerses, so its background must be
        // R.color.swhitheSeasons rather than the unmarked colour.
        assertEquals(app.getColor(R.color.swhitheSeasons), bg(row));
        row.performClick();
        Intent verse = nextStarted(screen, ChapterActivity.class);
        // Book, chapter, verse and origin are joined so one assertion reports all four, e.g. "1 2
        // 3 Note" for the notes screen.
        assertEquals("1 2 3 " + origin, verse.getIntExtra("Book", 0) + " " + verse.getIntExtra("Chap", 0) + " "
                + verse.getIntExtra("Ver", 0) + " " + verse.getStringExtra("twoundOtvhm"));
    }

    @Test
    public void notesFromHomeListNotedVerseAndOpenIt() throws Exception {
        KilledSusten notes = fromHome(R.id.menu_notes, KilledSusten.class);
        checkList(notes, 1, R.string.qpublicaAngel, "Note", "Keep the day");
        // In the notes list the row also shows "Exodus 20:11" as its own quoted line.
        assertTrue(shown(list(notes, 1).getChildAt(1)).contains("|\"Exodus 20:11\"|"));
    }

    @Test
    public void favoritesFromHomeListFavoritesAndOpenThem() throws Exception {
        FavoritesActivity favorites = fromHome(R.id.menu_fav, FavoritesActivity.class);
        // In favourites the same reference appears unquoted.
        checkList(favorites, 2, R.string.lnatioProvid, "Fav", "|Exodus 20:11|");
        assertTrue(shown(list(favorites, 2).getChildAt(2)).startsWith("Genesis|2|4:|These are the generations"));
    }

    @Test
    public void markedFromHomeListMarkedVerseAndOpenIt() throws Exception {
        checkList(fromHome(R.id.menu_high, MarkedVersesActivity.class), 1, R.string.marked_verses_title, "Mark", "Keep the day");
    }

    @Test
    public void emptyListsShowTheirNotice() throws Exception {
        Class<?>[] screens = {KilledSusten.class, FavoritesActivity.class, MarkedVersesActivity.class};
        // Parallel to screens: screen i must show text i. No verses are written, so every list is
        // empty.
        int[] texts = {R.string.rtahpenBette, R.string.ocomestEarnes, R.string.no_marked_verses};
        for (int i = 0; i < 3; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            // The notice may appear only after the empty load finishes, so it is polled for.
            idleUntil(() -> notice(screen) != null);
            assertEquals(app.getString(texts[i]), notice(screen));
        }
    }

    @Test
    public void shareIconSharesToFacebook() throws Exception {
        FavoritesActivity favorites = open(FavoritesActivity.class);
        // Pressing the row's share icon starts an activity whose shared text AppTestSupport.sent
        // extracts.
        list(favorites, 2).getChildAt(1).findViewById(R.id.verse_share).performClick();
        String text = AppTestSupport.sent(shadowOf(favorites).getNextStartedActivity());
        assertTrue(text, text.startsWith("\"And God blessed the seventh day"));
        // The text ends with the verse reference and a store link whose percent-encoded referrer
        // carries utm_source app, utm_medium fb and the package name.
        assertTrue(text, text.endsWith("Genesis 2:3\nhttps://play.google.com/store/apps/details?id=study.bible.comentary"
                + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3Dstudy.bible.comentary"));
    }

    /** Commentary and note lines (flags on as shipped) show when the verse has them, with their menu items. */
    @Test
    public void rowLinesAndMenuFollowCommentaryAndNote() throws Exception {
        ListView l = list(open(FavoritesActivity.class), 2);
        // Genesis 2:3 has commentary, mark and note, so its menu adds Remove mark, Edit note, Copy
        // commentary and Copy note; Genesis 2:4 has none and offers Mark verse and Add note
        // instead.
        assertEquals("Remove from favorites|Remove mark|Edit note|Copy|Copy commentary|Share|Share on Facebook|Share as image|Copy note|",
                titles(l.getChildAt(1)));
        View plain = l.getChildAt(2);
        assertEquals("Genesis|2|4:|These are the generations of the heavens and of the earth when they were created, in the day that"
                + " the LORD God made the earth and the heavens,|", shown(plain));
        // An unmarked row takes R.color.emcjgnMxehi.
        assertEquals(app.getColor(R.color.emcjgnMxehi), bg(plain));
        assertEquals("Remove from favorites|Mark verse|Add note|Copy|Share|Share on Facebook|Share as image|", titles(plain));
    }

    @Test
    public void favoriteItemTogglesAndListReloads() throws Exception {
        FavoritesActivity favorites = open(FavoritesActivity.class);
        // Genesis 2:3 leaves favourites, so the list drops to one row and Genesis 2:4 moves up to
        // child 1.
        choose(list(favorites, 2).getChildAt(1), R.id.fav);
        assertFalse(db.isFavorite("34"));
        assertEquals("Removed from favorites", notice(favorites));
        assertTrue(shown(list(favorites, 1).getChildAt(1)).startsWith("Genesis|2|4:"));
    }

    @Test
    public void shareItemOpensChooser() throws Exception {
        MarkedVersesActivity marked = open(MarkedVersesActivity.class);
        // The chooser wraps an intent whose EXTRA_TEXT holds the verse text, then the reference on
        // its own line.
        choose(list(marked, 1).getChildAt(1), R.id.share);
        Intent chooser = shadowOf(marked).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("And God blessed the seventh day") && text.contains("\nGenesis 2:3\n"));
    }

    @Test
    public void copyItemsFillClipboard() throws Exception {
        KilledSusten notes = open(KilledSusten.class);
        View row = list(notes, 1).getChildAt(1);
        choose(row, R.id.copy);
        assertTrue(clip(), clip().startsWith("And God blessed the seventh day") && clip().contains("Genesis 2:3"));
        assertEquals("Copied to clipboard", notice(notes));
        choose(row, R.id.copycom);
        assertTrue(clip(), clip().startsWith("God blessed and sanctified the seventh day: the first mention"));
        // In the notes list, the item with id 7777 copies the quoted reference shown on the row.
        choose(row, 7777);
        assertEquals("\"Exodus 20:11\"", clip());
    }

    @Test
    public void markedCopyItemsCopyCommentaryAndNote() throws Exception {
        View row = list(open(MarkedVersesActivity.class), 1).getChildAt(1);
        choose(row, R.id.copycom);
        assertTrue(clip(), clip().startsWith("God blessed and sanctified the seventh day: the first mention"));
        // In the marked list the same id copies the note text.
        choose(row, 7777);
        assertEquals("Keep the day", clip());
    }

    /** The note editor saves, replies to the notes list through onNewIntent, which reloads and tells. */
    @Test
    public void noteItemEditsNoteAndListReloadsOnReply() throws Exception {
        setVerses();
        // The controller is kept so that the reply can be delivered through newIntent later.
        ActivityController<KilledSusten> c = Robolectric.buildActivity(KilledSusten.class).setup();
        KilledSusten notes = c.get();
        choose(list(notes, 1).getChildAt(1), R.id.note);
        // The note editor is an AndroidX AlertDialog, unlike the framework dialog of the row menu.
        androidx.appcompat.app.AlertDialog editor = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = editor.findViewById(R.id.reader_note_text);
        assertEquals("Keep the day", text.getText().toString());
        text.setText("Rest on it");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the save and the reply start posted by the positive button.
        shadowOf(getMainLooper()).idle();
        assertEquals("Rest on it", db.getNoteText(34));
        // The editor replies by starting the notes screen again, with twoundOtvhm set to 1.
        Intent reply = nextStarted(notes, KilledSusten.class);
        assertEquals(1, reply.getIntExtra("twoundOtvhm", 0));
        // A recorded start under Robolectric does not reach the running activity, so the reply is
        // handed over through onNewIntent.
        c.newIntent(reply);
        assertEquals("Note saved", notice(notes));
        // The reload runs in the background, so the row text is polled before the final check.
        idleUntil(() -> shown(notes.<ListView>findViewById(R.id.nconsumeEndure).getChildAt(1)).contains("|Rest on it|"));
        assertTrue(shown(list(notes, 1).getChildAt(1)).contains("|Rest on it|"));
    }

    /** Unmark a row, then mark it again from the colour sheet. */
    @Test
    public void markItemUnmarksThenSheetMarks() throws Exception {
        KilledSusten notes = open(KilledSusten.class);
        // On a marked row the mark item removes the mark at once.
        choose(list(notes, 1).getChildAt(1), R.id.mark);
        assertEquals(0, mark(34));
        assertEquals("Mark removed", notice(notes));
        // Without waiting, the row's menu would still read mark 3 from the old cursor and remove
        // the mark again instead of opening the colour sheet.
        reloaded(notes);
        assertEquals(app.getColor(R.color.emcjgnMxehi), bg(list(notes, 1).getChildAt(1)));
        // Now unmarked, the same item opens the colour sheet; green stores mark 9 and pink mark 3.
        choose(list(notes, 1).getChildAt(1), R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        assertEquals(9, mark(34));
        assertEquals("Verse marked", notice(notes));
    }

    @Test
    public void markedUnmarkRemovesRow() throws Exception {
        MarkedVersesActivity marked = open(MarkedVersesActivity.class);
        choose(list(marked, 1).getChildAt(1), R.id.mark);
        assertEquals(0, mark(34));
        // Removing the only mark leaves the header alone, and list waits until it does.
        list(marked, 0);
    }

    @Test
    public void shareAsImageOpensVerseCard() throws Exception {
        FavoritesActivity favorites = open(FavoritesActivity.class);
        choose(list(favorites, 2).getChildAt(1), R.id.share_as_img);
        Intent card = nextStarted(favorites, VerseActivity.class);
        // Origin, book id, chapter and verse are joined as "Verse 1 2 3" for one assertion.
        assertEquals("Verse 1 2 3", card.getStringExtra("twoundOtvhm") + " " + card.getIntExtra("b_id", 0) + " "
                + card.getIntExtra("c_number", 0) + " " + card.getIntExtra("v_number", 0));
    }

    /** A row view that the list hands back for a verse without a note line offers no copy of the line it showed before. */
    @Test
    public void recycledRowOffersNoCopyOfTheLineItShowedBefore() throws Exception {
        // A note on Genesis 2:4 and mark 2 on verse 36 give each list a second row: 35 in notes
        // and favourites, 36 in the marked list.
        setVerses();
        db.saveNote(35, "Later");
        db.setMark("36", 2);
        Class<?>[] screens = {KilledSusten.class, FavoritesActivity.class, MarkedVersesActivity.class};
        // Title of the copy item that Genesis 2:3 offers and the second row's verse does not.
        String copy = app.getString(R.string.uconceFsbch);
        for (Class<?> screen : screens) {
            ListView l = list(Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get(), 2);
            View row = l.getChildAt(1);
            assertTrue(titles(row).contains(copy));
            // Asking the adapter for position 2 with row as convertView must rebind that same
            // view, so its menu afterwards reflects the second row's verse.
            assertSame(row, l.getAdapter().getView(2, row, l));
            // The screen's class name is the message, so a failing list is named.
            assertFalse(screen.getName(), titles(row).contains(copy));
        }
    }

    /** Each list's options menu leads to the other screens and hides its own entry. */
    @Test
    public void optionsMenusOpenScreens() throws Exception {
        Class<?>[] screens = {KilledSusten.class, FavoritesActivity.class, MarkedVersesActivity.class};
        int[] own = {R.id.menu_notes, R.id.menu_fav, R.id.menu_high};
        // items and targets are parallel; each screen hides and skips its own entry, e.g.
        // FavoritesActivity hides menu_fav and checks the other five.
        int[] items = {R.id.menu_home, R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] targets = {MainActivity.class, FavoritesActivity.class, KilledSusten.class, MarkedVersesActivity.class,
                SettingsActivity.class, RemoveAdsActivity.class};
        for (int s = 0; s < 3; s++) {
            Activity screen = Robolectric.buildActivity(screens[s].asSubclass(Activity.class)).setup().get();
            // A RoboMenu lets the test build and read the options menu without a toolbar.
            Menu menu = new RoboMenu(screen);
            screen.onCreateOptionsMenu(menu);
            for (int i = 0; i < items.length; i++) {
                assertEquals(items[i] != own[s], menu.findItem(items[i]).isVisible());
                if (items[i] == own[s]) continue;
                // Each handled item must return true and start its target next.
                assertTrue(screen.onOptionsItemSelected(menu.findItem(items[i])));
                nextStarted(screen, targets[i].asSubclass(Activity.class));
            }
        }
    }

    /** A sheet colour stores its mark (pink is mark 3) and the row takes the button's colour; unmarked rows have none. */
    @Test
    public void sheetColourMarksTheRowInItsColour() throws Exception {
        FavoritesActivity favorites = open(FavoritesActivity.class);
        choose(list(favorites, 2).getChildAt(2), R.id.mark);
        ImageView button = ShadowDialog.getLatestDialog().findViewById(R.id.pink);
        // The pink button's colour is read before the click so the row can be compared with it.
        int colour = ((GradientDrawable) button.getDrawable()).getColor().getDefaultColor();
        button.performClick();
        assertEquals(3, mark(35));
        // Lets the notice and the reload start before waiting for the loader.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        reloaded(favorites);
        assertEquals(colour, bg(list(favorites, 2).getChildAt(2)));
        // The mark item on the now-marked row clears it back to 0.
        choose(list(favorites, 2).getChildAt(2), R.id.mark);
        assertEquals(0, mark(35));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        reloaded(favorites);
        assertEquals(app.getColor(R.color.emcjgnMxehi), bg(list(favorites, 2).getChildAt(2)));
    }
}
