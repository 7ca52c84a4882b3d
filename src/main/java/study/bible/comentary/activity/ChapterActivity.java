/*
 * Shows one chapter as a list of verses loaded by a CursorLoader. Each row can show a section
 * heading, a commentary, a personal note and a verse number, and the reader can mark, favorite,
 * annotate, copy, share or listen to any verse. onCreate reads book, chapter and verse from the
 * starting intent, starts loader 112 and installs a VerseAdapter whose getView styles every row
 * from the cursor's mark and bis columns plus database lookups. Every change (marks, favorites,
 * section toggles, sheet actions) is written to the database or preferences and then followed by a
 * LoaderManager call with the same loader id, so the list is rebuilt from a new query. Speech uses
 * a static soft-referenced TextToSpeech built on demand by startSpeech, and ads come from a
 * waterfall that counts failures in adStage before falling back to a web banner page.
 */
package study.bible.comentary.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import adapter.VerseAdapter;
import dialogs.ChapterDialog;
import dialogs.TextSizeDialog;
import notes.NoteManager;
import study.bible.comentary.AppState;
import study.bible.comentary.BaseActivity;
import study.bible.comentary.MainActivity;
import study.bible.comentary.R;
import study.bible.comentary.activities.ChaptersActivity;
import study.bible.comentary.activities.RemoveAdsActivity;
import study.bible.comentary.activities.VerseActivity;
import study.bible.comentary.components.BibleContentProvider;
import study.bible.comentary.components.SettingsActivity;
import study.bible.comentary.mistrewejvo.KilledSusten;
import study.bible.comentary.mistrewejvo.MarkedVersesActivity;
import study.bible.comentary.ui.FavoritesActivity;
import util.ClickableMovementMethod;
import util.SwipeTouchListener;

/**
 * Acts as its own loader callback, so onCreateLoader, onLoadFinished and onLoaderReset below drive
 * the verse list, and as its own search query listener for the SearchView in the options menu.
 */
public class ChapterActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Static, so one speech engine is shared by every ChapterActivity instance, including the next
     * or previous chapter started by navigateChapter. Because it is a SoftReference the engine can
     * be cleared by the garbage collector at any time, which is why every use checks both ttsRef
     * and ttsRef.get() for null.
     */
    private static SoftReference<TextToSpeech> ttsRef;
    /** The ttsRef this screen made, the only engine that releaseSpeech shuts down. */
    private SoftReference<TextToSpeech> ownTtsRef;
    private boolean isPurchased;
    /**
     * Set when onCreate sees a different screen orientation from the one stored in AppState, and
     * by onConfigurationChanged, onNewIntent and onRestart. Nothing in this class resets it to
     * false, so once set, onResume never shows the interstitial again for this instance.
     */
    private boolean configChanged;
    /**
     * Cleared in onPageStarted and set in onReceivedError, so onPageFinished can tell whether the
     * page that just finished had any load error and hide the web banner.
     */
    private boolean webError;
    private AppCompatActivity hostActivity;
    /**
     * Rate and pitch passed to the speech engine; startSpeech turns the stored integer settings
     * into these values before the engine is created.
     */
    private double speechRate;
    private double pitch;
    private NativeAdView nativeAdView;
    private Menu optionsMenu;
    private RelativeLayout loadingContainer;
    private LinearLayout bottomBar;
    private LinearLayout adContainer;
    private LinearLayout nativeAdContent;
    private BottomSheetDialog bottomSheet;
    private VerseAdapter.ViewHolder rowHolder;
    private ViewGroup rootView;
    private ProgressDialog progressDialog;
    private ListView listView;
    private Dialog exitDialog;
    private VerseAdapter cursorAdapter;
    private TextView titleView;
    private TextView emptyView;
    private NativeBannerAd nativeBannerAd;
    private ImageView soundIcon;
    private NativeAdLayout nativeAdLayout;
    private ImageView commentsIcon;
    private NativeAd admobNativeAd;
    private ImageView notesIcon;
    private AdView admobBannerView;
    private ImageView numbersIcon;
    private WebView webView;
    /**
     * Book index used for the verse query, for navigation and for the prev and next arrow states;
     * bookKey below is the separate key that heading, comment and note lookups use.
     */
    private int bookNumber;
    private UtteranceProgressListener utteranceProgressListener;
    /**
     * Chapter shown, taken from the "Chap" extra; it is also passed to the loader as the selection
     * string.
     */
    private int chapterNumber;
    private Cursor currentCursor;
    /**
     * Number of chapters in the current book, taken from the "ChapQuant" extra; navigateChapter
     * compares chapterNumber to it to decide whether "next" goes to the following book.
     */
    private int chapterCount;
    /**
     * Key that database.getBookKey returns for bookNumber in onCreate; getView, speakChapter and
     * speakVerse pass it to the heading, comment and note lookups.
     */
    private int bookKey;
    /**
     * Verse requested by the "Ver" extra; 0 means no target, so no scroll happens and no row gets
     * the target background.
     */
    private int verseNumber;
    /**
     * 1 when opened for the daily verse. It selects the daily highlight in getView, and any
     * nonzero value makes navigateChapter finish this activity before starting the next one.
     */
    private int dailyFlag;
    private Runnable pendingRunnable;
    /**
     * Index of the next cursor row speakChapter will read; the utterance listener advances it and
     * resets it to 0, and 0 also means the book and chapter title is spoken first.
     */
    private int ttsPosition;
    /**
     * Number of books, read from preferences with a default of 0. With 0, "next" at the last
     * chapter never moves to another book, and the next arrow is never dimmed.
     */
    private int bookTotal;
    /**
     * Row count of the cursor last read aloud, compared with ttsPosition in onDone to detect the
     * end of the chapter.
     */
    private int cursorCount;
    private int textColor;
    /**
     * Resolved in onCreate and used as the plain background of an unmarked row.
     * onCreateContextMenu also compares a row background with it to tell marked rows from unmarked
     * ones.
     */
    private int defaultColor;
    private int highlightColor;
    private int secondaryTextColor;
    private int commentColor;
    /**
     * Night mode value passed to AppCompatDelegate.setDefaultNightMode; 2 is treated as night for
     * row contrast and the menu title, and the night menu item flips between 1 and 2.
     */
    private int modType;
    /**
     * Font size setting from preferences; onResume writes it after "1." to build a scale factor.
     */
    private int fontSize;
    private String bookName;
    private String audioLang;
    private String audioVoices;
    /**
     * Value of the "twoundOtvhm" extra. "Daily" and "Remember" set
     * AppState.openedFromNotification, "Remember" also reopens the book chapter list on back, and
     * several values suppress the interstitial in onResume.
     */
    private String origin;
    /**
     * True once the engine reported success in onInit. The listen actions use it to choose between
     * speaking right away and calling startSpeech, which builds a new engine.
     */
    private boolean ttsReady;
    /**
     * True while the search view is expanded or a query is active; speakChapter and speakVerse
     * refuse to speak while it is set.
     */
    private boolean searching;
    private boolean showComments;
    private boolean showNotes;
    private boolean showNumbers;
    private boolean textSizeOpened;
    private boolean noteOpened;
    private boolean chaptersOpened;
    /**
     * Counts failed or skipped ad attempts in the waterfall. Every loader first checks adStage
     * against maxAdStage, and once it exceeds 6 they switch to loadWebAd, so at most six network
     * attempts are made in one cycle.
     */
    private int adStage = 1;
    final int maxAdStage = 6;
    /**
     * Loader id shared by every call that starts or repeats the verse query.
     */
    private static final int LOADER_QUERY_1 = 112;
    /**
     * Cursor columns bound by the adapter: "numero" (the verse number) and "texto" (the verse
     * text), mapped in order to the two view ids in to.
     */
    private final String[] from = new String[]{"numero", "texto"
    };
    private final int[] to = new int[]{R.id.cstrongDoings,
            R.id.rwhosoevDkgbz
    };
    /**
     * Used only to post and cancel pendingRunnable. onPause and onDestroy remove that runnable so
     * the delayed notice does not run after the screen is gone.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Both callbacks are empty; the listener is attached to the list in onCreate but does nothing.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Holds the activity through a WeakReference, so a message waiting in the queue does not keep
     * a destroyed activity in memory. It overrides no message handling and serves only postDelayed
     * and removeCallbacks.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<ChapterActivity> ref;

        WeakHandler(ChapterActivity ref) {
            this.ref = new WeakReference<>(ref);
        }
    }

    /**
     * First step of the ad waterfall, using the Facebook native banner. Loading is asynchronous:
     * the request is sent at the end, and the listener either fills the native ad layout or logs
     * the error, advances adStage and hands over to loadAdmobNative.
     */
    private void loadFacebookNativeBanner() {

        // Checked first so that a chain of failures ends at the web banner instead of cycling
        // through the networks forever.
        if (adStage > maxAdStage) {
            loadWebAd();
            return;
        }

        // When this network may not be used, the skip counts as a failure. For example, with both
        // networks disabled the chain runs Facebook (stage 1 to 2), AdMob native (2 to 3),
        // Facebook (3 to 4), and so on, until stage 7 reaches loadWebAd.
        if (!prefsHelper.canShowFacebookAds(this) || !AppState.facebookEnabled || adContainer == null) {
            advanceAdStage();
            loadAdmobNative();
            return;
        }

        // The ad unit id comes from a string resource; baseContext is the context the ad object is
        // created with.
        nativeBannerAd = new NativeBannerAd(baseContext,
                getString(R.string.bcertainValley));

        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                analytics.logEvent(
                        baseContext, "Facebook", "Native", "Error: " + adError.getErrorMessage()
                );
                // Removes any native content added by an earlier load before moving on to the next
                // network.
                adContainer.removeView(nativeAdContent);
                advanceAdStage();
                loadAdmobNative();
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Guards against the field having been replaced or cleared before the callback
                // arrives. This branch moves to AdMob native without advancing adStage.
                if (nativeBannerAd == null) {
                    analytics.logEvent(
                            baseContext, "Facebook", "Native", "Error: null onAdLoaded"
                    );
                    adContainer.removeView(nativeAdContent);
                    loadAdmobNative();
                    return;
                }

                // Unregister the last ad before inflating the new view
                nativeBannerAd.unregisterView();

                // Layout from the activity's content; without it nothing is inflated, and the null
                // test two lines down ends the callback.
                nativeAdLayout = findViewById(R.id.craisedMessen);
                if (nativeAdLayout != null) {
                    nativeAdLayout.setVisibility(View.VISIBLE);
                    final LayoutInflater sInflater = LayoutInflater.from(ChapterActivity.this);
                    nativeAdContent = (LinearLayout) sInflater.inflate(
                            R.layout.black_lycaoni, nativeAdLayout, false
                    );
                }

                // nativeAdContent may still hold a view from an earlier load when the layout is
                // missing, so both must be checked before adding.
                if (nativeAdContent == null || nativeAdLayout == null) return;
                nativeAdLayout.addView(nativeAdContent);

                MediaView nativeAdIcon = nativeAdContent.findViewById(R.id.cshakenParabl);
                TextView nativeAdTitle = nativeAdContent.findViewById(R.id.pmingledKetur);
                TextView nativeAdBody = nativeAdContent.findViewById(R.id.vsubjeFhbym);
                Button nativeAdCallToAction = nativeAdContent.findViewById(R.id.efirstPresum);

                // Fills title, body and button text from the loaded ad; the icon goes to the
                // MediaView through registerViewForInteraction below.
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = findViewById(R.id.wswallCorps);
                // Builds the AdChoices view, tinted, single-icon and 14 dp. It is placed first in
                // its container after the container is cleared, so repeated loads do not stack
                // icons.
                AdOptionsView adOptionsView = new AdOptionsView(
                        ChapterActivity.this, nativeBannerAd, nativeAdLayout
                );

                adOptionsView.setIconColor(ContextCompat.getColor(
                        baseContext, R.color.dtramplSimons));
                adOptionsView.setSingleIcon(true);
                adOptionsView.setIconSizeDp(14);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                // Register the views that listen for clicks
                List<View> clickableViews = new ArrayList<>();
                // These four views are the ones registered as clickable; other parts of the
                // inflated layout do not react to clicks.
                clickableViews.add(nativeAdIcon);
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdBody);
                clickableViews.add(nativeAdCallToAction);

                // Ties the inflated content and icon view to the ad for clicks and impressions.
                nativeBannerAd.registerViewForInteraction(
                        nativeAdContent,
                        nativeAdIcon,
                        clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(baseContext,
                        "Facebook", "Native", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        // Request an ad
        NativeAdBase.NativeLoadAdConfig config = nativeBannerAd.buildLoadAdConfig().
                withAdListener(nativeAdListener).
                build();

        // Starts the request; the result arrives later through nativeAdListener.
        nativeBannerAd.loadAd(config);

    }

    /**
     * AdMob banner step of the waterfall. It creates an AdView sized by prefsHelper, adds it to
     * the container and requests an ad; on failure it removes the view, advances adStage and goes
     * back to the Facebook native banner.
     */
    private void loadAdmobBanner() {

        if (adStage > maxAdStage) {
            loadWebAd();
            return;
        }

        // Unlike the other two loaders, this skip goes to Facebook without advancing adStage; the
        // next loader in the chain advances it.
        if (!AppState.admobEnabled || adContainer == null) {
            loadFacebookNativeBanner();
            return;
        }

        admobBannerView = new AdView(baseContext);
        // The ad size comes from prefsHelper and depends on the host activity.
        admobBannerView.setAdSize(prefsHelper.getAdSize(baseContext, hostActivity));
        admobBannerView.setAdUnitId(getString(R.string.cturtleMiefb));

        // Centres the banner horizontally in the ad container.
        adContainer.setGravity(Gravity.CENTER);

        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // The banner is added to the container before the request is sent.
        adContainer.addView(admobBannerView);
        admobBannerView.loadAd(adRequestBuilder.build());

        admobBannerView.setAdListener(new AdListener() {

            // Logs a banner click event.
            @Override
            public void onAdClicked() {
                analytics.logEvent(baseContext, "Admob", "Banner", "Click");
            }

            @Override
            public void onAdLoaded() {
            }

            // Logs a banner closed event.
            @Override
            public void onAdClosed() {
                analytics.logEvent(
                        baseContext, "Admob", "Banner", "Closed"
                );
            }

            @Override
            public void onAdOpened() {
            }

            // Removes the failed banner so the next network has an empty slot, and records the
            // error text in analytics.
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {

                adContainer.removeView(admobBannerView);
                analytics.logEvent(
                        baseContext, "Admob", "Banner",
                        "Error: " + errorCode
                );
                advanceAdStage();
                loadFacebookNativeBanner();
            }
        });

    }

    /**
     * Toggles one display section: 1 comments, 2 notes, 3 verse numbers. It flips the flag,
     * recolours the bottom bar icon, retitles the matching options menu item, saves the flag in
     * preferences, then builds a new adapter and repeats the query. A value other than 1 to 3
     * changes nothing but still rebuilds and reloads the list.
     */
    private void toggleSection(int section) {

        // Hides the search empty view so the reloaded list is not covered.
        emptyView.setVisibility(View.GONE);
        MenuItem commentsItem = null, notesItem = null, numbersItem = null;
        // optionsMenu is null until onCreateOptionsMenu has run, so the menu titles are updated
        // only when the menu exists.
        if (optionsMenu != null) {
            commentsItem = optionsMenu.findItem(R.id.comen);
            notesItem = optionsMenu.findItem(R.id.note);
            numbersItem = optionsMenu.findItem(R.id.numbers);
        }

        SharedPreferences.Editor editor;
        switch (section) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.yresurrCorne));
                    if (commentsItem != null) {
                        commentsItem.setTitle(getResources().getString(R.string.kufepqGarment));
                    }
                } else {
                    showComments = true;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.dtramplSimons));
                    if (commentsItem != null) {
                        commentsItem.setTitle(getResources().getString(R.string.vcaptaCause));
                    }
                }
                editor = prefs.edit();
                editor.putBoolean("showComments", showComments).apply();
                break;
            case 2:

                // If there are no notes, only tell the user
                Cursor notesCursor = database.getNotes();
                int notesCount = notesCursor.getCount();
                notesCursor.close();
                if (notesCount == 0) {
                    prefsHelper.showNotice(baseContext, rootView,
                            String.valueOf(getResources().getText(R.string.rtahpenBette)), "LONG", 2
                    );
                } else {

                    if (showNotes) {
                        showNotes = false;
                        notesIcon.setColorFilter(getResources().getColor(R.color.yresurrCorne));
                        if (notesItem != null) {
                            notesItem.setTitle(getResources().getString(R.string.gkferdThyself));
                        }
                    } else {
                        showNotes = true;
                        notesIcon.setColorFilter(getResources().getColor(R.color.dtramplSimons));
                        if (notesItem != null) {
                            notesItem.setTitle(getResources().getString(R.string.gobtainDanc));
                        }
                    }

                    editor = prefs.edit();
                    editor.putBoolean("showNotes", showNotes).apply();
                }
                break;
            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.yresurrCorne));
                    if (numbersItem != null) {
                        numbersItem.setTitle(getResources().getString(R.string.tlivetAsses));
                    }
                } else {
                    showNumbers = true;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.dtramplSimons));
                    if (numbersItem != null) {
                        numbersItem.setTitle(getResources().getString(R.string.pdouihGrievo));
                    }
                }
                editor = prefs.edit();
                editor.putBoolean("showNumbers", showNumbers).apply();
                break;


        }

        // A new adapter is needed because createAdapter captures the three flags as final values;
        // setting the fields alone would leave the old adapter using its captured flags.
        cursorAdapter = createAdapter(showComments, showNotes, showNumbers);
        listView.setAdapter(cursorAdapter);

        // The new adapter starts without a cursor, so the loader is called again to supply one
        // through onLoadFinished.
        LoaderManager loaderManager = LoaderManager.getInstance(hostActivity);
        loaderManager.restartLoader(LOADER_QUERY_1, null, this);

        // Animates the list over 650 ms while the new rows arrive.
        prefsHelper.animateList(listView, 650);

        cursorAdapter.notifyDataSetChanged();

    }

    /**
     * Creates a new speech engine, then speaks once it is ready. mode 1 reads the whole chapter
     * through speakChapter, mode 2 reads one verse through speakVerse with verseText and
     * verseNumber, and any other mode only closes the progress dialog. The dialog stays up until
     * onInit or an utterance callback dismisses it.
     */
    private void startSpeech(final int mode, final String verseText, final String verseNumber) {

        progressDialog = new ProgressDialog(baseContext);
        // A non-empty verse number means a single verse is being prepared, which selects the first
        // title; the chapter path passes "" and gets the second.
        if (verseNumber != null && !verseNumber.equals("")) {
            progressDialog.setTitle(getResources().getString(R.string.nmakethBaptize));
        } else {
            progressDialog.setTitle(getResources().getString(R.string.icontrarShutt));
        }
        progressDialog.setMessage(getResources().getString(R.string.uharvesForwar));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        // Showing a dialog on a finishing activity would fail, so the dialog is shown only while
        // the host is alive.
        if (hostActivity != null && !hostActivity.isFinishing())
            progressDialog.show();

        // Read the voice settings
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        audioLang = defaultPrefs.getString("pref_audio_lang", getString(R.string.xiemhcAlso));
        audioVoices = defaultPrefs.getString("pref_audio_voices", null);
        // Stored rate and pitch are integers in tenths, and 0 means unset. Rate 0 becomes 1.1 and
        // 15 becomes 1.5; pitch 0 becomes 0.8 and 12 becomes 1.2.
        speechRate = defaultPrefs.getInt("pref_audio_speed", 0);
        double voicePitch = defaultPrefs.getInt("pref_audio_voice", 0);
        pitch = voicePitch;
        double rate = speechRate;
        speechRate = rate == 0.0 ? 1.1 : (float) rate / 10.0F;
        pitch = voicePitch == 0.0 ? 0.8 : (float) voicePitch / 10.0F;

        // An engine made earlier, by this or another screen, is shut down before it is replaced.
        if (ttsRef != null && ttsRef.get() != null)
            ttsRef.get().shutdown();

        // Uses the application context so the engine can outlive this activity through the static
        // field. The listener reads audioLang, pitch and speechRate, which were set above, so
        // those assignments must stay before this call.
        ttsRef = ownTtsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Language, pitch and rate are applied only after successful initialization,
                // because the engine cannot be configured before onInit.
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        if (ttsRef != null && ttsRef.get() != null) {
                            ttsRef.get().setLanguage(new Locale(audioLang));
                            ttsRef.get().setPitch((float) pitch);
                            ttsRef.get().setSpeechRate((float) speechRate);
                        }
                        // Stored voice: name;lang_country;quality;latency;network;[features]
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audioVoices != null
                                && audioVoices.contains(";") && audioVoices.length() > 1) {
                            String[] voiceParts = audioVoices.split(";");
                            if (voiceParts.length > 1) {
                                String[] localeParts = voiceParts[1].split("_");
                                String featureText = voiceParts[5];
                                // Drops the first and last characters of the feature field and
                                // splits on commas; for example "[a,b]" becomes the set {a, b}. A
                                // name containing "male" also gets the "male" feature.
                                String[] featureList = featureText.substring(1, featureText.length() - 1).split(",");
                                Set<String> features = new HashSet<>(Arrays.asList(featureList));
                                if (voiceParts[0].contains("male")) {
                                    features.add("male");
                                } else if (voiceParts[0].contains("female")) {
                                    features.add("female");
                                }
                                // Builds the Voice from name, language_country locale, integer
                                // quality and latency, a network flag and the feature set. A
                                // missing field or a non-number here throws, and only
                                // NullPointerException is caught below.
                                Voice voice = new Voice(voiceParts[0], new Locale(localeParts[0], localeParts[1]),
                                        Integer.parseInt(voiceParts[2]), Integer.parseInt(voiceParts[3]),
                                        Boolean.parseBoolean(voiceParts[4]), features);
                                if (ttsRef != null && ttsRef.get() != null) {
                                    ttsRef.get().setVoice(voice);
                                }
                            }
                        }
                        // Set before dispatching, so the listen buttons afterwards speak directly
                        // instead of creating another engine.
                        ttsReady = true;
                        if (mode == 1) {
                            // Reads the adapter's current cursor, so the chapter spoken is
                            // whatever the list shows at this moment, including a filtered search
                            // result.
                            speakChapter(cursorAdapter.getCursor());
                        } else if (mode == 2) {
                            speakVerse(verseText, verseNumber);
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (NullPointerException ignored) {
                    }
                } else if (status == TextToSpeech.ERROR) {
                    // On engine failure the dialog is closed and the first entry of the error
                    // string array is shown.
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(hostActivity,
                            getResources().getStringArray(R.array.egarmePierced)[0], Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));

        // The engine may already be cleared from the soft reference, in which case no progress
        // listener is attached.
        if (ttsRef.get() != null) {
            ttsRef.get().setOnUtteranceProgressListener(utteranceProgressListener = new UtteranceProgressListener() {
                @Override
                public void onDone(String utteranceId) {
                    progressDialog.dismiss();
                    // Each finished verse, tagged "Chapter", moves ttsPosition forward until it
                    // equals cursorCount; titles and pauses leave it. Any utterance finished at
                    // that count, or a finished single-verse reading, resets the position to 0
                    // and restores the speaker icon.
                    if (ttsPosition != cursorCount && !utteranceId.equals("Verse")) {
                        if (utteranceId.equals("Chapter"))
                            ttsPosition++;
                    } else {
                        // Progress callbacks may arrive off the UI thread, so the icon is
                        // recoloured through a post to the list view.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    soundIcon.setColorFilter(getResources().getColor(R.color.dtramplSimons));
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        ttsPosition = 0;
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    // On a speech error the position resets and ttsReady is cleared, so the next
                    // listen action builds a new engine through startSpeech.
                    ttsPosition = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    // Like onDone, this may run off the UI thread, where a toast can't be made.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(hostActivity,
                                    getResources().getStringArray(R.array.egarmePierced)[0], Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // Start and range callbacks only close the preparing dialog, since audio has
                // begun.
                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    progressDialog.dismiss();
                }

                @Override
                public void onStart(String utteranceId) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Stops current and queued speech but keeps the engine and ttsReady, so the next listen action
     * can speak again without building a new engine.
     */
    private void stopSpeech() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
        }
    }

    /**
     * AdMob native step of the waterfall. A random choice from prefsHelper decides between a
     * native ad and the banner, and a native failure advances adStage and tries the banner.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {

        if (adStage > maxAdStage) {
            loadWebAd();
            return;
        }

        // The skip is counted, then the Facebook loader is tried; see the trace in
        // loadFacebookNativeBanner.
        if (!AppState.admobEnabled || adContainer == null) {
            advanceAdStage();
            loadFacebookNativeBanner();
            return;
        }

        int randomNumber = prefsHelper.getRandomChoice(baseContext);
        // Only a choice of 1 requests a native ad; any other value goes straight to the banner
        // without advancing adStage.
        if (randomNumber == 1) {
            final AdLoader.Builder builder = new AdLoader.Builder(baseContext, getString(R.string.gjonatHowbeit));

            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd unifiedNativeAd) {

                    // An ad that arrives after the activity is finishing, destroyed or being
                    // recreated is destroyed and not shown, since no live view can hold it.
                    if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                        unifiedNativeAd.destroy();
                        return;
                    }

                    // A previous native ad is destroyed before the field is replaced, so only
                    // one native ad object is held.
                    if (admobNativeAd != null) {
                        admobNativeAd.destroy();
                    }

                    admobNativeAd = unifiedNativeAd;
                    // Inflated with a null parent and filled by prefsHelper, then made the only
                    // child of the ad container.
                    nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.cgfkm_barley, null);
                    prefsHelper.populateNativeAdView(unifiedNativeAd, nativeAdView, false);
                    adContainer.removeAllViews();
                    adContainer.addView(nativeAdView);

                }
            });

            VideoOptions options = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(options).build());

            final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            // Create an ad listener to listen for ad load events.
            builder.withAdListener(new AdListener() {

                @Override
                public void onAdClicked() {
                    analytics.logEvent(
                            baseContext, "Admob", "Native", "Click"
                    );
                }

                @Override
                public void onAdClosed() {
                    analytics.logEvent(baseContext,
                            "Admob", "Native", "Closed"
                    );
                }

                // Removes the native view, logs the error, counts the failure and moves on to the
                // banner.
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {

                    adContainer.removeView(nativeAdView);
                    analytics.logEvent(
                            baseContext, "Admob", "Native", "Error: " + errorCode
                    );
                    advanceAdStage();
                    loadAdmobBanner();
                }
            }).build().loadAd(adRequestBuilder.build());

        } else {
            loadAdmobBanner();
        }

    }

    /**
     * Each call counts one failed or skipped attempt toward maxAdStage.
     */
    private void advanceAdStage() {
        adStage++;
    }

    // Release the resources used by the speech engine
    private void releaseSpeech() {

        // Stops and shuts down the engine this screen made, then drops the static reference so no
        // other instance speaks through a shut-down engine. An engine another screen made since is
        // left running. If the soft reference was already cleared, only the field check runs.
        if (ttsRef != null && ttsRef == ownTtsRef) {
            if (ttsRef.get() != null) {
                ttsRef.get().stop();
                ttsRef.get().shutdown();
                ttsRef = null;
            }
        }

        // Only the field is cleared; the listener already given to the engine is not replaced
        // here.
        if (utteranceProgressListener != null) {
            utteranceProgressListener = null;
        }

        // Reset the speaker color
        if (this.soundIcon != null)
            this.soundIcon.setColorFilter(getResources().getColor(R.color.dtramplSimons));

    }

    /**
     * Last step of the waterfall: shows an ad banner page in a WebView from the layout. It does
     * nothing when prefsHelper reports ads disabled or the layout has no such view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebAd() {

        boolean webAdsDisplayed = prefsHelper.areAdsEnabled(baseContext);
        if (!webAdsDisplayed)
            return;

        // The WebView comes from the layout; when it is missing, the method returns before any
        // setting is changed.
        webView = findViewById(R.id.nswornEarthqu);

        if (webView == null)
            return;

        webView.setVisibility(View.VISIBLE);
        // Draws the banner on a hardware layer.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebSettings webSettings = webView.getSettings();

        // Third-party cookies need a per-WebView switch on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Enable Javascript
        webSettings.setJavaScriptEnabled(true);

        // Lets scripts on the banner page open windows; these reach onCreateWindow below when the
        // chrome client is installed.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLoadWithOverviewMode(true);

        // Setting the plugin state has no effect on newer WebView versions but does no harm.
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setDomStorageEnabled(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setSupportMultipleWindows(true);

        // The chrome client that handles new windows is installed only when the policy was
        // accepted; without it, pop-up requests are not handled by this code.
        boolean policyAccepted = prefsHelper.isPolicyAccepted(baseContext);
        if (policyAccepted) {

            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
                                              Message resultMsg) {
                    // Each new-window request gets a throwaway WebView that is never shown. Its
                    // first navigation is passed to prefsHelper.openUrl, so pop-ups open outside
                    // the banner.
                    WebView newWebView = new WebView(view.getContext());
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();

                    newWebView.setWebViewClient(new WebViewClient() {

                        @SuppressLint("NewApi")
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                            String url = request.getUrl().toString();
                            // Forwards the request form to the string form, so both kinds of
                            // callback take the same path.
                            return shouldOverrideUrlLoading(view, url);

                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            if (url != null && !url.isEmpty()) {
                                prefsHelper.openUrl(baseContext, url);
                            }

                            return false;
                        }

                    });

                    // Tells the WebView that the window was created and the transport message was
                    // sent.
                    return true;
                }

            });

        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the banner when the page that just finished had a load error, so a broken
                // page is not shown.
                if (webError) {
                    webView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                webError = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webError = false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            // Open external links outside of the banner page
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                    prefsHelper.openUrl(baseContext, url);
                    return true;
                }

                return false;

            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        });

        // Load the banner page to webview
        webView.loadUrl(getResources().getString(R.string.bportraConsol) + "a/" + this.getPackageName() + ".banner.html");

    }

    // Parameters carrying the utterance id
    private HashMap<String, String> utteranceParams(String id) {

        // Builds the parameter map for the older speak and playSilence calls; the progress
        // listener receives the id under "utteranceId", so the ids "Chapter", "Header", "Silence"
        // and "Verse" tell the callbacks apart.
        HashMap<String, String> params;
        params = new HashMap<>();
        params.put("utteranceId", id);

        return params;
    }

    /**
     * Queues the book and chapter title, then every verse from ttsPosition on, each with its
     * section heading and a short pause. It returns early with the error toast when the engine is
     * not ready or a search is active, because the cursor would then hold search results.
     */
    private void speakChapter(Cursor cursor) {

        // Logged before the readiness check, so refused attempts are counted too.
        if (analytics != null)
            analytics.logEvent(baseContext, "Chapter", "TTS", bookName + " " + chapterNumber);

        // The first entry of the error string array serves as the message for every speech failure
        // in this class.
        if (!ttsReady || searching) {
            Toast.makeText(hostActivity, (getResources().getStringArray(R.array.egarmePierced)[0]), Toast.LENGTH_LONG).show();
            return;
        }

        try {

            if (ttsRef != null) {
                if (ttsRef.get() != null) {

                    // Chapter verses use "Chapter", the title uses "Header" and pauses use
                    // "Silence"; onDone counts only the completed verses toward ttsPosition.
                    final HashMap<String, String> paramsChapter = utteranceParams("Chapter");
                    final HashMap<String, String> paramsHeader = utteranceParams("Header");
                    final HashMap<String, String> paramsSilence = utteranceParams("Silence");

                    // prefsHelper decides whether the listening hint is still due.
                    if (prefsHelper.shouldShowListenHint(baseContext)) {
                        prefsHelper.showNotice(baseContext, rootView,
                                String.valueOf(getResources().getText(R.string.jbreastsBeauti)),
                                "SHORT", 4
                        );
                    }

                    // The speaker icon changes colour while reading and is restored by onDone, by
                    // the stop paths and by the lifecycle methods.
                    soundIcon.setColorFilter(getResources().getColor(R.color.nduysForga));

                    String entry;

                    // Read the book and chapter name, followed by 1s of silence
                    if (ttsPosition == 0) {
                        // The title is spoken only when reading starts from row 0, followed by one
                        // second of silence, so continuing from a later position does not repeat
                        // it.
                        ttsRef.get().speak(this.bookName + " " + this.chapterNumber, TextToSpeech.QUEUE_ADD, paramsHeader);
                        ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, paramsSilence);
                    }

                    // A missing or closed cursor still leaves the title queued but reads no
                    // verses.
                    if (cursor == null || cursor.isClosed())
                        return;

                    // Saved for onDone, which compares ttsPosition with it to detect the end.
                    cursorCount = cursor.getCount();

                    // Starts from the saved row; a position past the end makes moveToPosition
                    // return false and no verse is queued.
                    if (cursor.moveToPosition(ttsPosition)) {

                        do {

                            // The verse number column must hold an integer string, otherwise
                            // parseInt throws and nothing below catches it.
                            int num = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("numero")));

                            // Section heading of the verse
                            entry = database.getHeading(bookKey, chapterNumber, num);

                            // Headings are queued without an utterance id and followed by a 900 ms
                            // pause; a null or empty heading is skipped.
                            if (!(entry == null || entry.equals(""))) {
                                ttsRef.get().speak(entry, TextToSpeech.QUEUE_ADD, null);
                                ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, paramsSilence);
                            }

                            String txt = cursor.getString(cursor.getColumnIndexOrThrow("texto"));

                            // Empty verse text is skipped, so its 800 ms pause is skipped as well.
                            if (!(txt == null || txt.equals(""))) {
                                ttsRef.get().speak(txt, TextToSpeech.QUEUE_ADD, paramsChapter);
                                ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, paramsSilence);
                            }
                        } while (cursor.moveToNext());
                    }

                    ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, paramsChapter);
                }
            }
        } catch (Resources.NotFoundException ex) {
            //
        }
    }

    /**
     * Builds the row adapter with no cursor; onLoadFinished swaps one in later. The three flags
     * are captured as finals, so toggleSection must build a new adapter to change them. getView
     * also reads the live showComments, showNotes and showNumbers fields, so both values decide
     * what a row shows.
     */
    public VerseAdapter createAdapter(final boolean commentsDisplayed, final boolean notesDisplayed, final boolean numbersDisplayed) {

        return new VerseAdapter(baseContext, R.layout.married_meshele, null, from, to, 2) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Keeps the adapter's cursor in a field shared with the click and context
                // handlers; the base getView has positioned it on this row before the mark and bis
                // columns are read below.
                currentCursor = getCursor();
                View view = super.getView(position, convertView, parent);

                // ViewHolder pattern caching
                rowHolder = (VerseAdapter.ViewHolder) view.getTag();

                // Row views come from the ViewHolder stored as the row's tag.
                TextView verse = rowHolder.verse;
                TextView ordinal = rowHolder.number;
                TextView txtCommentView = rowHolder.comment;
                TextView txtNoteView = rowHolder.note;
                TextView label = rowHolder.heading;

                ImageView menuIcon = rowHolder.menuIcon;
                ImageView shareIcon = rowHolder.shareIcon;

                String rawText = String.valueOf(verse.getText());
                // The stored verse text may contain HTML, so the text the base adapter bound is
                // read back and parsed into styled text.
                verse.setText(Html.fromHtml(rawText));

                menuIcon.setColorFilter(baseContext.getResources().getColor(R.color.dtramplSimons));
                shareIcon.setColorFilter(baseContext.getResources().getColor(R.color.jaxseDsco));

                // "mark" holds the mark index as a string, "0" meaning unmarked; "bis" equal to
                // "1" selects italics below.
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                // The verse number is read back from the bound number view, so that column must
                // hold digits.
                final int verseVal = Integer.parseInt(ordinal.getText().toString());
                // The row id is what the note dialog receives for this verse.
                final int rowId = (int) cursorAdapter.getItemId(position);

                // A string resource of "1" turns headings on for this build; any other value hides
                // them for every row.
                String headingSwitch = baseContext.getResources().getString(R.string.rfriendsGroun);

                final String textBinding = rawText;

                // Section headings
                if (headingSwitch.equals("1")) {

                    // A non-null heading is shown even when empty; a null heading hides the label.
                    String entry = database.getHeading(bookKey, chapterNumber, verseVal);

                    if (!(entry == null)) {
                        label.setVisibility(View.VISIBLE);
                        label.setText(entry);
                    } else
                        label.setVisibility(View.GONE);

                } else {
                    label.setVisibility(View.GONE);
                }

                String commentSwitch = baseContext.getResources().getString(R.string.cwatchBoards);
                // Comments show only when the resource switch is "1", the flag captured by this
                // adapter is on, and a comment exists while the live showComments field is also
                // on.
                if (!commentSwitch.equals("1") || !commentsDisplayed) {

                    txtCommentView.setVisibility(View.GONE);

                } else {

                    // The MovementMethod must be set before calling setText()
                    txtCommentView.setMovementMethod(ClickableMovementMethod.getInstance());

                    // The comment text is HTML, and the clickable movement method set above makes
                    // links in it respond to taps.
                    final String comment = database.getComment(bookKey, verseVal, chapterNumber);

                    if (comment == null || !showComments) {

                        txtCommentView.setVisibility(View.GONE);
                        txtCommentView.setText("");

                    } else {

                        txtCommentView.setVisibility(View.VISIBLE);
                        txtCommentView.setText(Html.fromHtml(comment));

                    }

                }

                final String noteSwitch = baseContext.getResources().getString(R.string.irehobLatter);
                if (!noteSwitch.equals("1") || !notesDisplayed) {

                    txtNoteView.setVisibility(View.GONE);

                } else {

                    // Notes follow the same three-part rule as comments, with their own resource
                    // switch and flags.
                    final String note = database.getNote(bookKey, verseVal, chapterNumber);

                    if (note == null || !showNotes) {

                        txtNoteView.setVisibility(View.GONE);
                        txtNoteView.setText("");

                    } else {

                        txtNoteView.setVisibility(View.VISIBLE);

                        // The stored note is "text|date", display only the text
                        String[] memoString = note.split("\\|");
                        // "|" is a regex metacharacter, hence the escaped split; for example "Read
                        // again|stamp" displays "Read again". Text without a "|" shows in full.
                        String memoText = memoString[0];
                        txtNoteView.setText(memoText);

                    }

                }

                // Highlight the daily verse if it has no mark
                if (dailyFlag == 1 && verseVal == verseNumber && mark.equals("0")) {
                    // The daily verse, when unmarked, swaps the normal colours: text colour as
                    // background, plain colour as text, highlight colour for number, icons and
                    // heading.
                    view.setBackgroundColor(textColor);
                    verse.setTextColor(defaultColor);
                    ordinal.setTextColor(highlightColor);
                    menuIcon.setColorFilter(highlightColor);
                    label.setTextColor(highlightColor);
                    shareIcon.setColorFilter(baseContext.getResources().getColor(R.color.runwallAhasue));
                } else {

                    // Starts from the plain scheme, then replaces the background if the verse has
                    // a mark or is the target verse.
                    view.setBackgroundColor(defaultColor);
                    verse.setTextColor(secondaryTextColor);
                    ordinal.setTextColor(textColor);
                    menuIcon.setColorFilter(textColor);
                    label.setTextColor(commentColor);
                    shareIcon.setColorFilter(baseContext.getResources().getColor(R.color.jaxseDsco));

                    // mark must be numeric; a non-numeric mark throws here before the
                    // comparison below.
                    int markIndex = Integer.parseInt(mark);

                    // If the verse has a mark, use its color
                    if (!mark.equals("0")) {

                        // The colour for the mark index is looked up through
                        // prefsHelper.getMarkKey and prefsHelper.getMarkColor.
                        view.setBackgroundColor(prefsHelper.getMarkColor(baseContext, prefsHelper.getMarkKey(markIndex)));

                        // Night mode: increase contrast
                        if (modType == 2) {

                            // In night mode (modType 2) marked rows switch heading, number and
                            // icon colours so they stay readable on the mark background.
                            label.setTextColor(baseContext.getResources().getColor(R.color.aclothReven));
                            shareIcon.setColorFilter(baseContext.getResources().getColor(R.color.nduysForga));
                            menuIcon.setColorFilter(baseContext.getResources().getColor(R.color.aclothReven));
                            ordinal.setTextColor(baseContext.getResources().getColor(R.color.aclothReven));

                        }

                    } else {

                        // The verse named by the "Ver" extra gets its own background when
                        // unmarked; other unmarked rows keep the plain background.
                        view.setBackgroundColor(verseVal == verseNumber ? getResources().getColor(R.color.efxgaePrayin) : defaultColor);

                    }

                }

                // A bis value of "1" shows the verse in italics; every other value resets the
                // typeface, which matters because row views are reused.
                if (bis.equals("1"))
                    verse.setTypeface(null, Typeface.ITALIC);
                else
                    verse.setTypeface(null, Typeface.NORMAL);

                // The number is hidden only when both the captured flag and the live field are
                // off; it keeps a 10 dp width and stays invisible rather than gone, so the verse
                // text stays indented.
                if (!showNumbers && !numbersDisplayed) {

                    ordinal.setWidth(prefsHelper.dpToPx(baseContext, 10.0F));
                    ordinal.setVisibility(View.INVISIBLE);

                }

                // Tapping a note opens the note dialog for this row's id with daily flag 0, and
                // sets noteOpened so onDestroy dismisses the dialog.
                txtNoteView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Display note manager with daily flag = 0
                        NoteManager.INSTANCE.show(baseContext, rowId, 0);
                        noteOpened = true;

                    }
                });

                // The menu icon opens the same context menu as a long press, since the list was
                // registered for context menus in onCreate.
                menuIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        openContextMenu(view);

                    }
                });

                // Shares this row's verse through the Facebook share dialog, with the verse text
                // as the quote and a store link built from the package name.
                shareIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Uses the raw text read before HTML parsing, captured in textBinding.
                        String facebook = prefsHelper.buildShareText(
                                baseContext, "FB", bookName,
                                String.valueOf(verseVal), String.valueOf(chapterNumber),
                                textBinding
                        );

                        analytics.logEvent(baseContext, "Verse", "Menu", "Facebook");

                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                .setQuote(facebook)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        ShareDialog shareDialog = new ShareDialog(ChapterActivity.this);

                        shareDialog.show(shareLinkContent);

                    }
                });

                // The same row view is returned with its listeners replaced on every bind, so
                // reused views never keep handlers from an earlier position.
                return view;

            }
        };

    }

    // Speak out one verse with the chapter title
    public void speakVerse(String verseText, String verseNumberText) {

        // Reads one verse: the book, chapter and verse number as a title, one second of silence,
        // the section heading if there is one, then the verse text tagged "Verse", so onDone
        // resets ttsPosition afterwards. The second parameter holds the verse number, and must
        // parse as an integer for the heading lookup.
        if (ttsReady && !searching && ttsRef != null && ttsRef.get() != null) {

            try {

                // Only the verse text carries the "Verse" id, so onDone sees that id once the
                // verse has been read.
                final HashMap<String, String> paramsEnd = utteranceParams("Verse");
                final HashMap<String, String> paramsHeader = utteranceParams("Header");
                final HashMap<String, String> paramsSilence = utteranceParams("Silence");

                if (prefsHelper.shouldShowListenHint(baseContext)) {
                    prefsHelper.showNotice(baseContext, rootView,
                            String.valueOf(getResources().getText(R.string.jbreastsBeauti)),
                            "SHORT", 4
                    );
                }

                soundIcon.setColorFilter(getResources().getColor(R.color.nduysForga));

                // Read the chapter name, followed by 1s of silence
                ttsRef.get().speak(this.bookName + " " + this.chapterNumber + " " + verseNumberText,
                        TextToSpeech.QUEUE_ADD, paramsHeader
                );

                // Gives a one-second gap between the title and the heading or verse.
                ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, paramsSilence);

                // Read the section heading
                String entry = database.getHeading(bookKey, chapterNumber, Integer.parseInt(verseNumberText));

                // Same heading rule as in speakChapter: skipped when null or empty, otherwise
                // followed by 900 ms of silence.
                if (!(entry == null || entry.equals(""))) {

                    ttsRef.get().speak(entry, TextToSpeech.QUEUE_ADD, null);
                    ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, paramsSilence);

                }

                // Queued last, so its completion marks the end of the single-verse reading.
                ttsRef.get().speak(verseText,
                        TextToSpeech.QUEUE_ADD, paramsEnd
                );

                ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, paramsEnd);
                return;

            } catch (Resources.NotFoundException ex) {
                return;
            }
        }

        // Reached when the engine is not ready, a search is active or the engine was cleared; a
        // missing resource caught above returns without this toast.
        Toast.makeText(hostActivity, (getResources().getStringArray(R.array.egarmePierced)[0]), Toast.LENGTH_LONG).show();
    }

    /**
     * Called with the result of the loader built in onCreateLoader. The overlay is hidden even
     * when the cursor is unusable, so the loading screen never stays up.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Hide loading icon progress bar
        loadingContainer.setVisibility(View.INVISIBLE);

        if (cursor == null || cursor.isClosed())
            return;
        // Positions the cursor on the first row before the adapter takes it.
        cursor.moveToFirst();
        // swapCursor returns the old cursor without closing it; the loader manages the cursors it
        // delivered.
        cursorAdapter.swapCursor(cursor);

    }

    // Chapter navigation
    public void navigateChapter(String where) {

        // Any open colour sheet is closed first, since it belongs to the verse list being left.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        Intent myIntent;

        // "prev" and "next" are the only actions; any other string only closes the sheet. Each
        // move saves the target chapter under "last" plus the book name, then starts a new
        // ChapterActivity with the "Verse" origin.
        switch (where) {

            case "prev":

                // Speech is stopped but the engine is kept, so it stays shared with the next
                // screen.
                stopSpeech();

                // Moving back from chapter 1 goes to the last chapter of the previous book; for
                // example book 5 chapter 1 leads to book 4 at chapter database.getChapterCount(4).
                if (this.chapterNumber == 1) {

                    int prevBook;
                    prevBook = this.bookNumber - 1;
                    // Book 1 chapter 1 has nothing before it, so the switch ends and the screen
                    // stays.
                    if (prevBook == 0)
                        break;
                    String prevBookName;
                    prevBookName = database.getBookName(prevBook);

                    int prevChapterCount;
                    prevChapterCount = database.getChapterCount(prevBook);

                    // Save last book+chapter
                    SharedPreferences.Editor editor = prefs.edit();
                    // Saves the previous book's last chapter as its last read chapter, under that
                    // book's own name.
                    editor.putString("last" + prevBookName, String.valueOf(prevChapterCount));
                    editor.apply();

                    // Open the last chapter of the previous book
                    myIntent = new Intent(this, ChapterActivity.class);
                    // "Chap" and "ChapQuant" are both the chapter count, because the target is the
                    // book's last chapter.
                    myIntent.putExtra("Book", prevBook);
                    myIntent.putExtra("Chap", prevChapterCount);
                    myIntent.putExtra("ChapQuant", prevChapterCount);
                    myIntent.putExtra("BookName", prevBookName);
                    myIntent.putExtra("twoundOtvhm", "Verse");

                    // Dismiss the daily one
                    if (dailyFlag != 0)
                        finish();
                    // A daily-verse screen is finished before the next one starts; a normal screen
                    // stays on the back stack.
                    startActivity(myIntent);

                } else {

                    // Save last chapter
                    SharedPreferences.Editor editor = prefs.edit();
                    // Within a book, for example chapter 3 saves "2" and opens chapter 2.
                    editor.putString("last" + this.bookName, String.valueOf(this.chapterNumber - 1));
                    editor.apply();

                    // Open the previous chapter
                    myIntent = new Intent(this, ChapterActivity.class);
                    myIntent.putExtra("Book", this.bookNumber);
                    myIntent.putExtra("Chap", this.chapterNumber - 1);
                    myIntent.putExtra("ChapQuant", this.chapterCount);
                    myIntent.putExtra("BookName", this.bookName);
                    myIntent.putExtra("twoundOtvhm", "Verse");

                    if (dailyFlag != 0)
                        finish();
                    startActivity(myIntent);

                }

                // Both branches end with the same backward slide animation.
                overridePendingTransition
                        (R.anim.little_chamber, R.anim.slaugh_hundred);

                break;

            case "next":

                this.stopSpeech();

                // If it is not the last chapter of this book open the next chapter
                if (this.chapterNumber != this.chapterCount) {

                    // Not the last chapter, so the next chapter of this book is saved and opened.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + this.bookName, String.valueOf(this.chapterNumber + 1));
                    editor.apply();

                    myIntent = new Intent(this, ChapterActivity.class);
                    myIntent.putExtra("Book", this.bookNumber);
                    myIntent.putExtra("Chap", this.chapterNumber + 1);
                    myIntent.putExtra("ChapQuant", this.chapterCount);
                    myIntent.putExtra("BookName", this.bookName);
                    myIntent.putExtra("twoundOtvhm", "Verse");

                    if (dailyFlag != 0)
                        finish();
                    startActivity(myIntent);

                    overridePendingTransition
                            (R.anim.berech_peopl, R.anim.avoid_indigna);

                } else {

                    int nextBook;
                    nextBook = this.bookNumber + 1;

                    // If it's not the last book, open its first chapter
                    if (nextBook <= this.bookTotal) {

                        // From the last chapter, the first chapter of the next book opens,
                        // provided bookTotal allows it; with bookTotal 0 from preferences, nothing
                        // opens.
                        String nextBookName = database.getBookName(nextBook);

                        int maxChaptersNext = database.getChapterCount(nextBook);

                        SharedPreferences.Editor editor = prefs.edit();
                        // The new book is saved at chapter 1.
                        editor.putString("last" + nextBookName, String.valueOf(1));
                        editor.apply();

                        myIntent = new Intent(this, ChapterActivity.class);
                        myIntent.putExtra("Book", nextBook);
                        myIntent.putExtra("Chap", 1);
                        myIntent.putExtra("ChapQuant", maxChaptersNext);
                        myIntent.putExtra("BookName", nextBookName);
                        myIntent.putExtra("twoundOtvhm", "Verse");

                        if (dailyFlag != 0)
                            finish();
                        startActivity(myIntent);

                        overridePendingTransition
                                (R.anim.berech_peopl, R.anim.avoid_indigna);

                    }
                }
                break;
        }
    }

    // Store the selected verse and show the color bottom sheet
    public void showColorSheet(final String verseId, final int position, final int priorColor,
                               final String verseNumberText, final String verseText) {
        // Saves the chosen verse's id, list position, current background colour, number and text
        // in preferences, then opens the colour sheet. thopePromi reads these keys back, so
        // the keys written here must match the ones read there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putString("sheartCampedber", verseNumberText);
                editor.putString("ver_text", verseText);
                editor.apply();
                // API 21 and later get one sheet layout, older versions another.
                int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.wicked_saying
                        : R.layout.branch_judgm;
                View sheetView = getLayoutInflater().inflate(layoutId, null);
                bottomSheet = new BottomSheetDialog(ChapterActivity.this);
                bottomSheet.setContentView(sheetView);
                // The sheet is shown only while the host activity is alive, but it is still stored
                // in bottomSheet, so the dismiss paths can close it.
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * Routes this action through onBackPressed, so the speech release and the back counter run as
     * well, and reports it handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Search query handler. A non-empty query shows the empty view, sets searching and filters the
     * adapter; the FilterQueryProvider runs the search. An empty query clears the filter, ends
     * searching and repeats the loader call so the full chapter returns; a null query sets
     * searching and filters with null.
     */
    @Override
    public synchronized boolean onQueryTextSubmit(String query) {

        // The empty view is shown while a query is active; onMenuItemActionCollapse hides it
        // again.
        if (query != null && !query.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }

        searching = true;

        // Empty query, load all verses
        if (query != null && query.equals("")) {

            // Runs the filter with "", whose provider returns the adapter's current cursor.
            cursorAdapter.getFilter().filter("");
            searching = false;

            LoaderManager loaderManager = LoaderManager.getInstance(hostActivity);
            loaderManager.restartLoader(LOADER_QUERY_1, null, this);

        } else {

            cursorAdapter.getFilter().filter(query);

        }

        return true;
    }

    /**
     * Builds the verse query against BibleContentProvider's URI. The chapter number is passed as the
     * selection string and the book number as the sort-order string, with no projection or
     * selection arguments.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Uri baseUri;

        baseUri = BibleContentProvider.getInstance().versUri;

        return new CursorLoader(baseContext, baseUri, null,
                String.valueOf(this.chapterNumber), null, String.valueOf(this.bookNumber)
        );
    }


    /**
     * Returns false on every text change, doing nothing with the text.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Back releases speech and counts the press in the shared AppState.backPressCount. From the
     * tenth press onward an exit dialog appears instead of going back; otherwise the normal back
     * runs.
     */
    @Override
    public void onBackPressed() {

        // Stop playing tts
        releaseSpeech();

        AppState.backPressCount++;

        // A screen started with the "Remember" origin also opens the chapter list of its book
        // before going back.
        if (origin != null) {

            if (origin.equals("Remember")) {

                Intent myIntent = new Intent(this, ChaptersActivity.class);
                myIntent.putExtra("Book", bookNumber);
                myIntent.putExtra("BookName", bookName);
                myIntent.putExtra("twoundOtvhm", "Remember");
                startActivity(myIntent);

            }

        }

        // Show the exit dialog after enough back presses
        if (AppState.backPressCount >= 10) {

            // Built and shown each time the threshold is reached; exitDialog keeps only the
            // latest, so onDestroy can dismiss it.
            exitDialog = new Dialog(this, R.style.snjrcySnuffed);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).
                    inflate(R.layout.rachel_courts, null);
            Button yes = linearLayout.findViewById(R.id.yes);
            Button more = linearLayout.findViewById(R.id.more);
            Button no = linearLayout.findViewById(R.id.no);
            exitDialog.setContentView(linearLayout);

            // Shown only while the host is alive, though the buttons below are wired in either
            // case.
            if (hostActivity != null && !hostActivity.isFinishing())
                exitDialog.show();

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exiting resets the counter, marks the app as not in foreground and the
                    // session as inactive, then finishes every activity in this task.
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    AppState.backPressCount = 0;
                    AppState.inForeground = false;
                    prefsHelper.setSessionActive(getApplicationContext(), false);
                    finishAffinity();

                }
            });

            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit and open the store page with more apps
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    AppState.backPressCount = 0;
                    analytics.logEvent(baseContext, "Exit menu", "Button", "More");
                    // Opens the URI from a string resource before finishing all activities.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.lvalianTongue)));
                    startActivity(intent);
                    prefsHelper.setSessionActive(getApplicationContext(), false);
                    finishAffinity();

                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Declining resets the counter and performs the normal back by calling the
                    // superclass directly, which skips this override's counting.
                    AppState.backPressCount = 0;
                    exitDialog.dismiss();
                    ChapterActivity.super.onBackPressed();

                }
            });

        } else
            super.onBackPressed();

    }

    /**
     * Runs when the activity handles a configuration change itself; the flag stops onResume from
     * showing an interstitial.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.configChanged = true;

    }

    /**
     * Runs the action picked from a verse's context menu. Row views come from the long-pressed
     * row's ViewHolder, and the adapter's row id serves as the database verse id. Actions that
     * change the database repeat the loader call afterwards, and unknown items go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The menu info belongs to the list because onCreate registered the list for context
        // menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;

        // Moved to the pressed row here, so the mark lookup below reads that verse.
        currentCursor = (Cursor) cursorAdapter.getItem(position);

        // An empty or missing cursor leaves nothing to act on, so the superclass handles the item.
        if (currentCursor == null || currentCursor.getCount() == 0)
            return super.onContextItemSelected(item);

        // Row roots are LinearLayouts in the adapter's layout, and the ViewHolder sits on the
        // root's tag.
        LinearLayout rowView = (LinearLayout) info.targetView;

        VerseAdapter.ViewHolder rowHolder = (VerseAdapter.ViewHolder) rowView.getTag();

        final TextView ordinal = rowHolder.number;
        TextView verse = rowHolder.verse;
        TextView txtCommentView = rowHolder.comment;
        TextView txtNoteView = rowHolder.note;

        // Get verse text and info
        String selectedVerseId = String.valueOf(info.id);
        // verseId is the displayed verse number, while selectedVerseId is the row id the database
        // calls use.
        String verseId = String.valueOf(ordinal.getText());
        String verseText = String.valueOf(verse.getText());
        String comText = String.valueOf(txtCommentView.getText());
        String noteText = String.valueOf(txtNoteView.getText());

        // Build sharing texts
        String facebook = prefsHelper.buildShareText(
                baseContext, "FB", bookName,
                verseId, String.valueOf(chapterNumber),
                verseText
        );

        // The three share texts differ only in the target prefsHelper.buildShareText formats for:
        // "FB", "Other" and "WA".
        String other = prefsHelper.buildShareText(
                baseContext, "Other", bookName,
                verseId, String.valueOf(chapterNumber),
                verseText
        );

        String whatsapp = prefsHelper.buildShareText(
                baseContext, "WA", bookName,
                verseId, String.valueOf(chapterNumber),
                verseText
        );

        Intent shareIntent;
        // Each branch compares with one menu item id; 7777 is the note-copy item added in
        // onCreateContextMenu.
        int itemId = item.getItemId();

        if (itemId == R.id.fav) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Menu", "Favorites");

            // toggleFavorite's boolean selects which of the two notices is shown.
            if (database.toggleFavorite(selectedVerseId)) {
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.qfearedDamsel)), "SHORT", 1);
            } else {
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.qsuddeHswjv)), "SHORT", 1);
            }

            LoaderManager loaderManager = LoaderManager.getInstance(hostActivity);
            loaderManager.restartLoader(LOADER_QUERY_1, null, this);

        } else if (itemId == R.id.mark) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Menu", "Mark");

            // The row's background colour becomes the start of the animation or the prior colour
            // stored for the sheet; this cast needs a plain colour background, which getView
            // always sets.
            int verseColor = ((ColorDrawable) rowView.getBackground()).getColor();

            // Reads the mark of the long-pressed row.
            String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));

            // If the verse has no mark
            if (mark.equals("0")) {

                // An unmarked verse opens the colour sheet; the mark is written later in
                // thopePromi.
                showColorSheet(selectedVerseId, position, verseColor, verseId, verseText);

            } else {

                // A marked verse has its mark cleared to 0 and its background animated back to the
                // plain colour over 300 ms.
                database.setMark(selectedVerseId, 0);

                prefsHelper.animateBackground(baseContext, rowView, verseColor, defaultColor, 300, 0);

                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.wwrathReprov)), "SHORT", 3);

            }

            LoaderManager loaderManager = LoaderManager.getInstance(hostActivity);
            loaderManager.restartLoader(LOADER_QUERY_1, null, this);

        } else if (itemId == R.id.listen) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Menu", "Listen");

            // The item toggles speech: stop if speaking, otherwise speak this verse, creating the
            // engine first if it is not ready.
            if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {

                ttsRef.get().stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.dtramplSimons));
            } else if (ttsReady)
                speakVerse(verseText, verseId);
            else
                startSpeech(2, verseText, verseId);

        } else if (itemId == R.id.note) {

            // Display note manager
            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Menu", "Notes");

            // selectedVerseId comes from the row id, so it always parses as an integer here.
            NoteManager.INSTANCE.show(baseContext, Integer.parseInt(selectedVerseId), 0);
            noteOpened = true;

        } else if (itemId == 7777) {
            // Copy the note

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // noteText is the displayed note, already stripped of its "|" suffix by getView.
            if (clipboard != null) {

                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteText);
                clipboard.setPrimaryClip(clip);
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.ciniquitWqivt)), "SHORT", 0);

            }

        } else if (itemId == R.id.whats) {

            // If Whatsapp is installed
            if (prefsHelper.isWhatsappInstalled(baseContext)) {

                try {

                    if (analytics != null)
                        analytics.logEvent(baseContext, "Chapter", "Menu", "Whatsapp");

                    Intent sendIntent = new Intent();

                    sendIntent.setAction(Intent.ACTION_SEND);
                    // Targets the WhatsApp package directly; the catch covers the case where it
                    // cannot handle the intent.
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, whatsapp);

                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);

                } catch (ActivityNotFoundException e) {
                    // Whatsapp could not be opened
                }

            }

        } else if (itemId == R.id.share) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Menu", "Share");

            // Generic share with a chooser, using the "Other" share text and a subject from
            // resources.
            shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.iunpunisDvn));
            shareIntent.putExtra(Intent.EXTRA_TEXT, other);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent,
                    getResources().getString(R.string.vdevilRaise)
            ));

        } else if (itemId == R.id.face) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Menu", "Facebook");

            // Same Facebook share as the row's share icon, built from the "FB" text.
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setQuote(facebook)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();

            ShareDialog shareDialog = new ShareDialog(this);

            shareDialog.show(shareLinkContent);

        } else if (itemId == R.id.copy) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Menu", "Copy");

            // Copies the "Other" share text, which holds more than the bare verse.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), other);
                clipboard.setPrimaryClip(clip);
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.ciniquitWqivt)), "SHORT", 0);
            }

        } else if (itemId == R.id.copycom) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Menu", "Copy commentary");

            // The comment is copied only when the row shows one.
            if (!comText.equals("")) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comText);
                    clipboard.setPrimaryClip(clip);
                    prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.ciniquitWqivt)), "SHORT", 0);
                }

            }

        } else if (itemId == R.id.share_as_img) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Menu", "Share with img");

            // Passes the style from prefsHelper.getImageStyle as the last argument.
            prefsHelper.showVerseImage(
                    baseContext, "Verse", chapterCount, verseText,
                    bookName, verseId, chapterNumber, bookNumber,
                    prefsHelper.getImageStyle(baseContext)
            );

        } else return super.onContextItemSelected(item);

        // Every handled branch reports the item as consumed.
        return true;
    }

    /**
     * Sets up the chapter screen in a strict order: layout, orientation tracking, action bar, ads,
     * preferences, colours, intent extras, list and loading overlay, loader start, adapter, then
     * all click and swipe handlers. The adapter and listView must exist before the handlers that
     * use them are attached.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById below.
        setContentView(R.layout.themse_priso);

        // AppState.orientation 0 means no orientation was recorded yet. A later instance that
        // finds a different orientation treats itself as a configuration change, which suppresses
        // the interstitial in onResume.
        final int orientation = getResources().getConfiguration().orientation;

        // Checks the orientation of the screen
        if (AppState.orientation != 0) {
            if (AppState.orientation != orientation) {
                this.configChanged = true;
                AppState.orientation = orientation;
            }
        } else
            AppState.orientation = orientation;

        // hostActivity is used for the finishing checks before dialogs are shown and for
        // LoaderManager.getInstance.
        hostActivity = this;

        ActionBar bar = getSupportActionBar();

        prefsHelper.setupWindow(baseContext, getWindow());

        // The ad SDKs are initialized only when AdMob is enabled and prefsHelper reports ads
        // enabled.
        if (AppState.admobEnabled && prefsHelper.areAdsEnabled(baseContext)) {
            prefsHelper.initAds(baseContext.getApplicationContext());
            prefsHelper.initAdNetworks(baseContext.getApplicationContext());
        }

        // The window's content frame, used as the anchor for notices and as the parent of the
        // loading overlay.
        rootView = findViewById(android.R.id.content);

        bottomBar = findViewById(R.id.nwzvmhQorjm);

        // Get the ad container
        adContainer = findViewById(R.id.wcallinCjgxe);

        emptyView = findViewById(android.R.id.empty);

        if (bar != null) {

            bar.setDisplayHomeAsUpEnabled(true);

            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
            final LayoutInflater mInflater = LayoutInflater.from(this);

            // The custom action bar view holds the tappable title showing book and chapter.
            final View mCustomView = mInflater.inflate(R.layout.theref_remalia, null);

            // Label text with book and chapter name
            titleView = mCustomView
                    .findViewById(R.id.hbrethrCompa);

            bar.setCustomView(mCustomView);

            bar.setDisplayShowCustomEnabled(true);

        }

        // The default font size is an integer parsed from a string resource.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(baseContext.getString(R.string.hjebusRotnv)));

        this.bookTotal = prefs.getInt("bookTotal", 0);
        // Comments, notes and numbers default to shown the first time.
        this.showComments = prefs.getBoolean("showComments", true);
        this.showNotes = prefs.getBoolean("showNotes", true);
        this.showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        this.modType = prefs.getInt("modType", 1);
        this.isPurchased = prefs.getBoolean("isPurchased", false);

        // Counts chapter screens opened during this process in shared AppState.
        AppState.chapterOpenCount = AppState.chapterOpenCount + 1;

        // Stored in AppState for code that reads it elsewhere; "DEFAULT" when the key is unset.
        AppState.savedSetting = prefs.getString("xbkmnrEnoug", "DEFAULT");

        // Screen view
        if (analytics != null)
            analytics.logScreen(this, "Verses");

        LinearLayout contentFrame;
        contentFrame = findViewById(R.id.contenido);

        // prefsHelper.getAdType picks the network: 0 hides the ad area, 1 Facebook native, 2 AdMob
        // native, 3 web banner, 4 AdMob banner. Other values load nothing.
        if (prefsHelper.areAdsEnabled(baseContext) && !noBanner && !isPurchased) {

            int adType = prefsHelper.getAdType(this);
            switch (adType) {

                case 0:

                    // With the ad area hidden, the content frame's bottom padding meant for it is
                    // removed as well.
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        contentFrame.setPadding(0, 0, 0, 0);
                    }

                    break;
                case 1:

                    loadFacebookNativeBanner();
                    break;
                case 2:

                    loadAdmobNative();
                    break;
                case 3:

                    loadWebAd();
                    break;

                case 4:

                    loadAdmobBanner();
                    break;
            }

        }

        // If the user has purchased or chooses to not display the ad banner
        if (noBanner || isPurchased) {

            // A purchase or the noBanner setting hides the ad area even if a load started above.
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                contentFrame.setPadding(0, 0, 0, 0);
            }

        }

        // Row colours are resolved once here and shared with the adapter.
        defaultColor = getResources().getColor(R.color.emcjgnMxehi);
        secondaryTextColor = getResources().getColor(R.color.nduysForga);

        textColor = getResources().getColor(R.color.dtramplSimons);

        highlightColor = getResources().getColor(R.color.aclothReven);

        commentColor = getResources().getColor(R.color.feshtaolJews);

        // Applies the stored night mode value for the whole app.
        AppCompatDelegate.setDefaultNightMode(modType);

        // Book data from the calling intent
        final Bundle extras = getIntent().getExtras();

        // Without extras, the book, chapter and verse fields keep their zero defaults.
        if (extras != null) {

            this.bookNumber = extras.getInt("Book");
            this.chapterNumber = extras.getInt("Chap");
            // "Ver" is 0 when the caller passes no verse.
            this.verseNumber = extras.getInt("Ver");
            this.chapterCount = extras.getInt("ChapQuant");
            this.bookName = extras.getString("BookName");

            // "Daily" is 1 for the daily-verse entry; absent it reads as 0.
            this.dailyFlag = extras.getInt("Daily");

            // Origin of class call
            origin = extras.getString("twoundOtvhm");

            // "Daily" and "Remember" origins record in AppState that the app was opened from a
            // notification.
            if (origin != null)
                if (origin.equals("Daily") || origin.equals("Remember"))
                    AppState.openedFromNotification = true;

            // Opened from the daily verse: save the last chapter and clear the notification
            if (this.dailyFlag == 1) {

                SharedPreferences.Editor editor;

                // A daily-verse entry saves the chapter as last read for its book and records the
                // book.
                editor = prefs.edit();
                editor.putString("last" + this.bookName, String.valueOf(this.chapterNumber));
                editor.putInt("lastBook", this.bookNumber);

                editor.apply();

                // Clears the notification posted under this id once the verse is shown.
                final NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if (mNotifyMgr != null)
                    mNotifyMgr.cancel(3010);

            }

            // Remembered for the "Remember" destination of the home screen, which reopens it.
            prefsHelper.saveVerseData(baseContext, "rememberVerse", chapterCount, "", bookNumber, bookName, verseNumber, chapterNumber, 0);

        }

        listView = findViewById(android.R.id.list);

        // Text filtering lets the adapter's FilterQueryProvider serve searches.
        listView.setTextFilterEnabled(true);

        listView.setOnScrollListener(scrollListener);

        // Single choice mode lets a tapped row stay selected after the reload.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        listView.setSelector(R.color.rthankfOrderin);

        // A full-screen overlay with a spinner covers the content until onLoadFinished hides it.
        loadingContainer = new RelativeLayout(baseContext);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.emcjgnMxehi));

        ProgressBar progressBar = new ProgressBar
                (baseContext, null, android.R.attr.progressBarStyleLarge);

        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(true);

        // The same spinner is also set as the list's empty view.
        listView.setEmptyView(progressBar);

        // The spinner is 100 by 100 pixels and centred in the overlay.
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(100, 100);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingContainer.addView(progressBar, centerParams);

        // Added to the content frame, so it covers the list and bars.
        rootView.addView(loadingContainer);

        LoaderManager loaderManager = LoaderManager.getInstance(hostActivity);

        loaderManager.initLoader(LOADER_QUERY_1, null, this).forceLoad();

        // The title reads book name, a space, then chapter number, for example "Genesis 3".
        String chapterNumberLabel = MessageFormat.format("{0} {1}", this.bookName, this.chapterNumber);

        titleView.setText(chapterNumberLabel);

        // Must be set before rows are drawn, since getView uses it for heading, comment and note
        // lookups.
        bookKey = database.getBookKey(this.bookNumber);

        // Built with no cursor; the loader's result fills it.
        cursorAdapter = createAdapter(this.showComments, this.showNotes, this.showNumbers);
        listView.setAdapter(cursorAdapter);

        // Scroll to the requested verse
        if (verseNumber != 0) {

            // Posted to the list so scrolling happens after layout. List positions start at 0, so
            // verse 5 goes to row 4; a failure is ignored.
            Runnable mUpdateListViewTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        listView.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        listView.setSelection(verseNumber - 1);
                    } catch (Exception ignored) {

                    }
                }
            };
            listView.post(mUpdateListViewTask);

        }

        ImageView homeImage;

        // Home opens MainActivity without finishing this screen.
        homeImage = findViewById(R.id.home);

        homeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent myIntent;
                myIntent = new Intent(ChapterActivity.this,
                        MainActivity.class);
                ChapterActivity.this.startActivity(myIntent);

            }
        });

        ImageView prevImage;
        ImageView nextImage;

        prevImage = findViewById(R.id.prev);
        nextImage = findViewById(R.id.next);

        // Dims the back arrow on the first chapter of the first book, where "prev" does nothing.
        if (this.bookNumber == 1 && this.chapterNumber == 1) {

            prevImage.setColorFilter(getResources().getColor(R.color.mstorehDream));

        } else {

            prevImage.setColorFilter(getResources().getColor(R.color.dtramplSimons));

        }

        // Dims the forward arrow on the last chapter of the last book, using bookTotal from
        // preferences.
        if (this.bookNumber == this.bookTotal && this.chapterNumber == this.chapterCount) {

            nextImage.setColorFilter(getResources().getColor(R.color.mstorehDream));

        } else {

            nextImage.setColorFilter(getResources().getColor(R.color.dtramplSimons));

        }

        prevImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                navigateChapter("prev");

            }
        });

        nextImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                navigateChapter("next");

            }
        });

        soundIcon = findViewById(R.id.sound);

        // Bottom bar speaker: stop if speaking, speak the chapter if the engine is ready,
        // otherwise create the engine in mode 1 and speak once ready.
        soundIcon.setColorFilter(getResources().getColor(R.color.dtramplSimons));

        soundIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {

                    // Stop speaking and reset the speaker icon color
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.dtramplSimons));

                } else if (ttsReady)
                    speakChapter(cursorAdapter.getCursor());
                else
                    startSpeech(1, "", "");

            }
        });

        // Comments: show or hide comments section
        commentsIcon = findViewById(R.id.comments);

        // A resource value of "0" removes the comments button for this build; otherwise its tint
        // shows the saved state.
        if (getResources().getString(R.string.cwatchBoards).equals("0")) {
            commentsIcon.setVisibility(View.GONE);
        } else {

            commentsIcon.setColorFilter(
                    this.showComments ?
                            getResources().getColor(R.color.dtramplSimons) :
                            getResources().getColor(R.color.yresurrCorne)
            );


            commentsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    toggleSection(1);

                }
            });

        }

        // Notes: show or hide notes section
        notesIcon = findViewById(R.id.notes);

        // Notes follow the same rule with their own resource switch.
        if (getResources().getString(R.string.irehobLatter).equals("0")) {
            notesIcon.setVisibility(View.GONE);
        } else {

            notesIcon.setColorFilter(
                    this.showNotes
                            ? getResources().getColor(R.color.dtramplSimons)
                            : getResources().getColor(R.color.yresurrCorne));

            notesIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSection(2);
                }
            });

        }

        // Numbers: show or hide verse numbers
        numbersIcon = findViewById(R.id.numbers);

        // The numbers button has no resource switch and is always shown.
        numbersIcon.setColorFilter(
                this.showNumbers
                        ? getResources().getColor(R.color.dtramplSimons)
                        : getResources().getColor(R.color.yresurrCorne));

        numbersIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(3);
            }
        });

        // Text: change font size and background
        ImageView textIcon = findViewById(R.id.text);

        textIcon.setColorFilter(getResources().getColor(R.color.dtramplSimons));

        textIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                analytics.logEvent(baseContext, "Chapter", "Click", "Font");
                // Gives the text size dialog the full chapter position, so it can reopen this
                // place after a change; textSizeOpened lets onStop and onDestroy dismiss it.
                TextSizeDialog.INSTANCE.show(baseContext, verseNumber, bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
                textSizeOpened = true;
            }
        });

        // Needed for onCreateContextMenu and for the row menu icons that call openContextMenu.
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View rowView, final int position, long id) {

                // Tapping a row toggles its mark: an unmarked verse opens the colour sheet, a
                // marked one has its mark cleared with an animation back to the plain colour. The
                // list is reloaded in both cases.
                currentCursor = (Cursor) cursorAdapter.getItem(position);

                if (currentCursor != null) {

                    VerseAdapter.ViewHolder rowHolder = (VerseAdapter.ViewHolder) rowView.getTag();

                    TextView verse = rowHolder.verse;

                    String selectedVerseText = String.valueOf(verse.getText());

                    TextView ordinal = rowHolder.number;
                    String verseNumberText = String.valueOf(ordinal.getText());

                    String selectedVerseId = String.valueOf(id);

                    // getItem moved the adapter cursor to this row, so the mark read here belongs
                    // to the tapped verse.
                    String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));

                    // The current background becomes the prior colour for the sheet or the start
                    // of the clear animation.
                    int verseColor = ((ColorDrawable) rowView.getBackground()).getColor();

                    // Only offer the colors if the verse doesn't have a mark yet
                    if (mark.equals("0")) {

                        showColorSheet(selectedVerseId, position, verseColor, verseNumberText, selectedVerseText);

                    } else {

                        // The row id is the database verse id; mark 0 means unmarked.
                        database.setMark(selectedVerseId, 0);

                        prefsHelper.animateBackground(baseContext, rowView, verseColor, defaultColor, 300, dailyFlag);
                        prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.wwrathReprov)), "SHORT", 3);

                    }

                    // Marks the row selected before the reload rebinds the list.
                    rowView.setSelected(true);
                    LoaderManager loaderManager = LoaderManager.getInstance(hostActivity);
                    loaderManager.restartLoader(LOADER_QUERY_1, null, ChapterActivity.this);

                }

            }
        });

        // Serves adapter filtering. Constraints longer than one character search this chapter, a
        // single character returns the whole chapter, and null or empty returns the adapter's
        // current cursor unchanged.
        cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence constraint) {

                if (constraint != null && constraint.length() != 0) {

                    if (constraint.length() > 1) {
                        return database.searchVerses(bookNumber, chapterNumber, constraint.toString());
                    }

                    return database.getVerses(bookNumber, chapterNumber);
                }

                return cursorAdapter.getCursor();

            }

        });

        // Let the user change chapter from the title
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the title opens the chapter picker for this book and sets the flag that
                // lets onPause and onDestroy dismiss it.
                ChapterDialog.INSTANCE.show(baseContext, ChapterActivity.this
                        .bookNumber, ChapterActivity.this.chapterCount, ChapterActivity.this.bookName);
                chaptersOpened = true;

            }
        });

        // Change chapter with swipes
        listView.setOnTouchListener(new SwipeTouchListener(baseContext) {

            // Swipe left means next chapter and swipe right previous; swiping down shows the
            // bottom bar and swiping up hides it.
            @Override
            public void onSwipeLeft() {
                ChapterActivity.this.navigateChapter("next");
            }

            @Override
            public void onSwipeRight() {
                ChapterActivity.this.navigateChapter("prev");
            }

            @Override
            public void onSwipeDown() {
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeUp() {
                bottomBar.setVisibility(View.GONE);
            }

        });


    }

    // Context menu for every verse
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Inflates the verse menu, then adjusts it for the pressed row: hides comment copy when
        // there is no comment, adds a note-copy item when a note is shown, hides WhatsApp when not
        // installed, and retitles favorite and mark by the verse's state.
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.jhszq_beast, menu);

        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsappItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem commentCopy = menu.findItem(R.id.copycom);

        // Holds the pressed row and its adapter id; the ViewHolder gives the texts used below.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout rowView = (LinearLayout) info.targetView;

        VerseAdapter.ViewHolder rowHolder = (VerseAdapter.ViewHolder) rowView.getTag();

        TextView txtCommentView = rowHolder.comment;
        TextView txtNoteView = rowHolder.note;

        String comText = String.valueOf(txtCommentView.getText());
        String selectedVerseId = String.valueOf(info.id);
        String noteText = String.valueOf(txtNoteView.getText());

        // Comments display
        if (getResources().getString(R.string.cwatchBoards).equals("0")) {
            // Builds with the comment feature off never offer comment copy.
            commentCopy.setVisible(false);
        }

        // Also hidden when the comment is empty or matches the copied notice string from
        // resources.
        if (comText.equals("") || (comText.contentEquals(baseContext.getResources().getText(R.string.ciniquitWqivt)))) {
            commentCopy.setVisible(false);
        }

        // Notes display
        if (getResources().getString(R.string.irehobLatter).equals("0")) {
            noteItem.setVisible(false);
        } else if (!noteText.equals("") && !noteText.contentEquals(baseContext.getResources().getText(R.string.voughtFlesh))) {
            noteItem.setTitle(getResources().getText(R.string.ivawxzBolste));
            menu.add(0, 7777, 9, baseContext.getResources().getText(R.string.uconceFsbch));
        }

        // Whatsapp installed
        whatsappItem.setVisible(prefsHelper.isWhatsappInstalled(baseContext));

        // isFavorite decides the favorite item's title.
        if (database.isFavorite(selectedVerseId)) {
            favItem.setTitle(getResources().getText(R.string.trcobjPitch));
        }

        // A row whose background equals the plain unmarked colour gets one mark title, any other
        // colour the other; the daily or target verse background therefore counts as marked here.
        int verseColor = ((ColorDrawable) rowView.getBackground()).getColor();
        if (verseColor == defaultColor)
            markItem.setTitle(getResources().getText(R.string.gahqgcSilver));
        else
            markItem.setTitle(getResources().getText(R.string.knameLettet));

    }

    /**
     * Inflates two menu resources into one menu, wires the search view to this activity and titles
     * the toggle items by the current state. The menu is kept in optionsMenu so toggleSection can
     * retitle items later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater mMenuInflater;

        mMenuInflater = this.getMenuInflater();
        mMenuInflater.inflate(R.menu.therein_knowe, menu);
        mMenuInflater.inflate(R.menu.jerusal_field, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search item's action view must be the appcompat SearchView for this cast to work.
        MenuItem searchMenuItem = menu.findItem(R.id.hrecoveConstr);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // The hint ends with the book and chapter, so searches are scoped to this chapter.
        searchView.setQueryHint(getResources().getString(R.string.dfruitsMaidens) + " " + bookName + " " + chapterNumber + "...");

        // Without the search service, no searchable info or query listener is attached.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        final MenuItem itemComments = menu.findItem(R.id.comen);
        final MenuItem itemNotes = menu.findItem(R.id.note);
        final MenuItem itemNumbers = menu.findItem(R.id.numbers);
        final MenuItem itemNight = menu.findItem(R.id.menu_night);

        // Only the shown state changes titles here, since the inflated titles cover the hidden
        // state.
        if (showComments)
            itemComments.setTitle(getResources().getString(R.string.vcaptaCause));
        if (showNotes)
            itemNotes.setTitle(getResources().getString(R.string.gobtainDanc));
        if (showNumbers)
            itemNumbers.setTitle(getResources().getString(R.string.pdouihGrievo));
        if (modType == 2)
            itemNight.setTitle(getResources().getString(R.string.ytaughAlmig));

        // On collapse, restore the sound icon color
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                // Collapsing the search ends search mode, hides the empty view and restores the
                // speaker icon.
                searching = false;

                emptyView.setVisibility(View.INVISIBLE);

                soundIcon.setColorFilter(
                        getResources().getColor(R.color.dtramplSimons)
                );

                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                analytics.logEvent(baseContext, "Chapter", "Click", "Search");

                // Expanding the search sets search mode, which blocks speech, and greys the
                // speaker icon.
                searching = true;

                soundIcon.setColorFilter(
                        getResources().getColor(R.color.yresurrCorne)
                );

                return true;
            }
        });

        // Stored last, after all items are configured.
        optionsMenu = menu;

        return true;
    }


    /**
     * Releases everything this screen created: the speech engine, ad objects, web view, list
     * adapter and cursor, pending runnable and any open dialogs. super.onDestroy runs last, after
     * the screen's own cleanup.
     */
    @Override
    public void onDestroy() {

        // The static engine is shut down here, so a screen that replaced this one starts a new
        // engine on its next listen action.
        releaseSpeech();

        if (nativeBannerAd != null) {

            nativeBannerAd.destroy();

        }

        if (admobNativeAd != null) {

            admobNativeAd.destroy();
        }

        if (admobBannerView != null) {

            admobBannerView.destroy();

        }

        if (webView != null) {

            webView.destroy();

        }

        if (adContainer != null) {

            adContainer.removeAllViews();

        }

        // The null test guards nothing; the field is simply cleared.
        if (rowHolder != null)
            rowHolder = null;

        if (listView != null) {

            // Detaching the adapter stops the list from binding rows during teardown.
            listView.setAdapter(null);
        }

        // Clean callbacks from handler
        if (handler != null && pendingRunnable != null) {
            // Cancels the delayed notice from onNewIntent if it has not run yet.
            handler.removeCallbacks(pendingRunnable);
        }

        if (cursorAdapter != null) {

            // Detaches the cursor from the adapter; currentCursor, last read by a handler or
            // getView, is closed next.
            cursorAdapter.swapCursor(null);

        }

        if (currentCursor != null) {
            currentCursor.close();
        }

        if (this.exitDialog != null) {

            exitDialog.dismiss();
            exitDialog.cancel();

        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // Dialog singletons are dismissed only when this screen opened them, tracked by the opened
        // flags.
        if (noteOpened) {
            NoteManager.INSTANCE.dismiss();
        }

        if (chaptersOpened) {
            ChapterDialog.INSTANCE.dismiss();
        }

        if (textSizeOpened) {
            TextSizeDialog.INSTANCE.dismiss();
        }

        // Marks the app as not in the foreground in shared AppState.
        AppState.inForeground = false;

        super.onDestroy();

    }

    /**
     * A new intent for the running screen replaces the stored intent and marks a configuration
     * change. An integer extra under "twoundOtvhm" reloads the list and, after 300 ms, shows one
     * of two notices.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        this.setIntent(intent);

        // Prevents the interstitial in the following onResume.
        this.configChanged = true;

        final Bundle extras;

        extras = intent.getExtras();

        if (extras != null) {

            // 0, also the value when the extra is absent, means no reload and no notice.
            int requestItem = extras.getInt("twoundOtvhm");

            if (requestItem != 0) {

                LoaderManager loaderManager = LoaderManager.getInstance(hostActivity);
                loaderManager.restartLoader(LOADER_QUERY_1, null, this);

                // 1 selects the first message; any other nonzero value selects the second.
                final int messageId = requestItem == 1 ? R.string.blackedOfesv : R.string.mhandPerish;

                // Show the message after a short delay
                pendingRunnable = new Runnable() {

                    @Override
                    public void run() {

                        prefsHelper.showNotice(baseContext, rootView,
                                String.valueOf(getResources().getText(messageId)), "LONG", 2
                        );

                    }

                };

                // pendingRunnable is kept so onPause and onDestroy can cancel it.
                handler.postDelayed(pendingRunnable, 300);

            }

        }

    }

    /**
     * Handles the options menu. Most items log an analytics event and start another activity; the
     * rest toggle sections, start or stop speech, show dialogs or switch night mode. Each handled
     * item returns true, and unknown ones go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        Intent myIntent;
        if (id == R.id.init) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Top Menu", "Home");

            myIntent = new Intent(this, MainActivity.class);
            startActivity(myIntent);
            return true;

        } else if (id == R.id.favorites) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Top Menu", "Favorites");

            myIntent = new Intent(this, FavoritesActivity.class);
            startActivity(myIntent);
            return true;

        } else if (id == R.id.notes) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Top Menu", "Notes");

            myIntent = new Intent(this, KilledSusten.class);
            startActivity(myIntent);
            return true;

        } else if (id == R.id.highlighted) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Top Menu", "Highlighted");

            myIntent = new Intent(this, MarkedVersesActivity.class);
            startActivity(myIntent);
            return true;

        } else if (id == R.id.chapters) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Top Menu", "Chap modal");

            ChapterDialog.INSTANCE.show(baseContext, this.bookNumber, this.chapterCount, this.bookName);
            chaptersOpened = true;

            return true;

        } else if (id == R.id.listen) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Top Menu", "Listen");

            // Same three-way speech toggle as the bottom bar speaker.
            if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {

                ttsRef.get().stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.dtramplSimons));
                return true;
            } else if (ttsReady)
                speakChapter(cursorAdapter.getCursor());
            else
                startSpeech(1, "", "");

            return true;
        } else if (id == R.id.comen) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Top Menu", "Show comments");

            toggleSection(1);

            return true;
        } else if (id == R.id.note) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Top Menu", "Show notes");

            toggleSection(2);

            return true;
        } else if (id == R.id.numbers) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Top Menu", "Show numbers");

            toggleSection(3);

            return true;
        } else if (id == R.id.menu_daily) {

            // Show the daily verse
            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Top Menu", "Daily");

            ArrayList<String> dailyVerse;

            // The daily verse is a stored string list. Index 0 is the chapter count, 1 the text, 2
            // the book, 3 the book name, 4 the verse number, 5 the chapter and 7 the last argument
            // of showVerseImage, so a non-empty list needs at least eight entries, with numbers at
            // 0, 2, 5 and 7.
            dailyVerse = prefsHelper.getStringList(baseContext, "dailyVerse");
            if (dailyVerse.size() > 0) {

                String dailyChapterCount = dailyVerse.get(0);
                String dailyVerseText = dailyVerse.get(1);
                String dailyBook = dailyVerse.get(2);
                String dailyBookName = dailyVerse.get(3);
                String dailyVerseNumber = dailyVerse.get(4);
                String dailyChapter = dailyVerse.get(5);

                String dailyLang = dailyVerse.get(7);

                prefsHelper.showVerseImage(
                        baseContext, "Verse",
                        Integer.parseInt(dailyChapterCount), dailyVerseText, dailyBookName,
                        dailyVerseNumber, Integer.parseInt(dailyChapter),
                        Integer.parseInt(dailyBook), Integer.parseInt(dailyLang)
                );

            }

            return true;
        } else if (id == R.id.menu_random) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Top Menu", "Random");

            myIntent = new Intent(this, VerseActivity.class);
            // The random chapter screen gets the "Random" origin.
            myIntent.putExtra("twoundOtvhm", "Random");
            startActivity(myIntent);
            return true;
        } else if (id == R.id.text_size) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Top Menu", "Text size");

            TextSizeDialog.INSTANCE.show(baseContext, verseNumber, bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
            textSizeOpened = true;
            return true;
        } else if (id == R.id.menu_ads) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Top Menu", "Remove ads");

            myIntent = new Intent(this, RemoveAdsActivity.class);
            startActivity(myIntent);
            return true;
        } else if (id == R.id.menu_settings) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Top Menu", "Settings");

            myIntent = new Intent(this, SettingsActivity.class);
            startActivity(myIntent);
            return true;
        } else if (id == R.id.menu_night) {

            // Toggle night mode
            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Top Menu", "Night");

            // Any value other than 1 switches to 1 and 1 switches to 2; for example, 2 becomes 1
            // and 1 becomes 2.
            if (modType == 2 || modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }

            final SharedPreferences.Editor editor = prefs.edit();
            // Saved before recreating, so onCreate of the new instance reads the new mode.
            editor.putInt("modType", modType).apply();

            // Stop the speech before recreating
            if (hostActivity != null) {
                if (!hostActivity.isFinishing()) {
                    // Speech is released before recreate, because the rebuilt screen would not own
                    // the running engine.
                    releaseSpeech();
                    hostActivity.recreate();
                }
            }

            return true;
        } else return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the screen marks the app as not in the foreground, restores the speaker icon, pauses
     * the web view, closes the chapter picker and colour sheet and cancels the pending notice.
     */
    @Override
    public void onPause() {

        super.onPause();

        AppState.inForeground = false;

        // Only the field is cleared; speech itself keeps running until onStop.
        if (utteranceProgressListener != null) {
            utteranceProgressListener = null;
        }

        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.dtramplSimons));
        }

        // The web view is paused only when ads are enabled; onResume checks the same condition
        // before resuming it.
        if (prefsHelper.areAdsEnabled(this))
            if (webView != null) {
                webView.onPause();
            }

        if (chaptersOpened)
            ChapterDialog.INSTANCE.dismiss();

        if (admobBannerView != null) {

            admobBannerView.pause();

        }

        // Clean callbacks from handler
        if (handler != null && pendingRunnable != null) {
            // Cancelled here so the delayed notice never runs while the screen is paused.
            handler.removeCallbacks(pendingRunnable);
        }

        // An open colour sheet is closed on pause, and the selection in preferences is left for
        // the next showColorSheet.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

    }

    /**
     * Coming back from the stopped state counts as a configuration change, so no interstitial
     * follows the restart.
     */
    @Override
    public void onRestart() {

        super.onRestart();

        configChanged = true;

    }

    /**
     * Returning to the screen marks the app as in the foreground, applies the font scale, resumes
     * ads and the web view, closes any leftover sheet and may show an interstitial.
     */
    @Override
    public void onResume() {

        super.onResume();

        AppState.inForeground = true;

        // Scale the UI by the font size setting
        String floatValue = "1." + fontSize + "f";
        // The setting is written after "1." and parsed as a float: 0 gives 1.0, 3 gives 1.3, and a
        // two-digit value such as 12 gives 1.12.
        float fontScale = Float.parseFloat(floatValue);
        prefsHelper.applyFontScale(this, getResources().getConfiguration(), fontScale);

        if (admobBannerView != null) {
            admobBannerView.resume();
        }

        if (prefsHelper.areAdsEnabled(this))
            if (webView != null) {
                webView.onResume();
            }

        // Any sheet still open is closed here, so it does not return stale after the pause.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // Not when coming from the daily notification or after a recreate
        if (origin != null) {

            // The interstitial needs a known origin, no configuration change seen by this
            // instance, an origin other than "After", "Daily" or "Remember", and no purchase.
            if (!configChanged && !origin.equals("After") && !origin.equals("Daily") && !origin.equals("Remember") && !isPurchased) {
                prefsHelper.showInterstitial(baseContext, hostActivity);
            }
        }

    }

    /**
     * Adds nothing to the default start.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stopping halts speech but keeps the engine, restores the speaker icon, passes the AdMob
     * native ad to destroy(), and after super.onStop dismisses the text size dialog if this screen
     * opened it.
     */
    @Override
    protected void onStop() {

        // Stops speech when the screen is no longer visible; the engine is shut down only in
        // onDestroy.
        stopSpeech();

        AppState.inForeground = false;

        if (utteranceProgressListener != null) {
            utteranceProgressListener = null;
        }

        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.dtramplSimons));
        }

        // The native ad field keeps its reference, so onDestroy passes the same object to destroy()
        // again.
        if (admobNativeAd != null) {

            admobNativeAd.destroy();
        }

        super.onStop();

        if (textSizeOpened) {
            TextSizeDialog.INSTANCE.dismiss();
        }

    }

    // Click handler of the bottom sheet items
    public void thopePromi(final View view) {

        // Handles taps in the colour sheet. It closes the sheet, reads the verse saved by
        // showColorSheet from preferences, applies the chosen colour mark or action, and reloads
        // the list.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // Defaults are used when no sheet selection was saved: row id "1", verse "1", empty text,
        // position 0 and the plain colour.
        String selectedVerseId = prefs.getString("ver_id_color", "1");
        String verseId = prefs.getString("sheartCampedber", "1");
        String verseText = prefs.getString("ver_text", "");
        int listPosition = prefs.getInt("ver_position_color", 0);
        // The prior colour starts the animation toward the new mark, or is where a refused mark
        // animates back to.
        int iPrior = prefs.getInt("ver_prior_color", defaultColor);

        // Get listview item by its position
        View verseView = prefsHelper.getViewByPosition(listPosition, listView);

        // Build sharing text
        String other = prefsHelper.buildShareText(
                baseContext, "Other", bookName,
                verseId, String.valueOf(chapterNumber), verseText
        );

        String sPrefsKey;
        // Each colour button maps to a preference key. prefsHelper.getMarkIndex turns the key into
        // the stored mark and prefsHelper.getMarkColor into the background colour.
        int id = view.getId();

        // The ten colour branches share one pattern: if setMark succeeds, animate from the prior
        // colour to the mark colour over 300 ms and show the notice; otherwise animate from the
        // mark colour back to the prior colour.
        if (id == R.id.gray) {
            sPrefsKey = "joexmyGkzy";
            // The dailyFlag argument passes the daily state to the background animation.
            if (database.setMark(selectedVerseId, prefsHelper.getMarkIndex(sPrefsKey))) {
                prefsHelper.animateBackground(baseContext, verseView, iPrior, prefsHelper.getMarkColor(baseContext, sPrefsKey), 300, dailyFlag);
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
            } else
                prefsHelper.animateBackground(baseContext, verseView, prefsHelper.getMarkColor(baseContext, sPrefsKey), iPrior, 300, dailyFlag);

        } else if (id == R.id.blue) {
            sPrefsKey = "oheadsQneyx";
            if (database.setMark(selectedVerseId, prefsHelper.getMarkIndex(sPrefsKey))) {
                prefsHelper.animateBackground(baseContext, verseView, iPrior, prefsHelper.getMarkColor(baseContext, sPrefsKey), 300, dailyFlag);
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
            } else
                prefsHelper.animateBackground(baseContext, verseView, prefsHelper.getMarkColor(baseContext, sPrefsKey), iPrior, 300, dailyFlag);

        } else if (id == R.id.pink) {
            sPrefsKey = "swhitheSeasons";
            if (database.setMark(selectedVerseId, prefsHelper.getMarkIndex(sPrefsKey))) {
                prefsHelper.animateBackground(baseContext, verseView, iPrior, prefsHelper.getMarkColor(baseContext, sPrefsKey), 300, dailyFlag);
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
            } else
                prefsHelper.animateBackground(baseContext, verseView, prefsHelper.getMarkColor(baseContext, sPrefsKey), iPrior, 300, dailyFlag);

        } else if (id == R.id.skyblue) {
            sPrefsKey = "tbondmeComet";
            if (database.setMark(selectedVerseId, prefsHelper.getMarkIndex(sPrefsKey))) {
                prefsHelper.animateBackground(baseContext, verseView, iPrior, prefsHelper.getMarkColor(baseContext, sPrefsKey), 300, dailyFlag);
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
            } else
                prefsHelper.animateBackground(baseContext, verseView, prefsHelper.getMarkColor(baseContext, sPrefsKey), iPrior, 300, dailyFlag);

        } else if (id == R.id.marineblue) {
            sPrefsKey = "fobadiScape";
            if (database.setMark(selectedVerseId, prefsHelper.getMarkIndex(sPrefsKey))) {
                prefsHelper.animateBackground(baseContext, verseView, iPrior, prefsHelper.getMarkColor(baseContext, sPrefsKey), 300, dailyFlag);
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
            } else
                prefsHelper.animateBackground(baseContext, verseView, prefsHelper.getMarkColor(baseContext, sPrefsKey), iPrior, 300, dailyFlag);

        } else if (id == R.id.yellow) {
            sPrefsKey = "qjoabBetwe";
            if (database.setMark(selectedVerseId, prefsHelper.getMarkIndex(sPrefsKey))) {
                prefsHelper.animateBackground(baseContext, verseView, iPrior, prefsHelper.getMarkColor(baseContext, sPrefsKey), 300, dailyFlag);
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
            } else
                prefsHelper.animateBackground(baseContext, verseView, prefsHelper.getMarkColor(baseContext, sPrefsKey), iPrior, 300, dailyFlag);

        } else if (id == R.id.orange) {
            sPrefsKey = "lmeasurOtherwi";
            if (database.setMark(selectedVerseId, prefsHelper.getMarkIndex(sPrefsKey))) {
                prefsHelper.animateBackground(baseContext, verseView, iPrior, prefsHelper.getMarkColor(baseContext, sPrefsKey), 300, dailyFlag);
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
            } else
                prefsHelper.animateBackground(baseContext, verseView, prefsHelper.getMarkColor(baseContext, sPrefsKey), iPrior, 300, dailyFlag);

        } else if (id == R.id.violet) {
            sPrefsKey = "topenlyCrown";
            if (database.setMark(selectedVerseId, prefsHelper.getMarkIndex(sPrefsKey))) {
                prefsHelper.animateBackground(baseContext, verseView, iPrior, prefsHelper.getMarkColor(baseContext, sPrefsKey), 300, dailyFlag);
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
            } else
                prefsHelper.animateBackground(baseContext, verseView, prefsHelper.getMarkColor(baseContext, sPrefsKey), iPrior, 300, dailyFlag);

        } else if (id == R.id.green) {
            sPrefsKey = "jlackingBehol";
            if (database.setMark(selectedVerseId, prefsHelper.getMarkIndex(sPrefsKey))) {
                prefsHelper.animateBackground(baseContext, verseView, iPrior, prefsHelper.getMarkColor(baseContext, sPrefsKey), 300, dailyFlag);
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
            } else
                prefsHelper.animateBackground(baseContext, verseView, prefsHelper.getMarkColor(baseContext, sPrefsKey), iPrior, 300, dailyFlag);

        } else if (id == R.id.brown) {
            sPrefsKey = "vjerobHsuzr";
            if (database.setMark(selectedVerseId, prefsHelper.getMarkIndex(sPrefsKey))) {
                prefsHelper.animateBackground(baseContext, verseView, iPrior, prefsHelper.getMarkColor(baseContext, sPrefsKey), 300, dailyFlag);
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
            } else
                prefsHelper.animateBackground(baseContext, verseView, prefsHelper.getMarkColor(baseContext, sPrefsKey), iPrior, 300, dailyFlag);

        } else if (id == R.id.awithstGij || id == R.id.txt_favorites) {

            // Favorite buttons in the sheet, icon or label, toggle the favorite and show the
            // matching notice.
            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Bottom menu", "Favorites");

            // A true result from toggleFavorite selects the first notice, false the second.
            if (database.toggleFavorite(selectedVerseId)) {
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.qfearedDamsel)), "SHORT", 1);
            } else {
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.qsuddeHswjv)), "SHORT", 1);
            }

        } else if (id == R.id.jmidnigStiffne || id == R.id.txt_note) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Bottom menu", "Notes");

            // Display note manager with daily flag = 0
            NoteManager.INSTANCE.show(baseContext, Integer.parseInt(selectedVerseId), 0);
            // Opens the note dialog for the saved verse with daily flag 0 and records it for
            // dismissal in onDestroy.
            noteOpened = true;

        } else if (id == R.id.iopenlRose || id == R.id.txt_copy) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Menu", "Copy");

            // The sheet's copy copies only the verse text, unlike the context menu copy, which
            // copies the "Other" share text.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                clipboard.setPrimaryClip(clip);
                prefsHelper.showNotice(baseContext, rootView, String.valueOf(getResources().getText(R.string.ciniquitWqivt)), "SHORT", 0);
            }

        } else if (id == R.id.uroarethZurish || id == R.id.lproceeOppres) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Menu", "Share");

            // Generic share of the saved verse with a chooser, as in the context menu.
            Intent shareIntent;
            shareIntent = new Intent();

            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.iunpunisDvn));
            shareIntent.putExtra(Intent.EXTRA_TEXT, other);

            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(
                    shareIntent, getResources().getString(R.string.vdevilRaise)));

        } else if (id == R.id.mrtjpnQpau || id == R.id.txt_img) {

            if (analytics != null)
                analytics.logEvent(baseContext, "Chapter", "Menu", "Share as img");

            // Same image share as the context menu, using the verse saved for the sheet.
            prefsHelper.showVerseImage(
                    baseContext, "Verse", chapterCount, verseText,
                    bookName, verseId, chapterNumber, bookNumber,
                    prefsHelper.getImageStyle(baseContext)
            );

        } else if (id == R.id.tpjsfaAecwv) {
            // The close button only dismisses the sheet, which is already null after the block at
            // the top.
            if (bottomSheet != null) {
                bottomSheet.dismiss();
                bottomSheet.cancel();
                bottomSheet = null;
            }
        }

        // Reload the list to present the change
        view.setSelected(true);
        // Every sheet action, the close button included, ends with a reload, so the new mark
        // colour comes from the database.
        LoaderManager loaderManager = LoaderManager.getInstance(hostActivity);
        loaderManager.restartLoader(LOADER_QUERY_1, null, this);

    }

    /**
     * When the loader is reset its cursor must no longer be used, so the adapter drops it and the
     * detached cursor is closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        if (this.cursorAdapter != null) {
            Cursor cursor = cursorAdapter.swapCursor(null);
            if (cursor != null)
                cursor.close();
        }

    }

}
