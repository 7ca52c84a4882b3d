/*
 * Shows a grid of books read from BibleContentProvider, with three tabs that each point one
 * CursorLoader (id 112) at a different books Uri. selectTab records the chosen Uri in
 * currentTabUri and scrolls to the last opened book; restartLoader then makes onCreateLoader build
 * a new loader for that Uri, and onLoadFinished swaps the result into the BookCursorAdapter.
 * onCreate reads saved preferences, counts launches to decide when to show the tool and rating
 * dialogs, and wires tab clicks, book clicks and swipes. onResume applies the saved font scale and
 * opens one pending screen named by the "ExtraData" preference. onOptionsItemSelected routes menu
 * items to other screens. Back presses open an exit dialog instead of closing the activity.
 */
package study.bible.comentary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import study.bible.comentary.activities.ChaptersActivity;
import study.bible.comentary.activity.ChapterActivity;
import study.bible.comentary.ui.FavoritesActivity;
import study.bible.comentary.mistrewejvo.MarkedVersesActivity;
import study.bible.comentary.mistrewejvo.KilledSusten;
import study.bible.comentary.activities.RemoveAdsActivity;
import study.bible.comentary.activities.VerseActivity;
import study.bible.comentary.adapters.BookCursorAdapter;
import study.bible.comentary.components.BibleContentProvider;
import study.bible.comentary.components.SettingsActivity;
import util.SwipeTouchListener;

/**
 * The Main activity
 **/
@SuppressWarnings("ConstantConditions")
public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, EasyPermissions.PermissionCallbacks {
    /**
     * A single editor taken from appPrefs in onCreate and reused by every click handler; each put
     * is followed by apply, so nothing is left staged.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Where the launch came from, read from the "twoundOtvhm" extra; "nulo" stands for "no origin"
     * so later equals calls never see null.
     */
    private String origin = "nulo";
    /**
     * lastBook is the adapter row id of the last opened book, modType is stored as an
     * AppCompatDelegate night mode (1 = MODE_NIGHT_NO, 2 = MODE_NIGHT_YES), and fontSize becomes
     * the decimal digits of the font scale in onResume.
     */
    private int lastBook, modType, fontSize;
    /**
     * Name of a screen to open on resume, loaded from the "ExtraData" preference; it is set to
     * null once an intent has been built for it.
     */
    private String pendingExtra;
    private GridView bookGrid;
    private AppCompatActivity activity;
    private TextView selectedBookLabel;


    private TextView titleView, firstTab, secondTab, thirdTab;

    private BookCursorAdapter cursorAdapter;
    private BookCursorAdapter.Callback cursorListener;
    /**
     * The Uri the loader queries; selectTab only ever assigns it one of the three
     * BibleContentProvider book Uris, which lets navigateTab compare by reference.
     */
    private Uri currentTabUri;
    private Dialog exitDialog, rateDialog, toolDialog;
    /**
     * Holds only the most recently posted scroll, which is the one that onPause and onDestroy
     * remove from the grid.
     */
    private Runnable scrollRunnable;

    /**
     * Read from a string resource in onCreate; selectTab uses it as the dividing row id between
     * the second and third tabs.
     */
    public static int bookCount;


    /**
     * Paired index by index with viewIds: the "nombre" column of each cursor row is bound into the
     * R.id.xmajestSpake text view of the cell layout.
     */
    private final String[] columnNames = new String[]{
            "nombre"};
    private final int[] viewIds = new int[]{
            R.id.xmajestSpake};

    /**
     * EasyPermissions calls this with the denial result of the notification request; refusing
     * changes nothing on this screen.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Do nothing
    }


    /**
     * Called for loader 112 both on first init and on every restartLoader from a tab click, so the
     * cursor always reflects the tab chosen last; with no tab chosen yet it falls back to the full
     * book list.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (currentTabUri == null) {
            currentTabUri = BibleContentProvider.getInstance().booksUri;
        }
        return new CursorLoader(activity, currentTabUri, null,
                null, null, null);

    }

    /**
     * Scrolls a GridView to a given position after a short delay
     *
     * @param gridView is the GridView where to apply the scroll
     * @param pos      is the position where to scroll to
     */
    public void scrollToPosition(final GridView gridView, final int pos) {
        if (gridView != null) {
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // Positions of 0 or less do nothing. For pos 5 the grid selects item 4, then
                    // scrolls smoothly over 120 ms so item 3 sits at the top, leaving one row
                    // visible above the selection.
                    if (pos > 0) {
                        gridView.setSelection(pos - 1);
                        gridView.smoothScrollToPositionFromTop(pos - 2, 0, 120);
                    }
                }
            };
            // Posted with a 500 ms delay on the grid's own queue so the scroll runs after the
            // loader has had time to fill the adapter.
            gridView.postDelayed(scrollRunnable, 500);
        }
    }

    /**
     * swapCursor hands back the old cursor without closing it; the CursorLoader keeps ownership of
     * the cursors it delivers.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursorAdapter.swapCursor(cursor);
        }
    }

    /**
     * super is never called, so Back never closes the activity directly; each press builds a fresh
     * dialog, and leaving happens only through its buttons.
     */
    @Override
    public void onBackPressed() {
        exitDialog = new Dialog(this, R.style.snjrcySnuffed);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.rachel_courts, null);
        Button yesBtn = layout.findViewById(R.id.yes), moreBtn = layout.findViewById(R.id.more), noBtn = layout.findViewById(R.id.no);
        ImageView closeBtn = layout.findViewById(R.id.tpjsfaAecwv);
        exitDialog.setContentView(layout);
        // Showing a dialog on a finishing activity can fail with a window token error, so the
        // dialog is shown only while this activity is alive.
        if (activity != null && !activity.isFinishing()) {
            exitDialog.show();
        }

        // Marks the app as not running before finishAffinity, which finishes this activity and all
        // activities below it in the same task.
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                prefsHelper.setAppRunning(getApplicationContext(), false);
                finishAffinity();
            }

        });
        // Opens the link held in R.string.lvalianTongue in whatever app handles ACTION_VIEW, then
        // leaves the app the same way as the yes button.
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                tracker.logEvent(context, "Exit menu", "Button", "More");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.lvalianTongue)));
                startActivity(browserIntent);
                prefsHelper.setAppRunning(getApplicationContext(), false);
                finishAffinity();
            }

        });
        // The no button and the close image both only dismiss the dialog and keep the user on this
        // screen.
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }

        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }

        });
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slain_npue);
        activity = this;

        prefsHelper.setupWindow(context, getWindow());

        // init views
        firstTab = findViewById(R.id.swqsbNoah);
        secondTab = findViewById(R.id.emosesJoxfb);
        thirdTab = findViewById(R.id.xwhatChario);

        // Throws NumberFormatException if the resource is not a plain integer, since the value is
        // parsed with no fallback.
        bookCount = Integer.parseInt(context.getString(R.string.sblessiFrankin));
        LinearLayout tab_third = findViewById(R.id.tbenjaAthalia);
        if (bookCount < 30) {// Hide this section when there are fewer than 30 books
            tab_third.setVisibility(View.GONE);
        }

        // Preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Most values come from appPrefs, the app's own preference file; the default shared
        // preferences get only the permission flags below and the defaults from R.xml.pref.
        AppState.savedSetting = appPrefs.getString("xbkmnrEnoug", "DEFAULT");
        // The font size default comes from a string resource, so that resource must parse as an
        // integer as well.
        fontSize = appPrefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.hjebusRotnv)));
        lastBook = appPrefs.getInt("lastBook", 0);
        // The saved tab is stored as the tab view's id name; any value that selectTab does not
        // recognize falls back to the all books tab.
        String lastTab = appPrefs.getString("lastTab", "swqsbNoah");
        int numRun = appPrefs.getInt("numRun", 0);
        appPrefs.getInt("isAlarm", 0);
        modType = appPrefs.getInt("modType", 1);
        prefs.getString("verTime", prefsHelper.getCurrentTime());
        pendingExtra = appPrefs.getString("ExtraData", "");
        int rateNow = appPrefs.getInt("rateMeNow", 0);
        int rateTool = appPrefs.getInt("rateMeTool", 0);

        // Current grant states are copied into the default preferences, presumably so preference
        // screens can show them; they are re-read on every create.
        boolean lPerm = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean sPerm = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean overlayPerm;
        // Settings.canDrawOverlays exists only from API 23, so older devices record the overlay
        // permission as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayPerm = Settings.canDrawOverlays(context);
        } else {
            overlayPerm = false;
        }
        prefs.edit().putBoolean("pref_perm_location", lPerm).apply();
        prefs.edit().putBoolean("pref_perm_state", sPerm).apply();
        prefs.edit().putBoolean("pref_perm_overlay", overlayPerm).apply();

        // With readAgain false, defaults from R.xml.pref are applied only on the first run; values
        // the user already changed are never overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);

        prefsEditor = appPrefs.edit();
        // modType is passed straight to AppCompatDelegate, which works because it is stored using
        // the same constants that the night menu item writes.
        AppCompatDelegate.setDefaultNightMode(modType);

        // getString can return null when the extra is missing even if the bundle holds other keys,
        // which is why the null check follows.
        Bundle b = getIntent().getExtras();
        if (b != null && !b.isEmpty()) {
            origin = b.getString("twoundOtvhm");
        }
        if (origin == null || origin.isEmpty()) {
            origin = "nulo";
        }


        // Track the screen.
        if (tracker != null) {
            tracker.logScreen(this, "Home");
        }

        // Launches are counted only when the activity is opened from the splash or intro screen,
        // so returning here from other screens does not bump numRun.
        if (origin.equals("Splash") || origin.equals("IntroActivity")) {
            numRun += 1;
            appPrefs.edit().putInt("numRun", numRun).apply();

            if (prefsHelper.needsSetup(context)) {
                prefsHelper.runSetup(context);
            }

            // The tool dialog appears on every even run from the second on (2, 4, 6, …) until
            // rateMeTool is set to something other than 0.
            if ((rateTool == 0) && (numRun >= 2) && (numRun % 2 == 0)) {
                toolDialog = prefsHelper.showToolDialog(context, "tool");
            }
            if (rateNow == 0) {
                // The rating dialog is tried only on these eleven run counts, for example run 3 or
                // run 45, and only while rateMeNow is 0 and prefsHelper allows it.
                if ((numRun == 3) || (numRun == 5) || (numRun == 7) || (numRun == 11) || (numRun == 15)
                        || (numRun == 19) || (numRun == 23) || (numRun == 27) || (numRun == 33) || (numRun == 39)
                        || (numRun == 45)) {
                    if (prefsHelper.canShowRateDialog(context)) {
                        if (origin != null) {
                            if (tracker != null) {
                                rateDialog  = prefsHelper.showRateDialog(context, activity);
                            }
                        }
                    }
                }
            }

        }


        // The title is a custom view, so titleView is assigned only when the activity has an
        // action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint({"InflateParams", "LocalSuppress"})
            View customView = inflater.inflate(R.layout.theref_remalia, null);
            titleView = customView.findViewById(R.id.hbrethrCompa);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);
            titleView.setText(getResources().getString(R.string.ydoubtlTimothy));
        }

        bookGrid = findViewById(R.id.yweighedQtwa);
        bookGrid.setTextFilterEnabled(true);
        bookGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // selectTab must run before initLoader: it sets currentTabUri, which onCreateLoader reads
        // to decide which book list to query.
        selectTab(lastTab, bookGrid);

        // Initialize the loader.
        LoaderManager.getInstance(activity).initLoader(112, null, this);

        // The cursor starts as null; rows appear once onLoadFinished swaps in the loader's result.
        cursorAdapter = new BookCursorAdapter(
                context,
                R.layout.gallow_within,
                null,
                columnNames,
                viewIds,
                2) {

        };

        bookGrid.setAdapter(cursorAdapter);

        // Clic sobre el grupo de todos los libros
        firstTab.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                prefsHelper.smoothScroll(bookGrid, 1000);

                // Each tab click saves itself as the last tab, restyles the tabs and sets
                // currentTabUri, then restarts loader 112 so the grid reloads with that tab's
                // books.
                prefsEditor.putString("lastTab", "swqsbNoah").apply();
                selectTab("swqsbNoah", bookGrid);

                // refresh CursorAdapter
                LoaderManager.getInstance(activity).restartLoader(112, null, MainActivity.this);
            }

        });


        // Clic sobre el grupo Antiguo
        secondTab.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                prefsHelper.smoothScroll(bookGrid, 1000);

                prefsEditor.putString("lastTab", "emosesJoxfb").apply();
                selectTab("emosesJoxfb", bookGrid);

                // refresh CursorAdapter
                LoaderManager.getInstance(activity).restartLoader(112, null, MainActivity.this);
            }

        });

        // Clic sobre el grupo Nuevo
        thirdTab.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                prefsHelper.smoothScroll(bookGrid, 1000);

                prefsEditor.putString("lastTab", "xwhatChario").apply();
                selectTab("xwhatChario", bookGrid);

                // refresh CursorAdapter
                LoaderManager.getInstance(activity).restartLoader(112, null, MainActivity.this);
            }

        });


        // Clic sobre el book select
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The book name is read back from the label of the clicked cell, the view that
                // columnNames and viewIds fill from the "nombre" column.
                selectedBookLabel = view.findViewById(R.id.xmajestSpake);
                String bookSTR = selectedBookLabel.getText().toString();
                // The adapter row id, not the grid position, is stored; selectTab later turns it
                // back into a scroll position.
                prefsEditor.putInt("lastBook", (int) id);
                prefsEditor.apply();
                view.setSelected(true);
                Intent i = new Intent(MainActivity.this, ChaptersActivity.class);
                i.putExtra("Book", (int) id);
                i.putExtra("BookName", bookSTR);
                // Tells ChaptersActivity that it was opened from this screen.
                i.putExtra("twoundOtvhm", "Main");
                startActivity(i);
            }
        });

        // Tapping the custom title opens the rating dialog directly, with none of the run count
        // checks made at launch.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.logEvent(context, "Home title", "Click", "Play");
                rateDialog = prefsHelper.showRateDialog(context, MainActivity.this);
            }

        });

        // A right swipe moves to the previous tab and a left swipe to the next, each by clicking
        // that tab, so saving, restyling and reloading all run.
        bookGrid.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                navigateTab("prev");
            }

            @Override
            public void onSwipeLeft() {
                navigateTab("next");
            }
        });

        boolean fc = AppState.isEnabled();
        prefsHelper.setEnabled(fc);


        // POST_NOTIFICATIONS is a runtime permission only from API 33; request code 20 comes back
        // through onRequestPermissionsResult below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!EasyPermissions.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS)) {
                PermissionRequest request = buildPermissionRationale(20, Manifest.permission.POST_NOTIFICATIONS);
                EasyPermissions.requestPermissions(request);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Dividers separate the menu groups defined in R.menu.abundan_having.
        MenuCompat.setGroupDividerEnabled(menu, true);

        getMenuInflater().inflate(R.menu.abundan_having, menu);

        MenuItem night = menu.findItem(R.id.menu_night), sto = menu.findItem(R.id.menu_store), video = menu.findItem(R.id.menu_video);
        // The store and video entries stay hidden unless prefsHelper enables them under the keys
        // "str" and "vid".
        if (!prefsHelper.isMenuEnabled(context, "str")) {
            sto.setVisible(false);
        }
        if (!prefsHelper.isMenuEnabled(context, "vid")) {
            video.setVisible(false);
        }

        // In night mode (modType 2) the night item gets a different title from
        // R.string.ytaughAlmig.
        if (modType == 2) {
            night.setTitle(getResources().getString(R.string.ytaughAlmig));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Tears down in this order: the grid loses its adapter, the adapter drops its cursor,
        // every dialog is closed, and any pending scroll is removed so it cannot run against a
        // destroyed view.
        super.onDestroy();
        prefsHelper.setActivityState(false, MainActivity.this);
        pendingExtra = null;
        if (bookGrid != null) {
            bookGrid.setAdapter(null);
        }
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }
        if (cursorListener != null) {
            cursorListener = null;
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog.cancel();
        }
        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }
        if (bookGrid != null && scrollRunnable != null) {
            bookGrid.removeCallbacks(scrollRunnable);
        }

        // Clears "ExtraData" in the "BiblePreferences" file so a pending screen is not opened
        // again on the next launch.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
        prefs.edit().putString("ExtraData", "").apply();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i;

        // Each branch either handles its item and returns at once, or sets i for the single
        // startActivity at the end.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_fav) {
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Favorites");
            }
            i = new Intent(this, FavoritesActivity.class);
        } else if (itemId == R.id.menu_notes) {
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Notes");
            }
            i = new Intent(this, KilledSusten.class);

        } else if (itemId == R.id.menu_high) {
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Marked");
            }
            i = new Intent(this, MarkedVersesActivity.class);

        } else if (itemId == R.id.menu_daily) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "Daily");
            }
            // A non-empty result must hold at least eight entries: indexes 0 to 5 and 7 are read,
            // and 0, 2, 5 and 7 must parse as integers. An empty list opens a random verse
            // instead.
            ArrayList<String> params = prefsHelper.getVerseData(context, "dailyVerse");
            if (params.size() > 0) {
                int chapterQuant = Integer.parseInt(params.get(0));
                String verseText = params.get(1);
                int bookId = Integer.parseInt(params.get(2));
                String bookName = params.get(3);
                String verseNumber = params.get(4);
                int chapNumber = Integer.parseInt(params.get(5));
                int imageNumber = Integer.parseInt(params.get(7));
                prefsHelper.openDailyVerse(context, "Main", chapterQuant, verseText, bookName, verseNumber, chapNumber, bookId, imageNumber);
                return true;
            } else {
                i = new Intent(this, VerseActivity.class);
                i.putExtra("twoundOtvhm", "Random");
            }
        } else if (itemId == R.id.menu_random) {
            if (tracker != null) {
                tracker.logEvent(context, "Chapter menu", "Click", "Random");
            }
            i = new Intent(this, VerseActivity.class);
            i.putExtra("twoundOtvhm", "Random");

        } else if (itemId == R.id.menu_night) {
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Night");
            }
            // Any mode other than light switches to light, and light switches to night; the stored
            // value matches the AppCompatDelegate constant just applied.
            if (modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }
            appPrefs.edit().putInt("modType", modType).apply();

            // recreate rebuilds the activity so the new night mode and the menu title take effect
            // at once.
            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }

            return true;
        } else if (itemId == R.id.menu_rateus) {
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Rate Us");
            }
            prefsHelper.rateApp(context);
            return true;

        } else if (itemId == R.id.menu_more) {
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "More apps");
            }
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getResources().getString(R.string.lvalianTongue)));

        } else if (itemId == R.id.menu_feedback) {
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Feedback");
            }
            Intent e = new Intent(Intent.ACTION_SEND);
            e.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.vretaiFoolis)});
            e.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ospeciRespect) + ": " + getPackageName());
            e.setType("message/rfc822");
            i = Intent.createChooser(e, getResources().getString(R.string.kuzzahBavqg));

        } else if (itemId == R.id.menu_settings) {
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Settings");
            }
            i = new Intent(this, SettingsActivity.class);
        } else if (itemId == R.id.menu_ads) {
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Remove ads");
            }

            String price = getResources().getString(R.string.hansweriRoared), prod = getResources().getString(R.string.zxabyiArchite);
            // If either resource string is empty, the item is consumed and nothing opens.
            if (price.equals("") || prod.equals("")) {
                return true;
            }

            i = new Intent(this, RemoveAdsActivity.class);

        } else if (itemId == R.id.menu_share) {
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Share app");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vappeareObeyed));
            // The shared text is a resource message followed by a Play Store link built from this
            // app's package name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.lmastersGpq) + "\n" + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            shareIntent.setType("text/plain");
            i = Intent.createChooser(shareIntent, getResources().getString(R.string.ysackcloSzgkr));
        } else if (itemId == R.id.menu_store) {
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Store");
            }
            prefsHelper.openSection(context, "str");
            return true;

        } else if (itemId == R.id.menu_video) {
            if (tracker != null) {
                tracker.logEvent(context, "Home menu", "Click", "Video");
            }
            prefsHelper.openSection(context, "vid");
            return true;

        } else {
            // Unknown items are still reported as handled, so no other handler sees them.
            return true;
        }
        startActivity(i);
        return true;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onPause() {
        super.onPause();

        // Removes a scroll that has not yet run, so it does not fire while the activity is in the
        // background.
        if (bookGrid != null) {
            if (scrollRunnable != null) {
                bookGrid.removeCallbacks(scrollRunnable);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result on to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, MainActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // prefsHelper decides whether this activity should close; finish only schedules the close,
        // so the rest of onResume still runs.
        if (prefsHelper.shouldFinish(this)) {
            finish();
        }

        // fontSize becomes the digits after "1.", for example 2 gives "1.2f", which parses to a
        // scale of 1.2; Float.parseFloat accepts the trailing f suffix.
        String fontSizeST = "1." + (fontSize) + "f";
        float fontSizeF = Float.parseFloat(fontSizeST);
        prefsHelper.applyFontScale(this, getResources().getConfiguration(), fontSizeF);

        // A pending screen name opens at most one screen; values without a matching case leave the
        // name and the preference as they are.
        if (pendingExtra != null && !pendingExtra.equals("")) {
            Intent i = null;
            switch (pendingExtra) {
                case "Random":
                    i = new Intent(context, VerseActivity.class);
                    break;
                case "Favorites":
                    i = new Intent(context, FavoritesActivity.class);
                    break;
                case "Notes":
                    i = new Intent(context, KilledSusten.class);
                    break;
                case "Settings":
                    i = new Intent(context, SettingsActivity.class);
                    break;
                // With remembered verse data, ChapterActivity opens at that book, chapter and
                // verse; with an empty list it starts with no extras.
                case "Remember":
                    i = new Intent(context, ChapterActivity.class);

                    ArrayList<String> paramsr = prefsHelper.getVerseData(context, "rememberVerse");
                    if (paramsr.size() > 0) {
                        int chapterQuant = Integer.parseInt(paramsr.get(0));
                        int bookId = Integer.parseInt(paramsr.get(2));
                        String bookName = paramsr.get(3);
                        int chapNumber = Integer.parseInt(paramsr.get(5));
                        int verse = Integer.parseInt(paramsr.get(4));
                        i.putExtra("Book", bookId);
                        i.putExtra("Chap", chapNumber);
                        i.putExtra("Ver", verse);
                        i.putExtra("ChapQuant", chapterQuant);
                        i.putExtra("BookName", bookName);
                        i.putExtra("Daily", 0);
                        i.putExtra("twoundOtvhm", "Remember");
                    }
                    break;
                // The daily verse data uses the same layout as in onOptionsItemSelected, but the
                // verse number is parsed here as an int.
                case "Daily":
                    i = new Intent(context, VerseActivity.class);
                    ArrayList<String> paramsd = prefsHelper.getVerseData(context, "dailyVerse");
                    if (paramsd.size() > 0) {
                        int chapterQuant = Integer.parseInt(paramsd.get(0));
                        String verseText = paramsd.get(1);
                        int bookId = Integer.parseInt(paramsd.get(2));
                        String bookName = paramsd.get(3);
                        int verseNumber = Integer.parseInt(paramsd.get(4));
                        int chapNumber = Integer.parseInt(paramsd.get(5));
                        int imageNumber = Integer.parseInt(paramsd.get(7));
                        i.putExtra("ChapQuant", chapterQuant);
                        i.putExtra("v_text", verseText);
                        i.putExtra("b_name", bookName);
                        i.putExtra("v_number", verseNumber);
                        i.putExtra("c_number", chapNumber);
                        i.putExtra("b_id", bookId);
                        i.putExtra("imgBg", imageNumber);
                        i.putExtra("twoundOtvhm", "Daily");
                    }

                    break;
            }

            // Both the field and the stored preference are cleared before starting, so the same
            // screen is not opened again on the next resume.
            if (i != null) {
                pendingExtra = null;
                appPrefs.edit().putString("ExtraData", "").apply();
                // The intent is started with FLAG_ACTIVITY_NEW_TASK, as intents started from a
                // non-activity context need.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Makes the same close check as onResume, so the activity can close even before it
        // resumes.
        if (prefsHelper.shouldFinish(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Accepts only "next" and "prev"; any other direction, or a currentTabUri that matches none of
     * the three Uris, leaves the tab unchanged.
     */
    public void navigateTab(String dir) {

        switch (dir) {
            case "next":
                // Tabs are matched by reference, not Uri.equals. This holds because currentTabUri
                // is only ever assigned one of the three BibleContentProvider fields. "next" cycles all →
                // second → third → all, and "prev" runs the other way.
                if (currentTabUri == BibleContentProvider.getInstance().booksUri) {
                    secondTab.performClick();
                } else if (currentTabUri == BibleContentProvider.getInstance().booksOldUri) {
                    thirdTab.performClick();
                } else if (currentTabUri == BibleContentProvider.getInstance().booksNewUri) {
                    firstTab.performClick();
                }
                break;
            case "prev":
                if (currentTabUri == BibleContentProvider.getInstance().booksUri) {
                    thirdTab.performClick();
                } else if (currentTabUri == BibleContentProvider.getInstance().booksOldUri) {
                    firstTab.performClick();
                } else if (currentTabUri == BibleContentProvider.getInstance().booksNewUri) {
                    secondTab.performClick();
                }
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Restyles the three tabs, sets currentTabUri, and scrolls to the saved book when it falls
     * inside the chosen tab; otherwise it posts a scroll to 0, which does nothing.
     */
    public void selectTab(String type, GridView gridView) {
        int pos;
        switch (type) {
            case "xwhatChario":
                thirdTab.setBackgroundResource(R.drawable.nation_father);
                firstTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);

                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(getResources().getColor(R.color.aclothReven));
                secondTab.setTextColor(Color.WHITE);
                currentTabUri = BibleContentProvider.getInstance().booksNewUri;
                // Third tab: lastBook 45 with bookCount 39 gives pos 6. When lastBook is below
                // bookCount the book lies outside this tab, so no scroll happens.
                if (lastBook < bookCount) {
                    scrollToPosition(gridView, 0);
                    return;
                } else {
                    pos = lastBook - bookCount;
                }

                break;
            case "emosesJoxfb":

                secondTab.setBackgroundResource(R.drawable.nation_father);
                thirdTab.setBackgroundResource(0);
                firstTab.setBackgroundResource(0);

                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(getResources().getColor(R.color.aclothReven));
                currentTabUri = BibleContentProvider.getInstance().booksOldUri;
                // Second tab: lastBook itself is the position as long as it is not above
                // bookCount; lastBook equal to bookCount still scrolls.
                pos = lastBook;
                if (pos > bookCount) {
                    scrollToPosition(gridView, 0);
                    return;
                }

                break;
            // Any other type, including the saved default "swqsbNoah", selects the full list and
            // scrolls straight to lastBook.
            default: // all books
                firstTab.setBackgroundResource(R.drawable.nation_father);
                thirdTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);

                firstTab.setTextColor(getResources().getColor(R.color.aclothReven));
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(Color.WHITE);
                currentTabUri = BibleContentProvider.getInstance().booksUri;
                pos = lastBook;

        }
        // Scroll to the last opened book
        scrollToPosition(gridView, pos);
    }

    /**
     * The loader's data is going away, so the adapter is emptied first and the cursor it returns
     * is closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Builds a notification request whose rationale and button labels come from string resources
     * and whose dialog uses the same theme as the exit dialog.
     */
    private PermissionRequest buildPermissionRationale(int requestCode, String perm) {
        return new PermissionRequest.Builder(this, requestCode, perm)
                .setRationale(context.getString(R.string.rashtarVbzck))
                .setPositiveButtonText(context.getString(R.string.brefusedChariot))
                .setNegativeButtonText(context.getString(R.string.qramothVbjt))
                .setTheme(R.style.snjrcySnuffed)
                .build();
    }

}
