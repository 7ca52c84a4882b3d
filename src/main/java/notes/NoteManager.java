package notes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import helpers.BibleDatabase;
import study.bible.comentary.R;
import study.bible.comentary.activity.ChapterActivity;
import study.bible.comentary.mistrewejvo.KilledSusten;
import study.bible.comentary.mistrewejvo.MarkedVersesActivity;
import study.bible.comentary.ui.FavoritesActivity;

/**
 * Note editor of a verse: a dialog with the verse's note that saves or deletes it in the database
 * and then tells the calling screen through an Intent whose int extra "twoundOtvhm" is 1 when the
 * note was saved and 2 when it was deleted; the screen reloads its list in onNewIntent. The mode
 * names the calling screen: 0 reader, 1 favourites, 2 notes list, 3 marked verses.
 */
public class NoteManager {

    public static final NoteManager instance = new NoteManager();
    public static final NoteManager INSTANCE = instance;

    private static final int SAVED = 1;
    private static final int DELETED = 2;

    private AlertDialog dialog;

    private NoteManager() {
    }

    public void openNote(final Context context, final int verseId, final int mode) {
        release();

        final BibleDatabase database = BibleDatabase.getInstance(context);
        final String note = database.getNoteText(verseId);

        View view = LayoutInflater.from(context).inflate(R.layout.reader_note, null);
        final EditText text = view.findViewById(R.id.reader_note_text);
        text.setText(note);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.reader_note_title)
                .setView(view)
                .setPositiveButton(R.string.reader_note_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String newNote = text.getText().toString().trim();
                        // An emptied note is deleted.
                        if (!newNote.isEmpty()) {
                            if (database.saveNote(verseId, newNote)) {
                                reply(context, mode, SAVED);
                            }
                        } else if (note != null) {
                            if (database.deleteNote(verseId)) {
                                reply(context, mode, DELETED);
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (note != null) {
            builder.setNeutralButton(R.string.reader_note_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (database.deleteNote(verseId)) {
                        reply(context, mode, DELETED);
                    }
                }
            });
        }
        dialog = builder.create();
        dialog.show();
    }

    public void openNoteEditor(Context context, int verseId, int mode) {
        openNote(context, verseId, mode);
    }

    public void show(Context context, int verseId, int mode) {
        openNote(context, verseId, mode);
    }

    /**
     * Closes the editor and lets go of the screen it was opened on.
     */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void dismiss() {
        release();
    }

    public void notifyNotesChanged() {
        release();
    }

    private void reply(Context context, int mode, int code) {
        Class<?> screen;
        switch (mode) {
            case 1:
                screen = FavoritesActivity.class;
                break;
            case 2:
                screen = KilledSusten.class;
                break;
            case 3:
                screen = MarkedVersesActivity.class;
                break;
            default:
                screen = ChapterActivity.class;
                break;
        }
        Intent intent = new Intent(context, screen);
        // The screen keeps the new intent (setIntent), so it keeps its own extras as well and
        // still opens the same place if it is recreated later.
        intent.putExtras(((Activity) context).getIntent());
        intent.putExtra("twoundOtvhm", code);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
