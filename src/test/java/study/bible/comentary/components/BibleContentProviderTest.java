/*
 * Queries the Bible data through the app's content resolver with BibleContentProvider's URIs, in
 * the shapes the loaders use. column runs one query and collects one named column from every row,
 * closing the cursor. verseId finds a verse's row id through the reader's query. The first test
 * writes favourites, marks and notes through BibleDatabase and reads them back through the
 * provider, so it expects the three lists to be empty before it writes. The second checks the
 * chapter list and the verses on both sides of the boundary between the two testaments.
 */
package study.bible.comentary.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import helpers.BibleDatabase;

/** The Bible data as the loaders get it through the provider. */
@RunWith(RobolectricTestRunner.class)
public class BibleContentProviderTest {
    /**
     * The singleton holds the URI fields the tests query.
     */
    private final BibleContentProvider uris = BibleContentProvider.getInstance();

    /** One column of every row the provider returns for a loader's query (selection, sort order). */
    private static List<String> column(Uri uri, String select, String order, String name) {
        List<String> values = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, select, null, order)) {
            // A null cursor means the provider matched no query for the URI.
            assertNotNull("no cursor for " + uri, c);
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }

    private static BibleDatabase db() {
        return BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The row id of a verse, as the reader's cursor gives it. */
    private String verseId(int book, int chapter, int verse) {
        // The verse query takes the chapter as the selection and the book as the sort order. The
        // row for verse n is taken at position n - 1, which assumes the rows come back in verse
        // order.
        return column(uris.versUri, String.valueOf(chapter), String.valueOf(book), "_id").get(verse - 1);
    }

    @Test
    public void providerServesBooksVersesAndTheUsersLists() {
        // MainActivity's tabs: no selection, no order.
        List<String> oldBooks = column(uris.booksOldUri, null, null, "nombre");
        List<String> newBooks = column(uris.booksNewUri, null, null, "nombre");
        assertEquals(39, oldBooks.size());
        assertEquals("Genesis", oldBooks.get(0));
        assertEquals("Malachi", oldBooks.get(38));
        assertEquals(27, newBooks.size());
        assertEquals("Matthew", newBooks.get(0));
        assertEquals("Revelation", newBooks.get(26));
        assertEquals(66, column(uris.booksUri, null, null, "_id").size());

        // ChapterActivity: chapter as selection, book as sort order.
        List<String> genesis1 = column(uris.versUri, "1", "1", "texto");
        assertEquals(31, genesis1.size());
        assertEquals("In the beginning God created the heaven and the earth.", genesis1.get(0));
        assertEquals("1", column(uris.versUri, "1", "1", "numero").get(0));

        // The list screens: nothing stored yet.
        assertTrue(column(uris.favsUri, null, null, "_id").isEmpty());
        assertTrue(column(uris.highUri, null, null, "_id").isEmpty());
        assertTrue(column(uris.notsUri, null, null, "_id").isEmpty());

        // The row ids serve as keys for the database calls below, and the same ids come back from
        // the list URIs.
        String v1 = verseId(1, 1, 1);
        String v2 = verseId(1, 1, 2);
        String v3 = verseId(43, 3, 16);
        assertTrue(db().toggleFavorite(v1));
        assertTrue(db().setMark(v2, 3));
        // saveNote takes the id as an int, so the string id is parsed.
        assertTrue(db().saveNote(Integer.parseInt(v3), "Read again"));

        assertEquals(List.of(v1), column(uris.favsUri, null, null, "_id"));
        assertEquals(List.of("In the beginning God created the heaven and the earth."),
                column(uris.favsUri, null, null, "texto"));
        assertEquals(List.of(v2), column(uris.highUri, null, null, "_id"));
        // The mark value 3 set above is returned as text.
        assertEquals(List.of("3"), column(uris.highUri, null, null, "mark"));
        assertEquals(List.of(v3), column(uris.notsUri, null, null, "_id"));
        assertEquals(List.of("Read again"), column(uris.notsUri, null, null, "notas"));
        // The note row also gets a date.
        assertNotNull(column(uris.notsUri, null, null, "date").get(0));
        assertEquals(List.of("43"), column(uris.notsUri, null, null, "libro"));
        assertEquals(List.of("16"), column(uris.notsUri, null, null, "numero"));
        // The reader's cursor carries the mark too.
        assertEquals("3", column(uris.versUri, "1", "1", "mark").get(1));
    }

    @Test
    public void providerServesChaptersAndTheNextBook() {
        // ChaptersActivity: the book number as sort order.
        assertEquals(List.of("1", "2", "3", "4"), column(uris.chapsUri, null, "39", "capitulo"));
        assertEquals(50, column(uris.chapsUri, null, "1", "capitulo").size());

        // Next chapter from Malachi 4 is Matthew 1, and both chapters are there.
        List<String> malachi4 = column(uris.versUri, "4", "39", "texto");
        // Malachi 4 has six verses; the test also checks the start of its last verse.
        assertEquals(6, malachi4.size());
        assertTrue(malachi4.get(5).startsWith("And he shall turn the heart of the fathers"));
        List<String> matthew1 = column(uris.versUri, "1", "40", "texto");
        assertEquals(25, matthew1.size());
        assertTrue(matthew1.get(0).startsWith("The book of the generation of Jesus Christ"));
    }
}
