package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import study.bible.comentary.R;

/**
 * Row adapter of the chapter reader. The columns in from are bound to the views with the ids in
 * to; every row made here carries a ViewHolder as its tag, so the reader can style the verse,
 * number, heading, commentary and note of a row and wire its menu and share icons.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    /**
     * The views of one verse row (layout married_meshele, whose root is a LinearLayout).
     */
    public static class ViewHolder {
        public TextView verse;
        public TextView number;
        public TextView comment;
        public TextView note;
        public TextView heading;
        public ImageView menuIcon;
        public ImageView shareIcon;

        ViewHolder(View row) {
            verse = row.findViewById(R.id.rwhosoevDkgbz);
            number = row.findViewById(R.id.cstrongDoings);
            comment = row.findViewById(R.id.verse_comment);
            note = row.findViewById(R.id.verse_note);
            heading = row.findViewById(R.id.verse_heading);
            menuIcon = row.findViewById(R.id.verse_more);
            shareIcon = row.findViewById(R.id.verse_share);
        }
    }

    public VerseAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        row.setTag(new ViewHolder(row));
        return row;
    }
}
