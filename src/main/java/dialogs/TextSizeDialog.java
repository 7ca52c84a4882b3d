package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import helpers.PrefsHelper;
import study.bible.comentary.R;

/**
 * Text size picker of the reader. The size is the "fontSize" setting (0 to 9) that screens turn
 * into the font scale 1.0 to 1.9 when they start. Picking one stores it and opens the reader again
 * at the same book, chapter and verse, since the reader reads the setting only when it is created.
 */
public class TextSizeDialog {

    public static final TextSizeDialog INSTANCE = new TextSizeDialog();

    private static final int SIZES = 10;

    private AlertDialog dialog;

    private TextSizeDialog() {
    }

    public void show(final Context context, final int verseNumber, final int bookNumber, final int chapterNumber,
                     final int chapterCount, final String bookName, final int dailyFlag) {
        dismiss();

        final SharedPreferences prefs = PrefsHelper.INSTANCE.getPreferences(context);
        final int fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.hjebusRotnv)));

        String[] sizes = new String[SIZES];
        for (int i = 0; i < SIZES; i++) {
            sizes[i] = context.getString(R.string.reader_text_size_item, 100 + i * 10);
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.reader_text_size_title)
                .setSingleChoiceItems(sizes, fontSize, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dismiss();
                        if (which == fontSize) {
                            return;
                        }
                        prefs.edit().putInt("fontSize", which).apply();

                        // The origin "After" keeps the reopened reader from showing an
                        // interstitial.
                        ((Activity) context).finish();
                        PrefsHelper.INSTANCE.openVerse(context, bookName, verseNumber, bookNumber,
                                chapterNumber, null, dailyFlag, "After");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
