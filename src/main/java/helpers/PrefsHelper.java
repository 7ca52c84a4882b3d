package helpers;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import study.bible.comentary.AppState;
import study.bible.comentary.MainActivity;
import study.bible.comentary.R;
import study.bible.comentary.activities.VerseActivity;
import study.bible.comentary.activity.ChapterActivity;
import study.bible.comentary.components.ToolbarNotificationService;
import study.bible.comentary.messaging.PushMessagingService;

/**
 * The app's settings in the "BiblePreferences" file and the small jobs the screens share: the
 * stored verse lists, the first-run setup, the dialogs, links, sharing, mark colours, view
 * animations, the home-screen shortcut and the ads. Several screens call one operation by
 * different names; those names are one-line delegates.
 */
public class PrefsHelper {
    public static final PrefsHelper INSTANCE = new PrefsHelper();

    private static final String PREFS_NAME = "BiblePreferences";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String MARKET_URL = "market://details?id=";
    /**
     * Colour keys of the ten marks; mark index i (1-10) is MARK_KEYS[i - 1], 0 means no mark.
     */
    private static final String[] MARK_KEYS = {"joexmyGkzy", "oheadsQneyx", "swhitheSeasons",
            "tbondmeComet", "fobadiScape", "qjoabBetwe", "lmeasurOtherwi", "topenlyCrown",
            "jlackingBehol", "vjerobHsuzr"};
    private static final int[] MARK_COLORS = {R.color.joexmyGkzy, R.color.oheadsQneyx,
            R.color.swhitheSeasons, R.color.tbondmeComet, R.color.fobadiScape, R.color.qjoabBetwe,
            R.color.lmeasurOtherwi, R.color.topenlyCrown, R.color.jlackingBehol, R.color.vjerobHsuzr};
    /**
     * Notice backgrounds by kind: 0 copied, 1 favourite, 2 info, 3 mark, 4 listening hint.
     */
    private static final int[] NOTICE_COLORS = {R.color.core_notice_copy, R.color.core_notice_favorite,
            R.color.core_notice_info, R.color.core_notice_mark, R.color.core_notice_listen};
    /**
     * Verse card backgrounds ("imgBg") are numbered 1 to IMAGE_COUNT.
     */
    private static final int IMAGE_COUNT = 5;
    private static final int SHORTCUT_VERSION = 1;
    /**
     * One interstitial for every this many reader screens opened.
     */
    private static final int INTERSTITIAL_EVERY = 5;

    private final Random random = new Random();
    /**
     * The app-level ads switch that MainActivity copies from AppState.isEnabled().
     */
    private boolean enabled = true;

    private PrefsHelper() {
    }

    // Preferences and stored lists

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The string list stored under key, empty when there is none. "dailyVerse" and
     * "rememberVerse" hold 0 chapter count, 1 text, 2 book id, 3 book name, 4 verse, 5 chapter,
     * 6 the day it was stored (yyyyMMdd), 7 card image.
     */
    public ArrayList<String> getStringList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getPreferences(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }

    public ArrayList<String> getVerseData(Context context, String key) {
        return getStringList(context, key);
    }

    /**
     * Stores a verse under key ("dailyVerse", "rememberVerse") in the list layout above.
     */
    public void saveVerseData(Context context, String key, int chapterCount, String text, int bookId,
                              String bookName, int verse, int chapter, int image) {
        JSONArray array = new JSONArray(Arrays.asList(String.valueOf(chapterCount), text,
                String.valueOf(bookId), bookName, String.valueOf(verse), String.valueOf(chapter),
                getToday(), String.valueOf(image)));
        getPreferences(context).edit().putString(key, array.toString()).apply();
    }

    /**
     * The chapter last opened in the book, as ChaptersActivity saves it under "last" + name.
     */
    public String getLastChapter(Context context, String bookName) {
        return getPreferences(context).getString("last" + bookName, null);
    }

    // First-run and daily setup

    /**
     * True when no verse has been chosen for today yet.
     */
    public boolean needsSetup(Context context) {
        ArrayList<String> daily = getStringList(context, "dailyVerse");
        return daily.isEmpty() || !daily.get(6).equals(getToday());
    }

    /**
     * Chooses the day's verse from the data and stores it as "dailyVerse".
     */
    public void runSetup(Context context) {
        BibleDatabase db = BibleDatabase.getInstance(context);
        try (Cursor verse = db.getRandomVerse()) {
            if (verse.moveToFirst()) {
                int book = verse.getInt(verse.getColumnIndexOrThrow("libro"));
                saveVerseData(context, "dailyVerse", db.getChapterCount(book),
                        verse.getString(verse.getColumnIndexOrThrow("texto")), book, db.getBookName(book),
                        verse.getInt(verse.getColumnIndexOrThrow("numero")),
                        verse.getInt(verse.getColumnIndexOrThrow("capitulo")), 1 + random.nextInt(IMAGE_COUNT));
            }
        }
        PushMessagingService.getInstance().registerFcm(context);
    }

    /**
     * The time now as "HH:mm".
     */
    public String getCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    private String getToday() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    // Bible data

    public boolean isDataLoaded(Context context) {
        return getPreferences(context).getBoolean("dataLoaded", false);
    }

    /**
     * Records that LoadingActivity has prepared the Bible data.
     */
    public void setDataLoaded(Context context, boolean loaded) {
        getPreferences(context).edit().putBoolean("dataLoaded", loaded).apply();
    }

    /**
     * True while the bundled data has not been put into the database yet.
     */
    public boolean needsDataLoad(Context context) {
        return !context.getDatabasePath("bible.db").exists();
    }

    // App state

    public void setAppRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("appRunning", running).apply();
    }

    public void setSessionActive(Context context, boolean active) {
        setAppRunning(context, active);
    }

    /**
     * True after the user left the app through the exit dialog: a screen still open elsewhere
     * closes itself.
     */
    public boolean shouldFinish(Activity activity) {
        return !getPreferences(activity).getBoolean("appRunning", true);
    }

    public void setActivityState(boolean active, Activity activity) {
        getPreferences(activity).edit().putBoolean("homeActive", active).apply();
    }

    public boolean isLaunchFlagSet(Context context) {
        return getPreferences(context).getBoolean("launchFlag", false);
    }

    public void setLaunchFlag(Context context, boolean set) {
        getPreferences(context).edit().putBoolean("launchFlag", set).apply();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isToolbarEnabled(Context context) {
        return getPreferences(context).getBoolean("toolbarEnabled", false);
    }

    public void setToolbarEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean("toolbarEnabled", enabled).apply();
    }

    public boolean isToolbarServiceRunning(Context context) {
        return getPreferences(context).getBoolean("toolbarRunning", false);
    }

    public void setToolbarServiceRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("toolbarRunning", running).apply();
    }

    public int getAppVersion(Context context) {
        try {
            return (int) PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // Rate and tool dialogs, links

    /**
     * Rating needs the store, so the dialog is offered only while a network is connected.
     */
    public boolean canShowRateDialog(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Asks for a rating; "Rate now" opens the store page and stops both rate prompts
     * ("rateMeNow" on the home screen, "rateMeCall" on the chapter grid).
     */
    public Dialog showRateDialog(final Context context, Activity host) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.core_rate_title)
                .setMessage(R.string.core_rate_message)
                .setPositiveButton(R.string.core_rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        getPreferences(context).edit().putInt("rateMeNow", 1).putInt("rateMeCall", 1).apply();
                        rateApp(context);
                    }
                })
                .setNegativeButton(R.string.core_rate_later, null)
                .create();
        if (!host.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public Dialog showRateDialog(Context context, String tag) {
        return showRateDialog(context, (Activity) context);
    }

    /**
     * Offers the notification toolbar. Either answer stops the offer ("rateMeTool"); accepting
     * enables the toolbar and starts its service.
     */
    public Dialog showToolDialog(final Context context, String tag) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                getPreferences(context).edit().putInt("rateMeTool", 1).apply();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    setToolbarEnabled(context, true);
                    ContextCompat.startForegroundService(context, new Intent(context, ToolbarNotificationService.class));
                }
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.core_tool_title)
                .setMessage(R.string.core_tool_message)
                .setPositiveButton(R.string.core_tool_yes, answer)
                .setNegativeButton(R.string.core_tool_no, answer)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Opens the app's page in the store app, or on the web without one.
     */
    public void rateApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            openUrl(context, STORE_URL + context.getPackageName());
        }
    }

    public void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // Menu sections: "str" (store) and "vid" (video), shown while their link is set

    private String getSectionUrl(Context context, String section) {
        return context.getString(section.equals("str") ? R.string.core_section_str : R.string.core_section_vid);
    }

    public boolean isFeatureEnabled(Context context, String section) {
        return !getSectionUrl(context, section).isEmpty();
    }

    public boolean isMenuEnabled(Context context, String section) {
        return isFeatureEnabled(context, section);
    }

    public boolean isMenuOptionEnabled(Context context, String section) {
        return isFeatureEnabled(context, section);
    }

    public boolean isSectionEnabled(Context context, String section) {
        return isFeatureEnabled(context, section);
    }

    public void openFeature(Context context, String section) {
        openUrl(context, getSectionUrl(context, section));
    }

    public void openSection(Context context, String section) {
        openFeature(context, section);
    }

    public void openMenuLink(Context context, String section) {
        openFeature(context, section);
    }

    // Verse screens

    /**
     * Opens the reader at the verse; the short name is not needed there.
     */
    public void openVerse(Context context, String bookName, int verse, int book, int chapter,
                          String shortName, int daily, String origin) {
        Intent intent = new Intent(context, ChapterActivity.class);
        intent.putExtra("Book", book);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", BibleDatabase.getInstance(context).getChapterCount(book));
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        intent.putExtra("twoundOtvhm", origin);
        context.startActivity(intent);
    }

    /**
     * Opens the verse card (VerseActivity) for the verse with the given origin tag.
     */
    private void openVerseCard(Context context, String origin, int chapterCount, String text,
                               String bookName, int verse, int chapter, int book, int image) {
        Intent intent = new Intent(context, VerseActivity.class);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("v_text", text);
        intent.putExtra("b_name", bookName);
        intent.putExtra("v_number", verse);
        intent.putExtra("c_number", chapter);
        intent.putExtra("b_id", book);
        intent.putExtra("imgBg", image);
        intent.putExtra("twoundOtvhm", origin);
        context.startActivity(intent);
    }

    /**
     * Shows the day's verse on its card (origin "Daily"); from is the calling screen.
     */
    public void openDailyVerse(Context context, String from, int chapterCount, String text, String bookName,
                               String verse, int chapter, int book, int image) {
        openVerseCard(context, "Daily", chapterCount, text, bookName, Integer.parseInt(verse), chapter, book, image);
    }

    /**
     * Shows the verse on a card to share as an image; kind is the origin tag ("Verse").
     */
    public void shareVerseAsImage(Context context, String kind, String shortName, String text, String bookName,
                                  String chapter, int verse, int book, int image) {
        openVerseCard(context, kind, BibleDatabase.getInstance(context).getChapterCount(book), text, bookName,
                verse, Integer.parseInt(chapter), book, image);
    }

    /**
     * The reader's form of shareVerseAsImage: the verse as a String, then the chapter.
     */
    public void showVerseImage(Context context, String kind, int chapterCount, String text, String bookName,
                               String verse, int chapter, int book, int image) {
        shareVerseAsImage(context, kind, null, text, bookName, String.valueOf(chapter), Integer.parseInt(verse), book, image);
    }

    /**
     * The card background for a shared verse, 1 to IMAGE_COUNT.
     */
    public int getImageStyle(Context context) {
        return 1 + random.nextInt(IMAGE_COUNT);
    }

    // Sharing

    /**
     * The verse as plain text with its reference for target "FB" (the quote of a link share),
     * "WA" (WhatsApp, bold reference) or "Other"; the last two end with the app's store link.
     */
    public String buildShareText(Context context, String target, String bookName, String verse,
                                 String chapter, String text) {
        String plain = Html.fromHtml(text).toString().trim();
        String reference = bookName + " " + chapter + ":" + verse;
        String link = STORE_URL + context.getPackageName();
        switch (target) {
            case "FB":
                return "\"" + plain + "\" " + reference;
            case "WA":
                return "*" + reference + "*\n" + plain + "\n\n" + link;
            default:
                return plain + "\n" + reference + "\n\n" + link;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isInstalled(context, "com.whatsapp");
    }

    public boolean isWhatsappInstalled(Context context) {
        return isWhatsAppInstalled(context);
    }

    private boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Text, window and sizes

    /**
     * The verse text in the "xbkmnrEnoug" style: "DEFAULT" leaves it as is, any other value is
     * the font face of the HTML the screens render.
     */
    public String formatVerseText(String text, String style) {
        return "DEFAULT".equals(style) ? text : "<font face=\"" + style + "\">" + text + "</font>";
    }

    public String applyTextStyle(String text, String style) {
        return formatVerseText(text, style);
    }

    public void setupWindow(Context context, Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.core_status_bar));
    }

    public void applyWindowStyle(Context context, Window window) {
        setupWindow(context, window);
    }

    public void setStatusBarColor(Context context, Window window) {
        setupWindow(context, window);
    }

    public void applyFontScale(Context context, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // Mark colours: index (database) <-> key <-> colour

    public String getMarkKey(int index) {
        return MARK_KEYS[index - 1];
    }

    public String getMarkColorKey(int index) {
        return getMarkKey(index);
    }

    public String getMarkColorName(int index) {
        return getMarkKey(index);
    }

    public String getColorName(int index) {
        return getMarkKey(index);
    }

    public int getMarkIndex(String key) {
        return Arrays.asList(MARK_KEYS).indexOf(key) + 1;
    }

    public int getColorIndex(String key) {
        return getMarkIndex(key);
    }

    public int resolveColorKey(String key) {
        return getMarkIndex(key);
    }

    /**
     * The colour of a mark key: the one stored under the key, else the sheet's colour.
     */
    public int getMarkColor(Context context, String key) {
        int sheetColor = ContextCompat.getColor(context, MARK_COLORS[getMarkIndex(key) - 1]);
        return getPreferences(context).getInt(key, sheetColor);
    }

    public int getHighlightColor(Context context, String key) {
        return getMarkColor(context, key);
    }

    public int getColorValue(Context context, String key) {
        return getMarkColor(context, key);
    }

    public int getColorByName(Context context, String key) {
        return getMarkColor(context, key);
    }

    // Views

    /**
     * Animates the view's background from one colour to another, starting after delay ms.
     */
    public void animateBackground(Context context, final View view, int fromColor, int toColor, int duration, int delay) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void animateBackgroundColor(Context context, View view, int fromColor, int toColor, int duration, int delay) {
        animateBackground(context, view, fromColor, toColor, duration, delay);
    }

    /**
     * Fades the list in while it reloads.
     */
    public void animateList(ListView listView, int duration) {
        listView.setAlpha(0f);
        listView.animate().alpha(1f).setDuration(duration).start();
    }

    /**
     * Scrolls the list or grid smoothly back to the top.
     */
    public void smoothScroll(AbsListView listView, int duration) {
        listView.smoothScrollToPositionFromTop(0, 0, duration);
    }

    /**
     * The row view at an adapter position: the visible child, or one the adapter builds.
     */
    public View getViewByPosition(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        if (position < first || position >= first + listView.getChildCount()) {
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    public View getViewAtPosition(int position, ListView listView) {
        return getViewByPosition(position, listView);
    }

    /**
     * A snackbar on the anchor, "SHORT" or "LONG", coloured by kind (see NOTICE_COLORS).
     */
    public void showNotice(Context context, View anchor, String message, String duration, int kind) {
        Snackbar snackbar = Snackbar.make(anchor, message,
                "LONG".equals(duration) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, NOTICE_COLORS[kind]));
        snackbar.show();
    }

    public void showSnackbar(Context context, View anchor, String message, String duration, int kind) {
        showNotice(context, anchor, message, duration, kind);
    }

    /**
     * The listening hint shows the first time only.
     */
    public boolean shouldShowListenHint(Context context) {
        SharedPreferences preferences = getPreferences(context);
        boolean show = !preferences.getBoolean("listenHintShown", false);
        preferences.edit().putBoolean("listenHintShown", true).apply();
        return show;
    }

    // Home-screen shortcut

    public int getShortcutVersion(Context context) {
        return SHORTCUT_VERSION;
    }

    public boolean canInstallShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /**
     * Asks the launcher to pin a shortcut to the home screen and records its version.
     */
    public void installShortcut(Context context) {
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "home")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_notification))
                .setIntent(new Intent(context, MainActivity.class).setAction(Intent.ACTION_MAIN))
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
    }

    // Ads

    /**
     * Ads show unless switched off for the app or bought away ("isPurchased").
     */
    public boolean areAdsEnabled(Context context) {
        return enabled && !getPreferences(context).getBoolean("isPurchased", false);
    }

    /**
     * The first ad of the reader's waterfall: 1 Facebook native banner, 2 AdMob native, 3 web
     * banner, 4 AdMob banner, picked at random.
     */
    public int getAdType(Context context) {
        return 1 + random.nextInt(4);
    }

    /**
     * 1 asks AdMob for a native ad, 0 for a banner.
     */
    public int getRandomChoice(Context context) {
        return random.nextInt(2);
    }

    /**
     * Audience Network serves its ads through the Facebook app.
     */
    public boolean canShowFacebookAds(Context context) {
        return isInstalled(context, "com.facebook.katana");
    }

    /**
     * An adaptive banner as wide as the activity's screen.
     */
    public AdSize getAdSize(Context context, AppCompatActivity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (metrics.widthPixels / metrics.density));
    }

    /**
     * Fills the native ad layout (cgfkm_barley) with the ad; the media view shows only with
     * showMedia.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean showMedia) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button action = adView.findViewById(R.id.ad_call_to_action);
        MediaView media = adView.findViewById(R.id.ad_media);
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        action.setText(nativeAd.getCallToAction());
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(action);
        media.setVisibility(showMedia ? View.VISIBLE : View.GONE);
        if (showMedia) {
            adView.setMediaView(media);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Whether the user accepts the ad pages' pop-ups opening outside; accepted unless
     * "policyAccepted" is set to false.
     */
    public boolean isPolicyAccepted(Context context) {
        return getPreferences(context).getBoolean("policyAccepted", true);
    }

    public void initAds(Context context) {
        MobileAds.initialize(context);
    }

    public void initAdNetworks(Context context) {
        AudienceNetworkAds.initialize(context);
    }

    /**
     * Loads an interstitial on every INTERSTITIAL_EVERY-th reader screen and shows it once it
     * arrives.
     */
    public void showInterstitial(Context context, final AppCompatActivity activity) {
        if (!areAdsEnabled(context) || !AppState.admobEnabled || AppState.chapterOpenCount % INTERSTITIAL_EVERY != 0) {
            return;
        }
        InterstitialAd.load(context, context.getString(R.string.core_interstitial_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitialAd.show(activity);
                    }
                });
    }
}
