package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import study.bible.comentary.R;

/**
 * Row adapter of the three verse lists (favourites, marked verses, notes). The columns in from are
 * shown in the views with the ids in to, in the order verse text, verse number, chapter (then any
 * further columns of the screen). Each row gets a VerseViewHolder tag, so a screen can restyle the
 * row in getView after the base class has bound it and read the row back in its context menu.
 * The row id is the verse's _id.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    /**
     * Views of one row. The screens name the same view differently, so each view is held under
     * each of its names: verse text, verse number (numero), chapter (capitulo), book name,
     * commentary line, note line, the more (context menu) icon and the share icon.
     */
    public static class VerseViewHolder {
        public TextView verseText, verseView;
        public TextView numberText, numberView;
        public TextView chapterText, chapterView;
        public TextView bookText, bookNameText, bookView;
        public TextView commentText, noteView;
        public TextView notesText, citationText, commentView;
        public ImageView moreButton, menuIcon;
        public ImageView shareButton, shareIcon;

        VerseViewHolder(View row, int[] to) {
            verseText = verseView = row.findViewById(to[0]);
            numberText = numberView = row.findViewById(to[1]);
            chapterText = chapterView = row.findViewById(to[2]);
            bookText = bookNameText = bookView = row.findViewById(R.id.verse_book);
            commentText = noteView = row.findViewById(R.id.verse_comment);
            notesText = citationText = commentView = row.findViewById(R.id.verse_note);
            moreButton = menuIcon = row.findViewById(R.id.verse_more);
            shareButton = shareIcon = row.findViewById(R.id.verse_share);
        }
    }

    /**
     * mode is the list the rows belong to (0 favourites, 1 marked verses, 2 notes); the rows of
     * the three lists are built alike, so it does not change how a row is made.
     */
    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int mode) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        row.setTag(new VerseViewHolder(row, mTo));
        return row;
    }
}
