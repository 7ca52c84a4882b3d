package study.bible.comentary.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import study.bible.comentary.BaseActivity;
import study.bible.comentary.MainActivity;

/**
 * The launcher. It prepares the Bible data, records that it is loaded with the number of books
 * ("bookTotal", read by the reader), and opens the home screen with the "Splash" origin. An
 * "Action" extra (a toolbar button pressed before the data was loaded, or a push message's
 * destination) is stored as "ExtraData", which the home screen opens.
 */
public class LoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The database is created from the bundled data on its first open.
        if (!database.isOpen()) {
            database.open();
        }
        int bookTotal;
        try (Cursor books = database.getBooks(0, 100)) {
            bookTotal = books.getCount();
        }
        prefsHelper.setDataLoaded(context, true);
        prefs.edit().putInt("bookTotal", bookTotal).apply();

        String action = getIntent().getStringExtra("Action");
        if (action != null) {
            prefs.edit().putString("ExtraData", action).apply();
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("twoundOtvhm", "Splash");
        startActivity(intent);
        finish();
    }
}
