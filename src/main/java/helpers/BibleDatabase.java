package helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;

import study.bible.comentary.R;

/**
 * The Bible database: books, verses, section headings and commentary, and the user's favourites,
 * marks and notes, which are kept on the verse rows. It is created on first open from the raw
 * resource bible.sql (one SQL statement per line).
 *
 * Books are addressed by their number (1-39 Old Testament, 40-66 New Testament); headings,
 * commentary and notes are looked up by the book key (getBookKey), verse and chapter, in that
 * order; favourites, marks and notes are set by the verse row id (_id).
 */
public class BibleDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bible.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * The columns of every verse cursor, as the reader and the list screens read them.
     */
    private static final String VERSE_COLUMNS = "SELECT _id, libro, capitulo, numero, texto, mark, bis, notas, date FROM versiculos ";

    private static BibleDatabase instance;
    private final Context context;
    private SQLiteDatabase database;

    private BibleDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized BibleDatabase getInstance(Context context) {
        // One database per Application: a host that makes a new Application gets a new one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BibleDatabase(context.getApplicationContext());
            instance.open();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs inside the helper's transaction; lines starting with "--" are comments.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.bible), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty() && !line.startsWith("--")) {
                    db.execSQL(line);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is only version 1 of the schema.
    }

    public void open() {
        database = getWritableDatabase();
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    // Books

    /**
     * Books whose number lies between from and to, both included: columns _id, nombre, capitulos,
     * corto.
     */
    public Cursor getBooks(int from, int to) {
        return database.rawQuery("SELECT _id, nombre, capitulos, corto FROM libros WHERE _id BETWEEN ? AND ? ORDER BY _id",
                new String[]{String.valueOf(from), String.valueOf(to)});
    }

    /**
     * One row per chapter of the book: columns _id and capitulo, both the chapter number.
     */
    public Cursor getChapters(int book) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "capitulo"});
        int count = getChapterCount(book);
        for (int chapter = 1; chapter <= count; chapter++) {
            cursor.addRow(new Object[]{chapter, chapter});
        }
        return cursor;
    }

    public int getChapterCount(int book) {
        String count = getBookColumn("capitulos", book);
        return count == null ? 0 : Integer.parseInt(count);
    }

    public String getBookName(int book) {
        return getBookColumn("nombre", book);
    }

    public String getBookShortName(int book) {
        return getBookColumn("corto", book);
    }

    public String getBookCode(int book) {
        return getBookShortName(book);
    }

    /**
     * The key the heading, commentary and note look-ups take for this book.
     */
    public int getBookKey(int book) {
        String key = getBookColumn("clave", book);
        return key == null ? 0 : Integer.parseInt(key);
    }

    public int getStoredBookId(int book) {
        return getBookKey(book);
    }

    public int getOriginalBookNumber(int book) {
        return getBookKey(book);
    }

    private String getBookColumn(String column, int book) {
        return getString("SELECT " + column + " FROM libros WHERE _id = ?", String.valueOf(book));
    }

    // Verses

    public Cursor getVerses(int book, int chapter) {
        return database.rawQuery(VERSE_COLUMNS + "WHERE libro = ? AND capitulo = ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter)});
    }

    /**
     * The verses of the chapter whose text contains the query.
     */
    public Cursor searchVerses(int book, int chapter, String query) {
        return database.rawQuery(VERSE_COLUMNS + "WHERE libro = ? AND capitulo = ? AND texto LIKE ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter), "%" + query + "%"});
    }

    /**
     * One verse chosen at random (the daily verse).
     */
    public Cursor getRandomVerse() {
        return database.rawQuery(VERSE_COLUMNS + "ORDER BY RANDOM() LIMIT 1", null);
    }

    // Headings by book key, chapter and verse, commentary and notes by book key, verse and chapter;
    // null when there is none

    public String getHeading(int bookKey, int chapter, int verse) {
        return getString("SELECT texto FROM titulos WHERE libro = ? AND numero = ? AND capitulo = ?",
                String.valueOf(bookKey), String.valueOf(verse), String.valueOf(chapter));
    }

    /**
     * The commentary of the verse, HTML.
     */
    public String getCommentary(int bookKey, int verse, int chapter) {
        return getString("SELECT texto FROM comentarios WHERE libro = ? AND numero = ? AND capitulo = ?",
                String.valueOf(bookKey), String.valueOf(verse), String.valueOf(chapter));
    }

    public String getComment(int bookKey, int verse, int chapter) {
        return getCommentary(bookKey, verse, chapter);
    }

    /**
     * The user's note on the verse as "text|date".
     */
    public String getNote(int bookKey, int verse, int chapter) {
        return getString("SELECT v.notas || '|' || IFNULL(v.date, '') FROM versiculos v JOIN libros l ON l._id = v.libro"
                        + " WHERE l.clave = ? AND v.numero = ? AND v.capitulo = ? AND v.notas <> ''",
                String.valueOf(bookKey), String.valueOf(verse), String.valueOf(chapter));
    }

    public String getFootnote(int bookKey, int verse, int chapter) {
        return getCrossReference(bookKey, verse, chapter);
    }

    /**
     * The verse's cross references as "first|more" pieces, or null.
     */
    public String getCrossReference(int bookKey, int verse, int chapter) {
        return getString("SELECT texto FROM referencias WHERE libro = ? AND numero = ? AND capitulo = ?",
                String.valueOf(bookKey), String.valueOf(verse), String.valueOf(chapter));
    }

    // Notes by verse row id

    /**
     * The text of the note on the verse row, null when it has none.
     */
    public String getNoteText(int id) {
        return getString("SELECT notas FROM versiculos WHERE _id = ? AND notas <> ''", String.valueOf(id));
    }

    /**
     * Stores the note text on the verse row with today's date.
     */
    public boolean saveNote(int id, String text) {
        ContentValues values = new ContentValues();
        values.put("notas", text);
        values.put("date", DateFormat.getDateInstance().format(new Date()));
        return updateVerse(String.valueOf(id), values);
    }

    public boolean deleteNote(int id) {
        ContentValues values = new ContentValues();
        values.putNull("notas");
        values.putNull("date");
        return updateVerse(String.valueOf(id), values);
    }

    // Favourites and marks by verse row id

    public boolean isFavorite(String id) {
        return "1".equals(getString("SELECT fav FROM versiculos WHERE _id = ?", id));
    }

    /**
     * Adds the verse to the favourites or takes it out; true when it is a favourite now.
     */
    public boolean toggleFavorite(String id) {
        boolean favorite = !isFavorite(id);
        ContentValues values = new ContentValues();
        values.put("fav", favorite ? 1 : 0);
        updateVerse(id, values);
        return favorite;
    }

    /**
     * Writes the mark (colour index, 0 = none) of the verse; true when it was stored.
     */
    public boolean setMark(String id, int mark) {
        ContentValues values = new ContentValues();
        values.put("mark", mark);
        return updateVerse(id, values);
    }

    public boolean updateMark(String id, int mark) {
        return setMark(id, mark);
    }

    private boolean updateVerse(String id, ContentValues values) {
        return database.update("versiculos", values, "_id = ?", new String[]{id}) == 1;
    }

    // Lists of the provider

    public Cursor getFavorites() {
        return database.rawQuery(VERSE_COLUMNS + "WHERE fav = 1 ORDER BY libro, capitulo, numero", null);
    }

    public Cursor getHighlights() {
        return database.rawQuery(VERSE_COLUMNS + "WHERE mark <> 0 ORDER BY libro, capitulo, numero", null);
    }

    public Cursor getNotes() {
        return database.rawQuery(VERSE_COLUMNS + "WHERE notas <> '' ORDER BY libro, capitulo, numero", null);
    }

    /**
     * The first column of the first row, or null when there is no row.
     */
    private String getString(String sql, String... args) {
        try (Cursor cursor = database.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
