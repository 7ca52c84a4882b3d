/*
 * Shows the chapters of one book as a grid and opens the chosen chapter in ChapterActivity.
 * onCreate reads the book id, name, daily flag and origin tag from the launching intent and
 * registers loader 112. It builds a ChapterAdapter that gets its rows through onLoadFinished and
 * gives them back in onLoaderReset and onDestroy. The chapter last chosen for the book,
 * savedChapter, is highlighted in getView and scrolled to after layout, and a click stores the new
 * chapter under "last" + bookName before launching. Menu items either fill one shared Intent that
 * is started at the end or act directly, and the title view starts the book player, which the
 * lifecycle methods stop.
 */
package study.bible.comentary.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import adapters.ChapterAdapter;
import player.BookPlayer;
import study.bible.comentary.AppState;
import study.bible.comentary.BaseActivity;
import study.bible.comentary.MainActivity;
import study.bible.comentary.R;
import study.bible.comentary.activity.ChapterActivity;
import study.bible.comentary.components.BibleContentProvider;
import study.bible.comentary.components.SettingsActivity;
import study.bible.comentary.mistrewejvo.KilledSusten;
import study.bible.comentary.mistrewejvo.MarkedVersesActivity;
import study.bible.comentary.ui.FavoritesActivity;

public class ChaptersActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {
    private GridView chapterGrid;
    private ChapterAdapter chapterAdapter;
    /**
     * Holds the tag of the view most recently returned by getView; it is overwritten on every bind
     * and cleared in onDestroy.
     */
    private ChapterAdapter.ViewHolder viewHolder;
    private TextView titleView, selectedChapterView;
    /**
     * These boxed values stay null until onCreate finds intent extras; chapterCount stays null
     * until the first cursor arrives in onLoadFinished and is passed on as ChapQuant.
     */
    private Integer bookId, daily, chapterCount;
    /**
     * Chapter last opened for this book; it is compared as a string against each cell's label in
     * getView and parsed as a number for the initial scroll.
     */
    private String savedChapter;
    /**
     * Set once the title has started the book player, so onStop and onDestroy stop only playback
     * that this screen began.
     */
    private boolean playerStarted;
    private Dialog rateDialog;
    private String bookName;
    /**
     * Origin tag read from the twoundOtvhm extra; "Remember" makes back navigation reopen
     * MainActivity and "Main" clears the launch flag.
     */
    private String from;
    private AppCompatActivity activity;
    /**
     * modType is the night mode value handed to AppCompatDelegate (the menu writes 1 or 2), and
     * fontSize is the number used to build the font scale in onResume.
     */
    private int modType, fontSize;
    /**
     * Paired by index with viewIds, so the capitulo column of each cursor row is shown in the
     * chapter_number view; both arrays must keep the same length.
     */
    String[] columnNames = new String[]{"capitulo"};
    int[] viewIds = new int[]{R.id.chapter_number};

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = BibleContentProvider.getInstance().chapsUri;
        return new CursorLoader(this, uri, null, null, null,
                String.valueOf(bookId));
    }

    /**
     * The default back handling runs first; MainActivity is launched afterwards, with the same
     * tag, only when this screen was opened with the Remember origin.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (from != null) {
            if (from.equals("Remember")) {
                Intent launchNewIntent = new Intent(this, MainActivity.class);
                launchNewIntent.putExtra("twoundOtvhm", "Remember");
                startActivity(launchNewIntent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapters);
        activity = this;
        appUtils.setupWindow(context, getWindow());
        AppState.counter = 0;

        ActionBar actionBar = getSupportActionBar();

        if (analytics != null) {
            analytics.logScreen(this, "Chapters");
        }

        // Everything that depends on the book, including the grid adapter and its click listener,
        // is set up only when the intent carries extras; without extras the grid stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt yields 0 for a missing key, so daily stays 0 unless the caller marked this as
            // a daily launch.
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            daily = extras.getInt("Daily");
            from = extras.getString("twoundOtvhm");
            // Id 112 and this activity as callback are handed to the LoaderManager here;
            // onCreateLoader reads bookId, so the extras must be read before this call.
            LoaderManager.getInstance(this).initLoader(112, null, this)
                    .forceLoad();
            savedChapter = appUtils.getLastChapter(context, bookName);
            modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
            // The default comes from a string resource parsed with Integer.parseInt, so that
            // resource must hold plain digits.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.default_font_size)));
            int shortcutInstalled = prefs.getInt("ShorcutInstalled", 0);

            int numRun = prefs.getInt("numRun", 0);
            int rateMeCall = prefs.getInt("rateMeCall", 0);

            // Arriving from the main screen clears the launch flag if it is still set.
            if (from != null && from.equals("Main")) {
                if (appUtils.isLaunchFlagSet(context)) {
                    appUtils.setLaunchFlag(context, false);
                }
            }

            // From the second run on, even run counts show the rate dialog while rateMeCall is 0,
            // and every other case tries the shortcut instead. For example, numRun 4 with
            // rateMeCall 0 shows the dialog, while numRun 5 goes to the shortcut check.
            if (numRun >= 2) {
                if ((numRun % 2 == 0) && rateMeCall == 0) {
                    // The dialog is kept in rateDialog so that onDestroy can close it.
                    rateDialog = appUtils.showRateDialog(context, "dial");
                } else {
                    // The shortcut is installed only when the stored version differs from the
                    // current one and installation is possible.
                    if ((shortcutInstalled != appUtils.getShortcutVersion(context))
                            && appUtils.canInstallShortcut(context)) {
                        appUtils.installShortcut(context);
                    }
                }
            }

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                // Display custom layout
                LayoutInflater mInflater = LayoutInflater.from(this);
                View mCustomView = mInflater.inflate(R.layout.action_bar_title, null);
                titleView = mCustomView.findViewById(R.id.action_bar_title);

                actionBar.setCustomView(mCustomView);
                actionBar.setDisplayShowCustomEnabled(true);

                if (titleView != null) {
                    titleView.setText(bookName);
                }
            }

            chapterGrid = findViewById(R.id.chapters_grid);

            chapterGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            // The adapter starts without a cursor; rows appear once onLoadFinished swaps one in,
            // and FLAG_REGISTER_CONTENT_OBSERVER lets it react to content changes on that cursor.
            chapterAdapter = new ChapterAdapter(
                    this,
                    R.layout.item_chapter,
                    null, // no cursor
                    columnNames,
                    viewIds,
                    CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    // The tag set by ChapterAdapter is read back to reach the chapter TextView; a
                    // view without a tag is returned unstyled.
                    viewHolder = (ChapterAdapter.ViewHolder) view
                            .getTag();

                    if (viewHolder != null) {
                        TextView chapterView = viewHolder.textView;
                        // Both branches set the background and text colour because grid cells are
                        // recycled; without the else branch, a reused cell would keep an earlier
                        // highlight. For example, savedChapter "3" marks only the cell labelled 3
                        // as checked.
                        if (chapterView.getText().toString().equals(savedChapter)) {
                            // Highlight the selected item
                            chapterGrid.setItemChecked(position, true);

                            chapterView.setBackground(ContextCompat.getDrawable(ChaptersActivity.this.context,
                                    R.drawable.chapter_selected_bg));
                            chapterView.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            chapterView.setBackground(ContextCompat.getDrawable(ChaptersActivity.this.context,
                                    R.drawable.chapter_bg));
                            chapterView.setTextColor(getResources().getColor(R.color.chapter_text));
                        }

                    }
                    return view;
                }
            };

            chapterGrid.setAdapter(chapterAdapter);

            chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View v,
                                        int position, long id) {

                    /** Getting a reference to TextView **/
                    selectedChapterView = v
                            .findViewById(R.id.chapter_number);

                    // The chapter number comes from the cell text rather than the position, so the
                    // label must be a plain integer or valueOf throws.
                    Integer chapNumber = Integer.valueOf(selectedChapterView.getText()
                            .toString());

                    // Marks the list item as selected
                    v.setSelected(true);

                    // Change the background of the checked textview
                    selectedChapterView.setBackgroundResource(R.drawable.chapter_pressed_bg);
                    selectedChapterView.setTextColor(getResources().getColor(
                            android.R.color.white));

                    // The choice is saved before leaving so that the next visit to this book can
                    // highlight it.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(
                            "last" + bookName,
                            String.valueOf(chapNumber));
                    editor.apply();

                    // ChapterActivity receives the book, the chapter, the chapter total counted
                    // from the loaded cursor and the Chap origin tag.
                    Intent launchNewIntent = new Intent(ChaptersActivity.this, ChapterActivity.class);
                    launchNewIntent.putExtra("Book", bookId);
                    launchNewIntent.putExtra("Chap", chapNumber);
                    launchNewIntent.putExtra("ChapQuant", chapterCount);
                    launchNewIntent.putExtra("BookName", bookName);
                    launchNewIntent.putExtra("twoundOtvhm", "Chap");
                    // On a daily launch this screen finishes before the verses open, so going back
                    // from the verses does not return to this grid.
                    if (daily != 0) {
                        finish();
                    }
                    startActivity(launchNewIntent);
                }
            });
        }

        if (titleView != null) {

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the title starts playback for the whole book; playerStarted records
                    // this so the player is stopped when the screen stops or is destroyed.
                    BookPlayer.INSTANCE.start(ChaptersActivity.this.context, bookId);
                    playerStarted = true;
                }
            });
        }

        // savedChapter is assigned only inside the extras branch, so this scroll runs only for
        // launches that carry extras.
        if (savedChapter != null) {
            // Posting waits until the grid has been laid out. Chapters are numbered from one and
            // grid positions from zero, so "4" asks for position 3.
            chapterGrid.post(new Runnable() {
                public void run() {
                    chapterGrid.setSelection(Integer.parseInt(savedChapter) - 1);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chapters, menu);
        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem homeItem = menu.findItem(R.id.menu_home);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        // Home is always shown, while the store and video entries are hidden unless their features
        // are enabled.
        homeItem.setVisible(true);

        if (!appUtils.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }

        if (!appUtils.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        // With night mode active, the toggle item is relabelled as day mode.
        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
            nightItem.setTitle(getResources().getString(R.string.day_mode));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the cursor and the adapter drops the grid's references as the activity goes
        // away.
        if (chapterAdapter != null) {
            chapterAdapter.swapCursor(null);
        }
        if (chapterGrid != null) {
            chapterGrid.setAdapter(null);
        }
        if (viewHolder != null) {
            viewHolder = null;
        }
        if (playerStarted) {
            BookPlayer.INSTANCE.stop();
        }
        // A rate dialog shown in onCreate is closed together with the activity.
        if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that open a screen only fill launchNewIntent and fall through to the single
        // startActivity at the end, while branches that act directly return true early.
        Intent launchNewIntent = null;

        int id = item.getItemId();
        if (id == R.id.menu_home) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu", "Click",
                                "Home");
            }
            launchNewIntent = new Intent(ChaptersActivity.this, MainActivity.class);
        } else if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu", "Click",
                                "Favorites");
            }
            launchNewIntent = new Intent(ChaptersActivity.this, FavoritesActivity.class);
        } else if (id == R.id.menu_notes) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu", "Click",
                                "Notes");
            }
            launchNewIntent = new Intent(ChaptersActivity.this, KilledSusten.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu", "Click",
                                "Marked");
            }
            launchNewIntent = new Intent(ChaptersActivity.this, MarkedVersesActivity.class);
        } else if (id == R.id.menu_daily) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu", "Click",
                                "Daily");
            }
            // The stored daily verse list is read by fixed index: 0 book id, 1 book name, 2
            // chapter id, 3 chapter name, 4 verse text, 5 verse id and 7 day id. A non-empty list
            // therefore needs at least eight entries, and an empty list opens nothing but still
            // consumes the click.
            ArrayList<String> dailyAry = appUtils
                    .getStringList(context, "dailyVerse");
            if (dailyAry.size() > 0) {
                int dailyBook = Integer.parseInt(dailyAry.get(0));
                String dailyBookName = dailyAry.get(1);
                int dailyChapId = Integer.parseInt(dailyAry.get(2));
                String dailyChapName = dailyAry.get(3);
                String dailyVerseText = dailyAry.get(4);
                int dailyvId = Integer.parseInt(dailyAry.get(5));
                int dailyDayId = Integer.parseInt(dailyAry.get(7));
                appUtils
                        .openDailyVerse(context, "Chap", dailyBook, dailyBookName, dailyChapName,
                                dailyVerseText, dailyvId, dailyChapId, dailyDayId);
            }
            return true;
        } else if (id == R.id.menu_random) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu", "Click",
                                "Random");
            }
            launchNewIntent = new Intent(ChaptersActivity.this, VerseActivity.class);
            launchNewIntent.putExtra("twoundOtvhm", "Random");
        } else if (id == R.id.menu_night) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu", "Click",
                                "Night");
            }
            // Any stored value other than 1 becomes 1, and 1 becomes 2; for example, 2 gives 1 and
            // 1 gives 2. The result is applied as the default night mode, saved under modType, and
            // the activity is recreated to repaint with it.
            if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
                // Change to day colors
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                modType = ((modType == AppCompatDelegate.MODE_NIGHT_NO) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
            }

            AppCompatDelegate.setDefaultNightMode(modType);
            prefs.edit()
                    .putInt("modType", modType)
                    .apply();

            // Recreation is skipped when the activity is already finishing.
            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.recreate();
                }
            }

            return true;
        } else if (id == R.id.menu_rateus) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu", "Click",
                                "Rate Us");
            }
            appUtils.rateApp(context);
            return true;
        } else if (id == R.id.menu_more) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu", "Click",
                                "More apps");
            }

            launchNewIntent = new Intent(Intent.ACTION_VIEW);
            launchNewIntent
                    .setData(Uri
                            .parse(getResources().getString(R.string.more_apps_url)));
        } else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu", "Click",
                                "Feedback");
            }
            launchNewIntent = new Intent(Intent.ACTION_SEND);
            launchNewIntent
                    .putExtra(
                            android.content.Intent.EXTRA_EMAIL,
                            new String[]{getResources().getString(R.string.feedback_email)});
            launchNewIntent
                    .putExtra(
                            android.content.Intent.EXTRA_SUBJECT,
                            getResources().getString(R.string.feedback_subject) + ": "
                                    + getPackageName());
            launchNewIntent.setType("message/rfc822");
            launchNewIntent = Intent.createChooser(launchNewIntent,
                    getResources().getString(R.string.feedback_chooser_title));
        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu", "Click",
                                "Settings");
            }
            launchNewIntent = new Intent(ChaptersActivity.this, SettingsActivity.class);
        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu", "Click",
                                "Remove ads");
            }

            // If either the billing key or the product id resource is empty, the item is consumed
            // and RemoveAdsActivity is not opened.
            if (context
                    .getResources()
                    .getString(R.string.billing_key)
                    .equals("")
                    || context
                    .getResources()
                    .getString(R.string.remove_ads_product_id)
                    .equals("")) {
                return true;
            }
            launchNewIntent = new Intent(ChaptersActivity.this, RemoveAdsActivity.class);
        } else if (id == R.id.menu_share) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu", "Click",
                                "Share app");
            }
            // The share text ends with a link built from the application package name, and the
            // chooser lets the user pick the sending app.
            launchNewIntent = new Intent();
            launchNewIntent.setAction(Intent.ACTION_SEND);
            launchNewIntent
                    .putExtra(
                            Intent.EXTRA_SUBJECT,
                            getResources().getString(R.string.share_subject));
            launchNewIntent
                    .putExtra(
                            Intent.EXTRA_TEXT,
                            getResources().getString(R.string.share_text)
                                    + "\n https://play.google.com/store/apps/details?id="
                                    + getApplicationContext().getPackageName());
            launchNewIntent.setType("text/plain");
            launchNewIntent = Intent.createChooser(launchNewIntent,
                    getResources().getString(R.string.share_chooser_title));

        } else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu", "Click",
                                "Store");
            }

            appUtils.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics
                        .logEvent(context, "Chapter menu", "Click",
                                "Video");
            }

            appUtils.openFeature(context, "vid");
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        startActivity(launchNewIntent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        // Returning to a stopped instance finishes it and starts a new one with the same intent,
        // so onCreate runs again and reloads the chapters, the preferences and the highlighted
        // chapter.
        super.onRestart();
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scale is built as text from fontSize: fontSize 3 gives "1.3f", which
        // Float.parseFloat reads as 1.3 because it accepts the trailing f.
        String fontScale = "1." + fontSize + "f";
        appUtils
                .applyFontScale(
                        this,
                        getResources().getConfiguration(),
                        Float.parseFloat(fontScale));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback started from the title stops as soon as this screen is no longer visible.
        if (playerStarted) {
            BookPlayer.INSTANCE.stop();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A missing or closed cursor is ignored; otherwise it feeds the grid and its row count
        // becomes chapterCount.
        if (data != null && !data.isClosed()) {
            chapterAdapter.swapCursor(data);
            chapterCount = data.getCount();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Cursor cursor;
        if (chapterAdapter != null) {
            // swapCursor returns the previous cursor, which is closed here because the loader is
            // releasing its data.
            cursor = chapterAdapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
