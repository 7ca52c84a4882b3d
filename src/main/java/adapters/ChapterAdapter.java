package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Grid adapter of a book's chapters. Each cell gets a ViewHolder tag whose textView is the view
 * that shows the chapter number (the first id in to), so a screen can restyle the cell in getView.
 */
public class ChapterAdapter extends SimpleCursorAdapter {

    private final int textViewId;

    public static class ViewHolder {
        public TextView textView;
    }

    public ChapterAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        textViewId = to[0];
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.textView = view.findViewById(textViewId);
        view.setTag(holder);
        return view;
    }
}
