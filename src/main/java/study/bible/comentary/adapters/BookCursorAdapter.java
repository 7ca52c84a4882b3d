package study.bible.comentary.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Grid adapter of the home screen's book list: each row's columns in from are shown in the views
 * with the ids in to, inside the given cell layout.
 */
public class BookCursorAdapter extends SimpleCursorAdapter {

    /**
     * Listener type a screen may keep beside the adapter for its book list.
     */
    public interface Callback {
    }

    public BookCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
