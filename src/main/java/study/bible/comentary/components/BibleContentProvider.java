/*
 * Serves read-only Bible data through a content provider. Each path under the authority maps to an
 * integer code, and query turns that code into a BibleDatabase call that returns a Cursor. The
 * database is fetched in onCreate and reopened inside query whenever it is closed. Insert, update
 * and delete change nothing, and getType reports no MIME type. The static splitIndex is reloaded
 * from a string resource on every query and divides the book list into two ranges.
 */
package study.bible.comentary.components;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import study.bible.comentary.R;
import study.bible.comentary.BibleApp;

import helpers.BibleDatabase;

public class BibleContentProvider extends ContentProvider {
    /**
     * Holds 0 until the first query runs, then the value parsed from the string resource; shared
     * across all instances.
     */
    public static int splitIndex;
    public final String authority = "study.bible.comentary";
    public final String baseUri = "content://" + authority;
    public final Uri booksUri = Uri.parse(baseUri + "/books");
    public final Uri chapsUri = Uri.parse(baseUri + "/chaps");
    public final Uri versUri = Uri.parse(baseUri + "/vers");
    public final Uri favsUri = Uri.parse(baseUri + "/favs");
    public final Uri notsUri = Uri.parse(baseUri + "/nots");
    public final Uri highUri = Uri.parse(baseUri + "/high");
    public final Uri booksOldUri = Uri.parse(baseUri + "/books_old");
    public final Uri booksNewUri = Uri.parse(baseUri + "/books_new");
    BibleDatabase database;
    private final UriMatcher uriMatcher;

    private static BibleContentProvider instance;

    public BibleContentProvider() {
        // The codes do not follow path order: high is 8 while books_old and books_new are 6 and 7,
        // and the switch in query must use the same numbers.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "books", 1);
        uriMatcher.addURI(authority, "chaps", 2);
        uriMatcher.addURI(authority, "vers", 3);
        uriMatcher.addURI(authority, "favs", 4);
        uriMatcher.addURI(authority, "nots", 5);
        uriMatcher.addURI(authority, "high", 8);
        uriMatcher.addURI(authority, "books_old", 6);
        uriMatcher.addURI(authority, "books_new", 7);
    }

    /**
     * An instance built here has no database until onCreate runs on it, and query returns null
     * while database is null.
     */
    public static synchronized BibleContentProvider getInstance() {
        if (instance == null) {
            instance = new BibleContentProvider();
        }
        return instance;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        database = BibleDatabase.getInstance(getContext());
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String select, String[] selectionArgs, String order) {
        int uriType = uriMatcher.match(uri);
        // Parsed on every call; if the resource is not an integer, parseInt throws
        // NumberFormatException before any data is read.
        splitIndex = Integer.parseInt(BibleApp.getInstance().getString(R.string.sblessiFrankin));
        // A database that was closed elsewhere is reopened here, so every query works on an open
        // database.
        if (database != null && !database.isOpen()) {
             database.open();
        }

        if (database != null) {
            switch (uriType) {
                case 1:
                    return database.getBooks(0, 100);
                case 2:
                    // The sort-order argument is reused as a numeric key, so callers must pass a
                    // number string there; null or text throws NumberFormatException.
                    return database.getChapters(Integer.parseInt(order));
                case 3:
                    // Takes order and select as two integers in that order; for example, order "3"
                    // and select "5" call getVerses(3, 5).
                    return database.getVerses(Integer.parseInt(order), Integer.parseInt(select));
                case 4:
                    return database.getFavorites();
                case 5:
                    return database.getNotes();
                case 6:
                    // books_old passes 0 and splitIndex, and books_new passes splitIndex + 1 and
                    // 100; with splitIndex 38 the calls are getBooks(0, 38) and getBooks(39, 100).
                    return database.getBooks(0, splitIndex);
                case 7:
                    return database.getBooks(splitIndex + 1, 100);
                case 8:
                    return database.getHighlights();
                default:
                    return null;
            }
        }
        // Reached only while database is null; a Uri with no match returns null through the
        // default branch.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
