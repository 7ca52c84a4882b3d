/*
 * Tests VerseActivity, the verse card, opened for a random or daily verse from home's menu or from
 * the reader. assertVerseFromData parses the card's reference and looks the text up again in
 * BibleDatabase, so the card is checked against the data rather than against itself. Other tests
 * share the card as a PNG as wide as its frame. They also open the verse in the reader with book,
 * chapter, verse and Daily taken from the stored dailyVerse list.
 */
package study.bible.comentary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import helpers.BibleDatabase;
import helpers.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import study.bible.comentary.AppTestSupport;
import study.bible.comentary.MainActivity;
import study.bible.comentary.R;
import study.bible.comentary.activity.ChapterActivity;

@RunWith(RobolectricTestRunner.class)
public class VerseCardTest {

    private static String text(VerseActivity card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** The card's text is the data's verse at the book, chapter and verse its reference names. */
    private static void assertVerseFromData(VerseActivity card) {
        // The greedy name group admits names containing spaces: "1 John 3:16" gives book "1 John",
        // chapter 3 and verse 16.
        Matcher ref = Pattern.compile("(.+) (\\d+):(\\d+)").matcher(text(card, R.id.verse_card_reference));
        assertTrue(text(card, R.id.verse_card_reference), ref.matches());
        BibleDatabase db = BibleDatabase.getInstance(card);
        int book = 0;
        // As this loop reads them, column 0 is the book number and column 1 the name; a later
        // match overwrites an earlier one.
        try (Cursor books = db.getBooks(0, 100)) {
            while (books.moveToNext()) {
                if (books.getString(1).equals(ref.group(1))) {
                    book = books.getInt(0);
                }
            }
        }
        String found = null;
        try (Cursor verses = db.getVerses(book, Integer.parseInt(ref.group(2)))) {
            // Scans the chapter's rows for the verse number rather than indexing, so verse numbers
            // need not match cursor positions.
            while (verses.moveToNext()) {
                if (verses.getInt(verses.getColumnIndexOrThrow("numero")) == Integer.parseInt(ref.group(3))) {
                    found = verses.getString(verses.getColumnIndexOrThrow("texto"));
                }
            }
        }
        assertNotNull(found);
        // The card must show exactly the stored text.
        assertEquals(found, text(card, R.id.verse_card_text));
    }

    private static VerseActivity openDaily(MainActivity home) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_daily));
        return AppTestSupport.follow(home, VerseActivity.class);
    }

    @Test
    public void randomCardShowsVerseFromData() {
        MainActivity home = AppTestSupport.startApp();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_random));
        VerseActivity card = AppTestSupport.follow(home, VerseActivity.class);
        // The title reflects where the card came from: random, daily and verse each have their own
        // string.
        assertEquals(card.getString(R.string.screens_title_random), card.getTitle().toString());
        assertVerseFromData(card);
    }

    @Test
    public void dailyCardShowsStoredDailyVerse() {
        MainActivity home = AppTestSupport.startApp();
        ArrayList<String> daily = PrefsHelper.INSTANCE.getVerseData(home, "dailyVerse");
        VerseActivity card = openDaily(home);
        assertEquals("Daily", card.getIntent().getStringExtra("twoundOtvhm"));
        assertEquals(card.getString(R.string.screens_title_daily), card.getTitle().toString());
        assertEquals(daily.get(1), text(card, R.id.verse_card_text));
        // The reference is the name, the chapter, a colon and the verse, which are list items 3, 5
        // and 4.
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4), text(card, R.id.verse_card_reference));
        assertVerseFromData(card);
    }

    @Test
    public void shareSendsCardAsPngImage() throws Exception {
        VerseActivity card = openDaily(AppTestSupport.startApp());
        // Sharing starts a chooser wrapping an ACTION_SEND of type image/png, with a content URI
        // as the stream.
        card.findViewById(R.id.verse_card_share).performClick();
        Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the header is decoded, giving the size without loading pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(card.getContentResolver().openInputStream(stream), null, size);
        // The image is rendered at the frame's pixel width.
        assertEquals(card.findViewById(R.id.verse_card_frame).getWidth(), size.outWidth);
    }

    @Test
    public void openChapterSendsTheVerse() {
        MainActivity home = AppTestSupport.startApp();
        ArrayList<String> daily = PrefsHelper.INSTANCE.getVerseData(home, "dailyVerse");
        VerseActivity card = openDaily(home);
        card.findViewById(R.id.verse_card_open).performClick();
        Intent open = AppTestSupport.nextStarted(card, ChapterActivity.class);
        // The intent carries every list position: item 2 is the book, 5 the chapter, 4 the verse,
        // 0 the chapter count and 3 the name. Daily is 1 because the card came from the daily
        // item.
        assertEquals(Integer.parseInt(daily.get(2)), open.getIntExtra("Book", 0));
        assertEquals(Integer.parseInt(daily.get(5)), open.getIntExtra("Chap", 0));
        assertEquals(Integer.parseInt(daily.get(4)), open.getIntExtra("Ver", 0));
        assertEquals(Integer.parseInt(daily.get(0)), open.getIntExtra("ChapQuant", 0));
        assertEquals(daily.get(3), open.getStringExtra("BookName"));
        assertEquals(1, open.getIntExtra("Daily", 0));
    }

    /** Origin "Verse" (the reader's image share of the daily verse) shows that verse and opens it as a plain verse. */
    @Test
    public void verseOriginShowsSentVerseAndOpensItNotAsDaily() throws Exception {
        MainActivity home = AppTestSupport.startApp();
        ArrayList<String> daily = PrefsHelper.INSTANCE.getVerseData(home, "dailyVerse");
        ChapterActivity reader = AppTestSupport.openFirstChapter(home);
        // The reader's daily item leads to a card titled with the verse string rather than the
        // daily one.
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_daily));
        VerseActivity card = AppTestSupport.follow(reader, VerseActivity.class);
        assertEquals(card.getString(R.string.screens_title_verse), card.getTitle().toString());
        assertEquals(daily.get(1), text(card, R.id.verse_card_text));
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4), text(card, R.id.verse_card_reference));
        card.findViewById(R.id.verse_card_open).performClick();
        Intent open = AppTestSupport.nextStarted(card, ChapterActivity.class);
        // A default of 1 means the check passes only if Daily is present and 0; the Verse origin
        // is passed on to the reader.
        assertEquals(0, open.getIntExtra("Daily", 1));
        assertEquals("Verse", open.getStringExtra("twoundOtvhm"));
    }
}
