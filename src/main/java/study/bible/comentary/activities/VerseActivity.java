package study.bible.comentary.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import study.bible.comentary.BaseActivity;
import study.bible.comentary.R;
import study.bible.comentary.components.LineBackgroundTextView;

/**
 * The verse card: one verse with its reference over a background image. Origin "Daily" and
 * "Verse" bring the verse in the extras ("ChapQuant", "v_text", "b_name", "v_number", "c_number",
 * "b_id", "imgBg"); origin "Random" or no extras show a verse chosen at random from the data. The
 * card can be shared as an image, and the verse's chapter opened in the reader.
 */
public class VerseActivity extends BaseActivity {
    /**
     * The card backgrounds by "imgBg", 1 to 5.
     */
    private static final int[] BACKGROUNDS = {R.drawable.card_bg_1, R.drawable.card_bg_2,
            R.drawable.card_bg_3, R.drawable.card_bg_4, R.drawable.card_bg_5};

    private String origin;
    private String verseText;
    private String bookName;
    private int verseNumber;
    private int chapterNumber;
    private int bookNumber;
    private int imageNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verse_card);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            origin = extras.getString("twoundOtvhm");
        }
        if (extras == null || origin == null || origin.equals("Random")) {
            origin = "Random";
            loadRandomVerse();
        } else {
            verseText = extras.getString("v_text");
            bookName = extras.getString("b_name");
            verseNumber = extras.getInt("v_number");
            chapterNumber = extras.getInt("c_number");
            bookNumber = extras.getInt("b_id");
            imageNumber = extras.getInt("imgBg", 1);
        }

        if (origin.equals("Daily")) {
            setTitle(R.string.screens_title_daily);
        } else if (origin.equals("Random")) {
            setTitle(R.string.screens_title_random);
        } else {
            setTitle(R.string.screens_title_verse);
        }
        analytics.logScreen(this, "Verse " + origin);

        ImageView background = findViewById(R.id.verse_card_image);
        background.setImageResource(BACKGROUNDS[imageNumber - 1]);
        LineBackgroundTextView textView = findViewById(R.id.verse_card_text);
        textView.setText(verseText);
        LineBackgroundTextView referenceView = findViewById(R.id.verse_card_reference);
        referenceView.setText(getString(R.string.screens_verse_reference, bookName, chapterNumber, verseNumber));

        findViewById(R.id.verse_card_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCard();
            }
        });
        findViewById(R.id.verse_card_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChapter();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar action that opened this card is done; home must not open it again.
        prefs.edit().putString("ExtraData", "").apply();
    }

    private void loadRandomVerse() {
        try (Cursor verse = database.getRandomVerse()) {
            if (verse.moveToFirst()) {
                bookNumber = verse.getInt(verse.getColumnIndexOrThrow("libro"));
                chapterNumber = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
                verseNumber = verse.getInt(verse.getColumnIndexOrThrow("numero"));
                verseText = verse.getString(verse.getColumnIndexOrThrow("texto"));
                bookName = database.getBookName(bookNumber);
            }
        }
        imageNumber = 1 + new Random().nextInt(BACKGROUNDS.length);
    }

    /**
     * Draws the card into a PNG in the cache and offers it to the apps that take an image.
     */
    private void shareCard() {
        analytics.logEvent(context, "Verse card", "Share", origin);
        View card = findViewById(R.id.verse_card_frame);
        Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));

        File folder = new File(getCacheDir(), "images");
        folder.mkdirs();
        File file = new File(folder, "verse.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            analytics.logEvent(context, "Verse card", "Share", "Error: " + e);
            return;
        }

        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.screens_verse_share_title)));
    }

    /**
     * Opens the reader at the verse; the day's verse is opened as the daily entry.
     */
    private void openChapter() {
        analytics.logEvent(context, "Verse card", "Open", origin);
        prefsHelper.openVerse(context, bookName, verseNumber, bookNumber, chapterNumber, null,
                origin.equals("Daily") ? 1 : 0, origin);
    }
}
