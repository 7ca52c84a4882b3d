/*
 * Shows a dialog with a grid of one book's chapter numbers; a tap saves that chapter under the
 * book's name and starts ChapterActivity at it. The single instance keeps at most one dialog in
 * its field: show closes any earlier one first, and dismiss clears the field.
 */
package dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import helpers.PrefsHelper;
import study.bible.comentary.R;
import study.bible.comentary.activity.ChapterActivity;

/**
 * Chapter picker of the reader: a grid with the chapters of the book. Picking one saves it as the
 * book's last read chapter and opens the reader at that chapter, as the reader's own arrows do.
 */
public class ChapterDialog {

    public static final ChapterDialog INSTANCE = new ChapterDialog();

    private AlertDialog dialog;

    private ChapterDialog() {
    }

    public void show(final Context context, final int bookNumber, final int chapterCount, final String bookName) {
        // Closes a dialog left from an earlier call, so a second show never stacks two pickers.
        dismiss();

        // The labels run from 1 to chapterCount; a count of 0 gives an empty grid.
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }

        GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.reader_chapters, null);
        grid.setAdapter(new ArrayAdapter<>(context, R.layout.reader_chapter_item, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions start at 0, so position 0 becomes chapter 1.
                int chapter = position + 1;
                dismiss();

                // The chapter is stored as a String under "last" + bookName, the key and form
                // getLastChapter reads.
                PrefsHelper.INSTANCE.getPreferences(context).edit()
                        .putString("last" + bookName, String.valueOf(chapter)).apply();

                Intent intent = new Intent(context, ChapterActivity.class);
                intent.putExtra("Book", bookNumber);
                intent.putExtra("Chap", chapter);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("BookName", bookName);
                intent.putExtra("twoundOtvhm", "Verse");
                context.startActivity(intent);
            }
        });

        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setView(grid)
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes a later dismiss do nothing.
            dialog = null;
        }
    }
}
