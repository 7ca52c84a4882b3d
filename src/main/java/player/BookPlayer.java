package player;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import helpers.BibleDatabase;
import study.bible.comentary.R;
import study.bible.comentary.components.BibleContentProvider;

/**
 * Reads a whole book aloud with the device's speech engine, chapter after chapter, with the voice
 * settings the reader uses. Each chapter is queued when the previous one has been spoken: the book
 * name and chapter number, a second of silence, then every verse followed by 800 ms of silence.
 * The engine is released when the last chapter ends or stop() is called.
 */
public class BookPlayer {

    public static final BookPlayer INSTANCE = new BookPlayer();

    // Utterance id of the last text queued for a chapter; its end queues the next chapter.
    private static final String CHAPTER_END = "End";

    private TextToSpeech tts;
    private ContentResolver resolver;
    private int bookId;
    private String bookName;
    private List<Integer> chapters;
    private int nextChapter;

    private BookPlayer() {
    }

    /**
     * Stops any reading in progress and starts reading the given book from its first chapter. A
     * book without chapters in the data reads nothing.
     */
    public synchronized void start(Context context, int book) {
        stop();
        Context appContext = context.getApplicationContext();
        resolver = appContext.getContentResolver();
        bookId = book;
        bookName = BibleDatabase.getInstance(appContext).getBookName(book);
        chapters = readChapters();
        nextChapter = 0;
        if (chapters.isEmpty()) {
            return;
        }

        // Same settings as the reader: rate and pitch are stored in tenths, 0 meaning unset.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        final String audioLang = defaultPrefs.getString("pref_audio_lang", appContext.getString(R.string.xiemhcAlso));
        final String audioVoices = defaultPrefs.getString("pref_audio_voices", null);
        int speed = defaultPrefs.getInt("pref_audio_speed", 0);
        int voicePitch = defaultPrefs.getInt("pref_audio_voice", 0);
        final float speechRate = speed == 0 ? 1.1F : speed / 10.0F;
        final float pitch = voicePitch == 0 ? 0.8F : voicePitch / 10.0F;

        tts = new TextToSpeech(appContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                synchronized (BookPlayer.this) {
                    if (status != TextToSpeech.SUCCESS || tts == null) {
                        return;
                    }
                    tts.setLanguage(new Locale(audioLang));
                    tts.setPitch(pitch);
                    tts.setSpeechRate(speechRate);
                    Voice voice = parseVoice(audioVoices);
                    if (voice != null) {
                        tts.setVoice(voice);
                    }
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            if (CHAPTER_END.equals(utteranceId)) {
                                speakNextChapter();
                            }
                        }

                        @Override
                        public void onError(String utteranceId) {
                            stop();
                        }
                    });
                    speakNextChapter();
                }
            }
        }, "com.google.android.tts");
    }

    /**
     * Stops the reading and releases the speech engine.
     */
    public synchronized void stop() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    /**
     * Queues the next chapter of the book, or releases the engine after the last one.
     */
    private synchronized void speakNextChapter() {
        if (tts == null) {
            return;
        }
        if (nextChapter >= chapters.size()) {
            stop();
            return;
        }
        int chapter = chapters.get(nextChapter++);
        List<String> verses = readVerses(chapter);

        String header = bookName == null ? String.valueOf(chapter) : bookName + " " + chapter;
        tts.speak(header, TextToSpeech.QUEUE_ADD, null, verses.isEmpty() ? CHAPTER_END : "Header");
        tts.playSilentUtterance(1000, TextToSpeech.QUEUE_ADD, "Silence");
        for (int i = 0; i < verses.size(); i++) {
            tts.speak(verses.get(i), TextToSpeech.QUEUE_ADD, null, i == verses.size() - 1 ? CHAPTER_END : "Verse");
            tts.playSilentUtterance(800, TextToSpeech.QUEUE_ADD, "Silence");
        }
    }

    // The provider takes the book id as the sort order of the chapter query.
    private List<Integer> readChapters() {
        List<Integer> list = new ArrayList<>();
        Cursor cursor = resolver.query(BibleContentProvider.getInstance().chapsUri, null, null, null,
                String.valueOf(bookId));
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            list.add(cursor.getInt(cursor.getColumnIndexOrThrow("capitulo")));
        }
        cursor.close();
        return list;
    }

    // The provider takes the chapter as the selection and the book id as the sort order; empty
    // verse texts are left out.
    private List<String> readVerses(int chapter) {
        List<String> list = new ArrayList<>();
        Cursor cursor = resolver.query(BibleContentProvider.getInstance().versUri, null, String.valueOf(chapter), null,
                String.valueOf(bookId));
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            String text = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
            if (text != null && !text.equals("")) {
                list.add(text);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Builds the voice stored by the settings as name;lang_country;quality;latency;network;[features],
     * or returns null when none is stored.
     */
    private static Voice parseVoice(String audioVoices) {
        if (audioVoices == null || !audioVoices.contains(";")) {
            return null;
        }
        String[] voiceParts = audioVoices.split(";");
        if (voiceParts.length < 6) {
            return null;
        }
        String[] localeParts = voiceParts[1].split("_");
        String featureText = voiceParts[5];
        Set<String> features = new HashSet<>(Arrays.asList(featureText.substring(1, featureText.length() - 1).split(",")));
        if (voiceParts[0].contains("male")) {
            features.add("male");
        } else if (voiceParts[0].contains("female")) {
            features.add("female");
        }
        return new Voice(voiceParts[0], new Locale(localeParts[0], localeParts.length > 1 ? localeParts[1] : ""),
                Integer.parseInt(voiceParts[2]), Integer.parseInt(voiceParts[3]),
                Boolean.parseBoolean(voiceParts[4]), features);
    }
}
