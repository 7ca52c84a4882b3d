/*
 * Lists the verses stored under BibleContentProvider's favsUri and lets the user open, share, copy,
 * annotate, highlight or unfavourite each one. onCreate builds the list, a header row and a
 * loading overlay, then issues request id 112 on the LoaderManager with this activity as the
 * LoaderCallbacks object. Of the callbacks, onCreateLoader builds the request for favsUri,
 * onLoadFinished swaps the returned cursor into the adapter, and onLoaderReset detaches and
 * closes it. Row actions come from the long-press menu (onCreateContextMenu, then
 * onContextItemSelected) or from the colour bottom sheet. The sheet's row data travels from
 * showVerseSheet to thopePromi through sharedPrefs, and most actions end by issuing request id
 * 112 again.
 */
package study.bible.comentary.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MenuCompat;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseCursorAdapter;
import helpers.PrefsHelper;
import notes.NoteManager;
import study.bible.comentary.AppState;
import study.bible.comentary.BaseActivity;
import study.bible.comentary.MainActivity;
import study.bible.comentary.R;
import study.bible.comentary.activities.RemoveAdsActivity;
import study.bible.comentary.components.BibleContentProvider;
import study.bible.comentary.components.SettingsActivity;
import study.bible.comentary.mistrewejvo.KilledSusten;
import study.bible.comentary.mistrewejvo.MarkedVersesActivity;

/**
 * onCreateLoader, onLoadFinished and onLoaderReset implement LoaderCallbacks for Cursor.
 * onLoadFinished is where rows first get data, because onCreate creates the adapter with a null
 * cursor.
 */
public class FavoritesActivity extends BaseActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {
    private final PrefsHelper prefs = PrefsHelper.INSTANCE;

    /**
     * Most recent cursor taken from the adapter. getView and onContextItemSelected both overwrite
     * it with the adapter's own cursor, and onDestroy closes whatever it last held.
     */
    private Cursor cursor;
    private VerseCursorAdapter verse_adapter;
    private RelativeLayout loadingLayout;
    /**
     * Set to this activity in onCreate. The id-112 calls made from inner classes go through it,
     * and showVerseSheet checks isFinishing on it before showing the sheet.
     */
    private androidx.appcompat.app.AppCompatActivity host;
    private ListView favoritesList;
    /**
     * Holds the colour sheet only while it is up. onPause, onDestroy and thopePromi each dismiss,
     * cancel and null it, so a null value means no sheet is open.
     */
    private BottomSheetDialog bottomSheet;
    private TextView header;
    /**
     * Holder of the row most recently bound in getView; it is kept only so that onDestroy can drop
     * it.
     */
    private VerseCursorAdapter.VerseViewHolder holder;
    /**
     * Becomes true once NoteManager.instance.openNote has been called from either menu. It tells
     * onDestroy to call NoteManager.instance.release.
     */
    private boolean noteOpened;
    /**
     * fontSize is read from sharedPrefs in onCreate and turned into a scale in onResume. scroll is
     * the "Ver" extra, a list position to jump to after layout; 0 means no jump.
     */
    private int fontSize, scroll;
    private ViewGroup vmain;
    /**
     * Background given to rows whose mark column is "0". onCreateContextMenu and the mark case
     * compare a row's background with it to tell unmarked rows from marked ones.
     */
    private int defaultColor;

    /**
     * Cursor column names, paired by index with the view ids in to and handed to
     * VerseCursorAdapter: texto goes with the first id, numero with the second and capitulo with
     * the third.
     */
    String[] from = new String[]{"texto", "numero", "capitulo"};

    int[] to = new int[]{R.id.rwhosoevDkgbz, R.id.sheartCamped, R.id.glongetJubile};


    /**
     * Builds the request for id 112 from context and the favourites URI; the four remaining
     * constructor arguments are all null.
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = BibleContentProvider.getInstance().favsUri;
        return new androidx.loader.content.CursorLoader(context, uri, null, null, null, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        cursor = verse_adapter.getCursor();
        // info.position counts the header view added in onCreate, so cursor row 0 sits at list
        // position 1. Subtracting one maps, for example, position 3 to cursor row 2.
        cursor.moveToPosition(position - 1);
        // When no favourites remain, the item falls through to the default handling.
        if (cursor.getCount() == 0 || cursor == null) {
            return super.onContextItemSelected(item);
        }
        // The pressed row's view carries its VerseViewHolder as tag. The displayed texts are read
        // back from the holder rather than from the cursor.
        LinearLayout lnr = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) lnr.getTag();
        TextView chapter = holder.chapterText;
        TextView verse = holder.verseText;
        TextView comment = holder.commentText;
        TextView notes = holder.notesText;
        TextView ver = holder.numberText;
        TextView book = holder.bookText;
        // info.id is the adapter's row id. As a string it is the verse key passed to bibleDb,
        // NoteManager and showVerseSheet.
        String idv = String.valueOf(info.id);
        String verchapter = String.valueOf(chapter.getText());
        // getView shows the verse number with a trailing colon, e.g. "16:". Removing ":" gives
        // "16" again for Integer.parseInt in the mark and image cases.
        String number = String.valueOf(ver.getText()).replace(":", "");
        String versetext = String.valueOf(verse.getText());
        String verbook = String.valueOf(book.getText());
        String vercomment = String.valueOf(comment.getText());
        String vernotes = String.valueOf(notes.getText());
        // All three share texts are built before the switch, whichever item was chosen. The first
        // argument is the FB, Other or WA form tag, followed by book, verse number, chapter and
        // text in that order.
        String mess = prefs.buildShareText(context, "FB", verbook, number, verchapter, versetext);
        String share = prefs.buildShareText(context, "Other", verbook, number, verchapter, versetext);
        String vers = prefs.buildShareText(context, "WA", verbook, number, verchapter, versetext);
        switch (item.getItemId()) {
            case R.id.fav:
                // The boolean from toggleFavorite only picks which of two snackbar messages
                // appears.
                if (bibleDb.toggleFavorite(idv)) {
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.qfearedDamsel)), "SHORT", 1);
                } else {
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.qsuddeHswjv)), "SHORT", 1);
                }
                // Uses the same request id 112 that onCreate starts, again with this activity as
                // the object whose LoaderCallbacks methods serve that id.
                androidx.loader.app.LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;
            case R.id.share:
                // Plain-text share through a chooser, using the Other form built above.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.iunpunisDvn));
                i.putExtra(Intent.EXTRA_TEXT, share);
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, getResources().getString(R.string.vdevilRaise)));
                return true;
            case R.id.whats:
                // Without the com.whatsapp package installed the item does nothing.
                // onCreateContextMenu also hides it in that case, and a missing target activity is
                // caught and ignored.
                if (prefs.isWhatsAppInstalled(context)) {
                    try {
                        if(analytics !=null) analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        i = new Intent();
                        i.setAction(Intent.ACTION_SEND);
                        i.setPackage("com.whatsapp");
                        i.putExtra(Intent.EXTRA_TEXT, vers);
                        i.setType("text/plain");
                        this.startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                    }
                }
                return true;
            case R.id.face:
                    if(analytics !=null) analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                        // Builds a Facebook SDK link share from the FB text plus a store link that
                        // uses getPackageName() both as the id and as utm_term. The content is
                        // then shown by a ShareDialog built on this activity.
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(mess)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog sd = new ShareDialog(this);
                        sd.show(content);
                    return true;
            case R.id.note:
                // The note is opened with the numeric verse id and the constant 1. Setting
                // noteOpened makes onDestroy call release later.
                NoteManager.instance.openNote(context, Integer.parseInt(idv), 1);
                this.noteOpened = true;
                return true;
            case R.id.copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), share));
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.ciniquitWqivt)), "SHORT", 0);
                }
                return true;
            case R.id.copycom:
                // An empty comment copies nothing and shows no message.
                if (!vercomment.equals("")) {
                    ClipboardManager clipboard_comment = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard_comment != null) {
                        clipboard_comment.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), vercomment));
                        prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.ciniquitWqivt)), "SHORT", 0);
                    }
                }
                return true;
            // 7777 is the id of the item that onCreateContextMenu adds only when the row shows
            // footnote text. This case copies that footnote text, vernotes, as a plain clip.
            case 7777:
                ClipboardManager clipboard_notes = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard_notes != null) {
                    clipboard_notes.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), vernotes));
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.ciniquitWqivt)), "SHORT", 0);
                }
                return true;
            case R.id.mark:
                // getView colours every row with setBackgroundColor, which is what lets the
                // background be read as a ColorDrawable. col is the row's current colour and
                // becomes the start colour of later animations.
                int col =  ((ColorDrawable) lnr.getBackground()).getColor();
                String marked = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                int book_v = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // A mark of "0" means unmarked, so the colour sheet opens. Otherwise the mark is
                // reset to 0 and the row is animated from col back to defaultColor with duration
                // argument 300.
                if (marked.equals("0")) {
                    showVerseSheet(idv, position, col, verchapter, versetext, verbook, Integer.parseInt(number), book_v);
                } else {
                    bibleDb.setMark(idv, 0);
                    prefs.animateBackgroundColor(context, lnr, col, defaultColor, 300, 0);
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.wwrathReprov)), "SHORT", 3);
                }
                androidx.loader.app.LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;
            case R.id.share_as_img:
                if(analytics !=null) analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                // libro is the cursor's book column. bibleDb.getBookShortName turns it into the key
                // passed to shareVerseAsImage, together with the image mode from prefs.
                int bookNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                prefs.shareVerseAsImage(context, "Verse", bibleDb.getBookShortName(bookNumber), versetext, verbook, verchapter, Integer.parseInt(number), bookNumber, prefs.getImageStyle(context));
                return true;
            default:
                return super.onContextItemSelected(item);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.breeche_coming);
        AppState.currentSection = 0;
        host = this;
        prefs.applyWindowStyle(context, getWindow());
        // header is the TextView inside the custom view that this block inflates from
        // theref_remalia and installs in the action bar returned by getSupportActionBar().
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater mInflater = LayoutInflater.from(this);
            View mCustomView = mInflater.inflate(R.layout.theref_remalia, null);
            header = (TextView) mCustomView.findViewById(R.id.hbrethrCompa);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        if(analytics !=null) analytics.logScreen(this, "Favorites");
        header.setText(getResources().getString(R.string.lnatioProvid));
        // The default font size is a string resource parsed as an int, so that resource must hold
        // an integer.
        fontSize = sharedPrefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.hjebusRotnv)));
        AppState.savedSetting = sharedPrefs.getString("xbkmnrEnoug", "DEFAULT");
        // Starts request id 112 with this activity as the callback object and forces the load.
        // The adapter is created further down with no cursor, so rows appear only once
        // onLoadFinished swaps one in.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        defaultColor = getResources().getColor(R.color.emcjgnMxehi);
        vmain = findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when "Ver" is absent, which means no scroll.
        if (extras != null) scroll = extras.getInt("Ver");
        favoritesList = (ListView) findViewById(R.id.nconsumeEndure);
        favoritesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        //Loading animation
        loadingLayout = new RelativeLayout(this);
        // The overlay covers the content root in the same defaultColor used for unmarked rows.
        // It stays until onLoadFinished makes it invisible, whether or not a usable cursor arrives.
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.emcjgnMxehi));
        ProgressBar progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same progress bar is also the list's empty view. It is then placed in the overlay,
        // centred, at 100 by 100 pixels.
        favoritesList.setEmptyView(progressBar);
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(100, 100);
        parms.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, parms);
        vmain.addView(loadingLayout);

        //Header text
        TextView headerText = new TextView(this);
        headerText.setText(getResources().getString(R.string.lnatioProvid));
        headerText.setTextSize(34);
        headerText.setTextColor(getResources().getColor(R.color.dtramplSimons));
        headerText.setPadding(prefs.dpToPx(context, 15), prefs.dpToPx(context, 15), 0, prefs.dpToPx(context, 15));
        headerText.setGravity(Gravity.START);
        // A TextView that has not yet been added to a parent has no layout params, so the else
        // branch normally builds them. A list header needs AbsListView params.
        AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) headerText.getLayoutParams();
        if (headerParams != null) {
            headerParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            headerParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            headerParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
        }
        headerText.setLayoutParams(headerParams);
        // Added as a non-selectable header, which shifts every list position by one.
        // onContextItemSelected subtracts one for that reason, and the "Ver" scroll position
        // counts the header as well.
        favoritesList.addHeaderView(headerText, null, false);
        // The anonymous subclass restyles each row after VerseCursorAdapter has bound the from/to
        // columns.
        verse_adapter = new VerseCursorAdapter(this, R.layout.prophet_solom, null, from, to, 0, 0) {
            @Override
            public View getView(final int position, final View convertView, ViewGroup parent) {
                // mark and libro are read from this cursor only after super.getView has bound the
                // row for this position.
                cursor = this.getCursor();
                View view = super.getView(position, convertView, parent);
                holder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                TextView verse = holder.verseText;
                TextView chapter = holder.chapterText;
                TextView ver = holder.numberText;
                TextView book = holder.bookText;
                TextView comment = holder.commentText;
                TextView notes = holder.notesText;
                ImageView more = holder.moreButton;
                ImageView shareButton = holder.shareButton;
                // v and c are the raw number texts bound from numero and capitulo, read before the
                // colon is appended below. Both must parse as ints.
                final String v = ver.getText().toString();
                final String c = chapter.getText().toString();
                String t = verse.getText().toString();
                // t is styled with AppState.savedSetting, which onCreate reads from sharedPrefs, and is
                // then rendered as HTML. styledText keeps the styled text for the share button.
                t = prefs.applyTextStyle(t, AppState.savedSetting);
                final String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final int versenumber = Integer.parseInt(v);
                final int chapter_number = Integer.parseInt(c);
                final int book_number = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // Commentary and footnotes are looked up by the original book number from bibleDb.
                // The name, key and opening of the verse use the list's own libro value.
                final int book_number_original = bibleDb.getOriginalBookNumber(book_number);
                final String book_name = bibleDb.getBookName(book_number);
                verse.setText(Html.fromHtml(t));
                book.setText(book_name);
                ver.setText(String.format("%s:", v));
                final String styledText = t;
                // mark holds a colour index as text. A nonzero value picks a named colour through
                // prefs.getColorName and getColorByName, while "0" gives defaultColor.
                int colorIndex = Integer.parseInt(mark);

                if (!mark.equals("0")) {
                    view.setBackgroundColor(prefs.getColorByName(context, prefs.getColorName(colorIndex)));
                    // With modType 2, marked rows switch icons and labels to the aclothReven and
                    // nduysForga colours. Unmarked rows always reset all five colours in the else
                    // branch.
                    if (sharedPrefs.getInt("modType", 1) == 2) {
                        shareButton.setColorFilter(context.getResources().getColor(R.color.nduysForga));
                        more.setColorFilter(context.getResources().getColor(R.color.aclothReven));
                        ver.setTextColor(context.getResources().getColor(R.color.aclothReven));
                        chapter.setTextColor(context.getResources().getColor(R.color.aclothReven));
                        book.setTextColor(context.getResources().getColor(R.color.aclothReven));
                    }
                } else {
                    view.setBackgroundColor(defaultColor);
                    shareButton.setColorFilter(context.getResources().getColor(R.color.jaxseDsco));
                    more.setColorFilter(context.getResources().getColor(R.color.dtramplSimons));
                    ver.setTextColor(context.getResources().getColor(R.color.nduysForga));
                    chapter.setTextColor(context.getResources().getColor(R.color.nduysForga));
                    book.setTextColor(context.getResources().getColor(R.color.nduysForga));
                }//Verifico el comentario

                // The commentary line shows only when string resource cwatchBoards is "1" and
                // bibleDb returns text for (original book, verse, chapter). Otherwise it is hidden
                // and emptied, and onCreateContextMenu uses that empty text to hide copycom.
                if (getResources().getString(R.string.cwatchBoards).equals("1")) {
                    String commentary = bibleDb.getCommentary(book_number_original, versenumber, chapter_number);
                    if (commentary != null) {
                        comment.setVisibility(View.VISIBLE);
                        comment.setText(Html.fromHtml(commentary));
                    } else {
                        comment.setVisibility(View.GONE);
                        comment.setText("");
                    }
                } else {
                    comment.setVisibility(View.GONE);
                    comment.setText("");
                }
                //Verifico las notas al pie
                if (getResources().getString(R.string.irehobLatter).equals("1")) {
                    String notesv = bibleDb.getFootnote(book_number_original, versenumber, chapter_number);
                    if (notesv != null) {
                        notes.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown; for example, "a note|more"
                        // shows "a note".
                        notes.setText(notesv.split("\\|")[0]);
                    } else {
                        notes.setVisibility(View.GONE);
                        notes.setText("");
                    }
                } else {
                    notes.setVisibility(View.GONE);
                }
                view.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Tapping a row opens the verse through prefs.openVerse with the
                                // book name, verse, book, chapter, book key, 0 and the source tag
                                // "Fav".
                                prefs.openVerse(context, book_name, versenumber, book_number, chapter_number, bibleDb.getBookShortName(book_number), 0, "Fav");

                            }
                        }
                );
                // menu contextual
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the activity's context menu for the more button view itself.
                        openContextMenu(v);
                    }
                });
                // compartir
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // The FB text is built from values captured when the row was bound, not by
                        // reading the row again.
                        String mess = prefs.buildShareText(context, "FB", book_name, v, c, styledText);
                        analytics.logEvent(context, "Verse", "Menu", "Facebook");

                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(mess)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog sd = new ShareDialog(FavoritesActivity.this);
                        sd.show(content);
                    }
                });
                return view;
            }
        };
        // This registration is how long presses on list rows reach onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(favoritesList);
        favoritesList.setAdapter(verse_adapter);
        favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // A plain row tap marks the view selected and issues request id 112 again.
                view.setSelected(true);
                androidx.loader.app.LoaderManager.getInstance(host).restartLoader(112, null, FavoritesActivity.this);
            }
        });
        // post defers setSelection until the list has been laid out, so the position, which
        // includes the header, can be applied.
        if (scroll != 0) {
            favoritesList.post(new Runnable() {
                @Override
                public void run() {
                    favoritesList.setSelection(scroll);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View vi,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, vi, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Inflates the row menu, then trims it using the pressed row's holder texts and resource
        // flags. The listen item is always hidden on this screen.
        inflater.inflate(R.menu.jhszq_beast, menu);
        MenuItem item_save = menu.findItem(R.id.fav);
        MenuItem item_mark = menu.findItem(R.id.mark);
        MenuItem item_whats = menu.findItem(R.id.whats);
        MenuItem item_note = menu.findItem(R.id.note);
        MenuItem item_copy_comment = menu.findItem(R.id.copycom);
        MenuItem item_listen = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout lnr = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) lnr.getTag();
        TextView comment = holder.commentText;
        TextView notes = holder.notesText;
        String idv = String.valueOf(info.id);
        String vercomment = String.valueOf(comment.getText());
        String vernotes = String.valueOf(notes.getText());
        item_listen.setVisible(false);
        if (getResources().getString(R.string.cwatchBoards).equals("0")) {
            item_copy_comment.setVisible(false);
        }
        // copycom is also hidden when the comment text is empty or equals the ciniquitWqivt
        // string.
        if (vercomment.equals("") || vercomment.contentEquals(context.getResources().getText(R.string.ciniquitWqivt))) {
            item_copy_comment.setVisible(false);
        }
        // When irehobLatter is "0" the note item is hidden. Otherwise, if the row shows footnote
        // text other than the voughtFlesh string, the note item is retitled and item 7777, order
        // 9, is added to copy that footnote.
        if (getResources().getString(R.string.irehobLatter).equals("0")) {
            item_note.setVisible(false);
        } else if (!vernotes.equals("") && !vernotes.contentEquals(context.getResources().getText(R.string.voughtFlesh))) {
            item_note.setTitle(getResources().getText(R.string.ivawxzBolste));
            menu.add(0, 7777, 9, context.getResources().getText(R.string.uconceFsbch));
        }
        item_whats.setVisible(prefs.isWhatsAppInstalled(context));
        // The fav title changes only for verses that bibleDb still reports as favourites.
        if (bibleDb.isFavorite(idv))
            item_save.setTitle(getResources().getText(R.string.trcobjPitch));
        // Same background test as the mark case: defaultColor means unmarked, so the two titles
        // follow the mark state that getView applied.
        int color =  ((ColorDrawable) lnr.getBackground()).getColor();
        if (color == defaultColor) {
            item_mark.setTitle(getResources().getText(R.string.gahqgcSilver));
        } else {
            item_mark.setTitle(getResources().getText(R.string.knameLettet));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        // store and video are shown only when prefs enables their sections; menu_fav is always
        // hidden here.
        inflater.inflate(R.menu.posse_dizah, menu);
        MenuItem archive = menu.findItem(R.id.menu_fav);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);
        if (!prefs.isSectionEnabled(context, "str")) {
            store.setVisible(false);
        }
        if (!prefs.isSectionEnabled(context, "vid")) {
            video.setVisible(false);
        }
        archive.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter releases its cursor before the field is closed. NoteManager is released only
        // if a note was opened from this screen.
        if (verse_adapter != null) verse_adapter.swapCursor(null);
        if (cursor != null) cursor.close();
        if (favoritesList != null) favoritesList.setAdapter(null);
        if (holder != null) holder = null;
        if (noteOpened) NoteManager.instance.release();
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        Intent i;
        // Cases that build an Intent break to the shared startActivity below. Store, video, the
        // early-exit path of the ads item and both home ids return on their own.
        switch (item.getItemId()) {
            case R.id.menu_notes:
                if(analytics !=null) analytics.logEvent(context, "Fav menu", "Click", "Notes");
                i = new Intent(this, KilledSusten.class);
                break;
            case R.id.menu_high:
                if(analytics !=null) analytics.logEvent(context, "Fav menu", "Click", "Marked");
                i = new Intent(this, MarkedVersesActivity.class);
                break;
            case R.id.menu_feedback:
                if(analytics !=null) analytics.logEvent(context, "Fav menu", "Click", "Feedback");
                // Feedback is an ACTION_SEND of type message/rfc822, with address and subject
                // taken from resources. i is then replaced by the chooser intent that wraps it.
                i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.vretaiFoolis)});
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ospeciRespect) + ": " + this.getPackageName());
                i.setType("message/rfc822");
                i = Intent.createChooser(i, getResources().getString(R.string.kuzzahBavqg));
                break;
            case R.id.menu_settings:
                if(analytics !=null) analytics.logEvent(context, "Fav menu", "Click", "Settings");
                i = new Intent(this, SettingsActivity.class);
                break;
            case R.id.menu_store:
                if(analytics !=null) analytics.logEvent(context, "Fav menu", "Click", "Store");
                prefs.openSection(context, "str");
                return true;
            case R.id.menu_video:
                if(analytics !=null) analytics.logEvent(context, "Fav menu", "Click", "Video");
                prefs.openSection(context, "vid");
                return true;
            case R.id.menu_ads:
                if(analytics !=null) analytics.logEvent(context, "Fav menu", "Click", "Remove ads");
                // When either of these two string resources is empty, the item only logs and
                // returns.
                if (context.getResources().getString(R.string.hansweriRoared).equals("") ||
                        context.getResources().getString(R.string.zxabyiArchite).equals("")) {
                    return true;
                }
                i = new Intent(this, RemoveAdsActivity.class);
                break;
            case R.id.menu_home:
                if(analytics !=null) analytics.logEvent(context, "Fav menu", "Click", "Home");
                i = new Intent(this, MainActivity.class);
                break;
            case android.R.id.home:
                // The home id acts like back and then still hands the item on to super.
                onBackPressed();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }

        startActivity(i);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // fontSize is appended to "1." and parsed, and Float.parseFloat accepts the trailing f.
        // For example, 2 gives "1.2f", i.e. 1.2, 15 gives 1.15, and 0 gives 1.0.
        String fontf = "1." + fontSize +"f";
        prefs.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontf));
        // ExtraData in sharedPrefs is reset to an empty string on every resume.
        sharedPrefs.edit().putString("ExtraData","").apply();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> cLoader, Cursor cursor) {
        // The overlay is hidden before the cursor checks, so it disappears even when a null or
        // closed cursor leaves the list without rows.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        verse_adapter.swapCursor(cursor);
        // An empty result is still installed in the adapter; the only extra step is the LONG
        // snackbar.
        if (cursor.getCount() == 0) {
            prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.ocomestEarnes)), "LONG", 0);
        }
    }

    public void showVerseSheet(final String idv, final int position, final int col, final String verch, final String verset, final String verbook, final int verseNumber, final int book) {
        // The row key, list position, current colour, chapter text, verse text, book name, verse
        // number and book go into sharedPrefs because thopePromi receives only the clicked View.
        // apply updates the in-memory values at once, so the later reads see them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("ver_id_color", idv);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", col);
                editor.putInt("ver_capitulo", verseNumber);
                editor.putInt("ver_id_libro", book);
                editor.putString("sheartCampedber", verch);
                editor.putString("ver_text", verset);
                editor.putString("ver_nombre_libro", verbook);
                editor.apply();
                int layout;
                // API 21 and later get the wicked_saying layout; older versions get branch_judgm.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                    layout = R.layout.wicked_saying;
                } else {
                    layout = R.layout.branch_judgm;
                }
                View walkthroughView = getLayoutInflater().inflate(layout, null);
                bottomSheet = new BottomSheetDialog(FavoritesActivity.this);
                bottomSheet.setContentView(walkthroughView);
                // The sheet object is always created, but it is shown only while the host is not
                // finishing.
                if (host != null && !host.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    // Click handler of the bottom sheet buttons, referenced from the layout
    public void thopePromi(final View view) {
        // The sheet is closed first, so each button press acts once. The saved values are then
        // read back with fallbacks such as key "1" and defaultColor as the prior colour.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        final String idv = sharedPrefs.getString("ver_id_color", "1");
        final String chapterText = sharedPrefs.getString("sheartCampedber", "1");
        final String verse = sharedPrefs.getString("ver_text", "");
        final String book = sharedPrefs.getString("ver_nombre_libro", "");
        final int position = sharedPrefs.getInt("ver_position_color", 0);
        final int col = sharedPrefs.getInt("ver_prior_color", defaultColor);
        final int verseNumber = sharedPrefs.getInt("ver_capitulo", 0);
        final int book_number = sharedPrefs.getInt("ver_id_libro", 0);
        // position is the list position including the header, as saved from the context menu. It
        // locates the row view to animate.
        View view_select = prefs.getViewAtPosition(position, favoritesList);
        // verseNumber holds the verse number and chapterText the chapter text, as showVerseSheet
        // was called. In this order the share text and the image get the same values as the
        // context-menu share.
        String share = prefs.buildShareText(context, "Other", book, String.valueOf(verseNumber), chapterText, verse);
        switch (view.getId()) {
            // Each colour button stores its colour index through setMark. On true the row animates
            // from the prior colour col to the new one and a snackbar appears; on false it
            // animates from the new colour back to col, with no snackbar.
            case R.id.gray:
                if (bibleDb.setMark(idv, prefs.getColorIndex("joexmyGkzy"))) {
                    prefs.animateBackgroundColor(context, view_select, col, prefs.getColorByName(context, "joexmyGkzy"), 300, 0);
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
                } else {
                    prefs.animateBackgroundColor(context, view_select, prefs.getColorByName(context, "joexmyGkzy"), col, 300, 0);
                }
                break;
            case R.id.blue:
                if (bibleDb.setMark(idv, prefs.getColorIndex("oheadsQneyx"))) {
                    prefs.animateBackgroundColor(context, view_select, col, prefs.getColorByName(context, "oheadsQneyx"), 300, 0);
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
                } else {
                    prefs.animateBackgroundColor(context, view_select, prefs.getColorByName(context, "oheadsQneyx"), col, 300, 0);
                }
                break;
            case R.id.pink:
                if (bibleDb.setMark(idv, prefs.getColorIndex("swhitheSeasons"))) {
                    prefs.animateBackgroundColor(context, view_select, col, prefs.getColorByName(context, "swhitheSeasons"), 300, 0);
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
                } else {
                    prefs.animateBackgroundColor(context, view_select, prefs.getColorByName(context, "swhitheSeasons"), col, 300, 0);
                }
                break;
            case R.id.skyblue:
                if (bibleDb.setMark(idv, prefs.getColorIndex("tbondmeComet"))) {
                    prefs.animateBackgroundColor(context, view_select, col, prefs.getColorByName(context, "tbondmeComet"), 300, 0);
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
                } else {
                    prefs.animateBackgroundColor(context, view_select, prefs.getColorByName(context, "tbondmeComet"), col, 300, 0);
                }
                break;
            case R.id.marineblue:
                if (bibleDb.setMark(idv, prefs.getColorIndex("fobadiScape"))) {
                    prefs.animateBackgroundColor(context, view_select, col, prefs.getColorByName(context, "fobadiScape"), 300, 0);
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
                } else {
                    prefs.animateBackgroundColor(context, view_select, prefs.getColorByName(context, "fobadiScape"), col, 300, 0);
                }
                break;
            case R.id.yellow:
                if (bibleDb.setMark(idv, prefs.getColorIndex("qjoabBetwe"))) {
                    prefs.animateBackgroundColor(context, view_select, col, prefs.getColorByName(context, "qjoabBetwe"), 300, 0);
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
                } else {
                    prefs.animateBackgroundColor(context, view_select, prefs.getColorByName(context, "qjoabBetwe"), col, 300, 0);
                }
                break;
            case R.id.orange:
                if (bibleDb.setMark(idv, prefs.getColorIndex("lmeasurOtherwi"))) {
                    prefs.animateBackgroundColor(context, view_select, col, prefs.getColorByName(context, "lmeasurOtherwi"), 300, 0);
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
                } else {
                    prefs.animateBackgroundColor(context, view_select, prefs.getColorByName(context, "lmeasurOtherwi"), col, 300, 0);
                }
                break;
            case R.id.violet:
                if (bibleDb.setMark(idv, prefs.getColorIndex("topenlyCrown"))) {
                    prefs.animateBackgroundColor(context, view_select, col, prefs.getColorByName(context, "topenlyCrown"), 300, 0);
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
                } else {
                    prefs.animateBackgroundColor(context, view_select, prefs.getColorByName(context, "topenlyCrown"), col, 300, 0);
                }
                break;
            case R.id.green:
                if (bibleDb.setMark(idv, prefs.getColorIndex("jlackingBehol"))) {
                    prefs.animateBackgroundColor(context, view_select, col, prefs.getColorByName(context, "jlackingBehol"), 300, 0);
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
                } else {
                    prefs.animateBackgroundColor(context, view_select, prefs.getColorByName(context, "jlackingBehol"), col, 300, 0);
                }
                break;
            case R.id.brown:
                if (bibleDb.setMark(idv, prefs.getColorIndex("vjerobHsuzr"))) {
                    prefs.animateBackgroundColor(context, view_select, col, prefs.getColorByName(context, "vjerobHsuzr"), 300, 0);
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.syjsbwNjuio)), "SHORT", 3);
                } else {
                    prefs.animateBackgroundColor(context, view_select, prefs.getColorByName(context, "vjerobHsuzr"), col, 300, 0);
                }
                break;
            // The remaining ids repeat the favourite, note, copy, share and image actions of the
            // context menu using the saved values. Copy here puts only the verse text on the
            // clipboard, not the built share text.
            case R.id.awithstGij:
                if(analytics !=null) analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
                if (bibleDb.toggleFavorite(idv)) {
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.qfearedDamsel)), "SHORT", 1);
                } else {
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.qsuddeHswjv)), "SHORT", 1);
                }
                break;
            case R.id.jmidnigStiffne:
                if(analytics !=null) analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
                NoteManager.instance.openNote(context, Integer.parseInt(idv), 1);
                noteOpened = true;
                break;
            case R.id.iopenlRose:
                if(analytics !=null) analytics.logEvent(context, "Chapter", "Menu", "Copy");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verse));
                    prefs.showSnackbar(context, vmain, String.valueOf(getResources().getText(R.string.ciniquitWqivt)), "SHORT", 0);
                }
                break;
            case R.id.uroarethZurish:
                if(analytics !=null) analytics.logEvent(context, "Chapter", "Menu", "Share");
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.iunpunisDvn));
                i.putExtra(Intent.EXTRA_TEXT, share);
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, getResources().getString(R.string.vdevilRaise)));
                break;
            case R.id.mrtjpnQpau:
                if(analytics !=null) analytics.logEvent(context, "Chapter", "Menu", "Share as img");
                prefs.shareVerseAsImage(context, "Verse", bibleDb.getBookShortName(book_number), verse, book, chapterText, verseNumber, book_number, prefs.getImageStyle(context));
                break;
            default:
                break;
        }
        // Whatever button was pressed, it is marked selected and request id 112 is issued again.
        view.setSelected(true);
        androidx.loader.app.LoaderManager.getInstance(host).restartLoader(112, null, this);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> cLoader) {
        // Detaches the adapter's current cursor and closes the one returned; nothing happens if
        // the adapter was never created.
        if (verse_adapter != null) {
            Cursor cursor = verse_adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
