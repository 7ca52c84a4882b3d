/*
 * Shows the verses stored at the high-content URI as a list with a title header, loading them
 * through a cursor loader and binding each row with book name, mark color, italics, optional note
 * and the first part of its comment. onCreate builds the list, a loading overlay and the adapter;
 * the loader callbacks then swap each new cursor into the adapter. Tapping a row, changing a
 * favourite or removing a mark restarts loader 112 so the list queries again. Each row view
 * carries a VerseViewHolder tag, which the context-menu methods read back to recover that verse's
 * text, numbers, note and comment. Opening the note editor sets a flag that onDestroy turns into a
 * single notes-changed notification.
 */
package study.bible.comentary.mistrewejvo;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import adapters.VerseCursorAdapter;
import notes.NoteManager;
import study.bible.comentary.AppState;
import study.bible.comentary.BaseActivity;
import study.bible.comentary.MainActivity;
import study.bible.comentary.activities.RemoveAdsActivity;
import study.bible.comentary.components.BibleContentProvider;
import study.bible.comentary.components.SettingsActivity;
import study.bible.comentary.ui.FavoritesActivity;

public class MarkedVersesActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    // Layout
    private ListView listView;
    private ViewGroup contentView;
    private RelativeLayout loadingLayout;
    private TextView titleView;
    /**
     * Cursor columns paired by index with the view ids on the next line: verse text goes to
     * verse_text, number to verse_number, chapter to verse_chapter.
     */
    String[] columns = new String[]{"texto", "numero", "capitulo"};
    int[] viewIds = new int[]{study.bible.comentary.R.id.verse_text, study.bible.comentary.R.id.verse_number, study.bible.comentary.R.id.verse_chapter};
    /**
     * The same URI serves as the loader's query target and as the target of the change
     * notification sent after a mark is removed.
     */
    private final Uri contentUri = BibleContentProvider.getInstance().highUri;
    private VerseCursorAdapter adapter;
    /**
     * Holder and cursor of the row most recently bound in getView. onContextItemSelected reuses
     * the cursor field, and onDestroy closes the cursor and clears the holder.
     */
    private VerseCursorAdapter.VerseViewHolder holder;
    private Cursor cursor;
    /**
     * Read once in onCreate and turned into a font scale factor in onResume.
     */
    private int fontSize;

    private AppCompatActivity activity;
    /**
     * List position to scroll to at start, taken from the Ver extra. Zero means no scroll. The
     * value counts the header row, so it is a list position, not a cursor row.
     */
    private int initialVerse;
    /**
     * Background of unmarked rows. onCreateContextMenu compares a row's background with this value
     * to decide whether the verse counts as marked.
     */
    private int defaultColor;
    /**
     * Set when the note editor is opened, so that onDestroy sends one notes-changed notification
     * instead of one per edit.
     */
    private boolean notesChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(study.bible.comentary.R.layout.activity_marked_verses);
        // Set activity
        activity = this;
        //Set status bar color
        prefsHelper.setStatusBarColor(context, getWindow());
        //Add custom toolbar and enable it
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = LayoutInflater.from(this);
            View v = inflator.inflate(study.bible.comentary.R.layout.actionbar_title, null);
            titleView = v.findViewById(study.bible.comentary.R.id.actionbar_title_text);
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Highlight scroll position
        AppState.scrollIndex = 0;
        // Analytics
        if (analyticsLogger != null) {
            analyticsLogger.logScreen(this, "Highlighted");
        }
        titleView.setText(getResources().getString(study.bible.comentary.R.string.marked_verses_title));
        // When no fontSize preference is stored, the default_font_size string resource is parsed
        // as an int; a non-numeric resource would throw here.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(study.bible.comentary.R.string.default_font_size)));
        // The version stored here is passed to formatVerseText for every row. DEFAULT is used when
        // the preference is missing.
        AppState.savedSetting = prefs.getString("xbkmnrEnoug", "DEFAULT");
        // Start the loader that pulls in the marked verses
        LoaderManager.getInstance(this).initLoader( 112, null, this).forceLoad();
        // Background color of unmarked verses
        defaultColor = getResources().getColor(study.bible.comentary.R.color.list_background);
        // Root content view, hosts the loading overlay
        contentView = (ViewGroup) findViewById(android.R.id.content);

        // Without extras, initialVerse stays 0 and the initial scroll below is skipped.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initialVerse = extras.getInt("Ver");
        }
        listView = (ListView) findViewById(study.bible.comentary.R.id.verse_list);
        // Single choice mode lets the row marked selected in the item click listener stay
        // highlighted.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // This overlay covers the content view with the list background and a centered 100x100
        // spinner until the first load arrives. onLoadFinished hides it.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(study.bible.comentary.R.color.list_background));
        ProgressBar loading = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        loading.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        loading.setIndeterminate(true);
        // The same spinner also serves as the list's empty view, so it stands in for the rows
        // while the adapter has no cursor.
        listView.setEmptyView(loading);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(100, 100);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(loading, rlParams);
        // Added to android.R.id.content, so it sits above the inflated layout.
        contentView.addView(loadingLayout);

        // Create the header view
        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(study.bible.comentary.R.string.marked_verses_title));
        headerView.setTextSize(34f);
        headerView.setTextColor(getResources().getColor(study.bible.comentary.R.color.header_text));
        // Applies 15dp of padding at start, top and bottom, converted to pixels; the end padding
        // stays 0.
        headerView.setPadding(prefsHelper.dpToPx(context, 15f), prefsHelper.dpToPx(context, 15f), 0, prefsHelper.dpToPx(context, 15f));
        headerView.setGravity(Gravity.START);

        // A newly created TextView has no layout params, so params is null here and the else
        // branch builds ListView params for the header.
        ListView.LayoutParams params = (ListView.LayoutParams) headerView.getLayoutParams();
        if (params != null) {
            params.width = ListView.LayoutParams.MATCH_PARENT;
            params.height = ListView.LayoutParams.WRAP_CONTENT;
        } else {
            params = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
        }
        headerView.setLayoutParams(params);
        // The header is added as non-selectable. It moves every verse row down by one list
        // position, which is why onContextItemSelected subtracts one before reading the cursor.
        listView.addHeaderView(headerView, null, false);

        // Set up the adapter
        adapter = new VerseCursorAdapter(this, study.bible.comentary.R.layout.item_verse, null, columns, viewIds, 2, 1) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // After the base call, the row's tag holds its VerseViewHolder and the mapped
                // views hold this row's values. The column reads below rely on the adapter's
                // cursor being on this row.
                View row = super.getView(position, convertView, parent);
                holder = (VerseCursorAdapter.VerseViewHolder) row.getTag();
                // Kept in the field, and later reused by onContextItemSelected.
                cursor = getCursor();
                // Set up text
                final TextView textVerse = holder.verseView;
                final TextView textChapter = holder.chapterView;
                final TextView textNumber = holder.numberView;
                final TextView textBook = holder.bookView;
                final TextView textNote = holder.noteView;
                final TextView textComment = holder.commentView;
                // Pick up text details
                final String verseNum = textNumber.getText().toString();
                final String chapNum = textChapter.getText().toString();
                // Format the verse text for the active version
                String verseText = prefsHelper.formatVerseText(textVerse.getText().toString(), AppState.savedSetting);
                // Get mark and italics flags
                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                // A mark of "0" means the verse is unmarked; any other value is parsed as an int
                // to choose the highlight color. A bis value of "1" switches the verse text to
                // italics.
                String italics = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                // Parse verse, chapter and book numbers
                final int verseNumber = Integer.parseInt(verseNum);
                final int chap = Integer.parseInt(chapNum);
                // The libro column gives the book id. storedBook is the form the note and comment
                // lookups take, while book is used for the book name, the book code and opening
                // the verse.
                final int book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                final int storedBook = dbHelper.getStoredBookId(book);
                final String bookName = dbHelper.getBookName(book);

                // The formatted verse text may contain HTML, so it is rendered through
                // Html.fromHtml instead of being set as plain text.
                textVerse.setText(Html.fromHtml(verseText));
                textBook.setText(bookName);
                // The number is shown with a trailing colon, so 5 becomes "5:".
                // onContextItemSelected strips the colon again.
                textNumber.setText(String.format("%s:", verseNum));

                // Marked rows get the color for their mark key. Unmarked rows get exactly
                // defaultColor, the value the context menu later tests the background against.
                if (!mark.equals("0")){

                    row.setBackgroundColor(prefsHelper.getHighlightColor(context, prefsHelper.getMarkColorKey(Integer.parseInt(mark))));

                    // modType defaults to 1. Only the value 2 recolors the icons and labels on
                    // marked rows.
                    int modType = prefs.getInt("modType", 1);
                    if (modType == 2) {
                        holder.shareIcon.setColorFilter(context.getResources().getColor(study.bible.comentary.R.color.verse_info_text));
                        holder.menuIcon.setColorFilter(context.getResources().getColor(study.bible.comentary.R.color.marked_info_text));
                        textNumber.setTextColor(context.getResources().getColor(study.bible.comentary.R.color.marked_info_text));
                        textChapter.setTextColor(context.getResources().getColor(study.bible.comentary.R.color.marked_info_text));
                        textBook.setTextColor(context.getResources().getColor(study.bible.comentary.R.color.marked_info_text));
                    }
                } else {
                    // Unmarked rows reset every tint and label color, so a recycled view does not
                    // keep the colors of a marked row.
                    row.setBackgroundColor(defaultColor);
                    holder.shareIcon.setColorFilter(context.getResources().getColor(study.bible.comentary.R.color.share_icon_tint));
                    holder.menuIcon.setColorFilter(context.getResources().getColor(study.bible.comentary.R.color.header_text));
                    textNumber.setTextColor(context.getResources().getColor(study.bible.comentary.R.color.verse_info_text));
                    textChapter.setTextColor(context.getResources().getColor(study.bible.comentary.R.color.verse_info_text));
                    textBook.setTextColor(context.getResources().getColor(study.bible.comentary.R.color.verse_info_text));
                }

                // Set italics
                if (italics.equals("1"))
                    textVerse.setTypeface(null, Typeface.ITALIC);
                else
                    textVerse.setTypeface(null, Typeface.NORMAL);

                // Set note if present

                if (
                    getResources().getString(study.bible.comentary.R.string.notes_enabled).equals("1")
                ) {
                    // Get the commentary of the verse for the note line
                    String actualNote = dbHelper.getComment(storedBook, verseNumber, chap);
                    // A null note hides the view and also clears its text, so a recycled row never
                    // shows another verse's note and the context menu sees an empty note.
                    if (actualNote == null) {
                        textNote.setVisibility(View.GONE);
                        textNote.setText("");
                    } else {
                        textNote.setVisibility(View.VISIBLE);
                        textNote.setText(Html.fromHtml(actualNote));
                    }
                } else {
                    textNote.setText("");
                    textNote.setVisibility(View.GONE);
                }

                // Set the text of the user's note if present
                if (
                    getResources().getString(study.bible.comentary.R.string.comments_enabled).equals("1")
                ) {
                    // The user's note is looked up by the stored book id, verse and chapter, the
                    // same key used for the commentary.
                    String comment = dbHelper.getNote(storedBook, verseNumber, chap);
                    if (comment == null) {
                        textComment.setVisibility(View.GONE);
                        textComment.setText("");
                    } else {
                        // The note is stored as "text|date", and only the text before the "|"
                        // is shown.
                        String[] words = comment.split("\\|");
                        textComment.setVisibility(View.VISIBLE);
                        textComment.setText(words[0]);
                    }
                } else {
                    textComment.setVisibility(View.GONE);
                }

                // Set onclick listener - needs to be rebuilt as recycling of views
                row.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        // Each listener captures this row's book, verse and chapter. Views are
                        // recycled, so the listeners are rebuilt on every bind to avoid opening a
                        // stale verse.
                        prefsHelper.openVerse(context, bookName, verseNumber, book, chap, dbHelper.getBookCode(book), 0, "Mark");
                    }
                });

                // Set onclick listener for context menu
                holder.menuIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Calls openContextMenu with the tapped icon view. onCreateContextMenu
                        // then reads AdapterContextMenuInfo from the menu info it receives.
                        openContextMenu(view);
                    }
                });

                // Set onclick listener for facebook - needs to be rebuilt
                holder.shareIcon.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        // verseText is the string handed to Html.fromHtml, not the rendered text,
                        // so any markup from formatVerseText reaches the share text.
                        String shareText = prefsHelper.buildShareText(context, "FB", bookName, verseNum, chapNum, verseText);
                        if (analyticsLogger != null)
                            analyticsLogger.logEvent(context, "Verse", "Menu", "Facebook");
                        // The share-link content is built from the FB share text and a URI that
                        // includes this app's package name twice.
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(shareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source" + "%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        new ShareDialog(MarkedVersesActivity.this).show(content);
                    }
                });
                return row;
            }
        };
        listView.setAdapter(adapter);
        // Registering the list makes a long press on a row build the verse context menu below.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // A row tap marks the row selected and restarts loader 112 with the same
                // arguments, so the list queries contentUri again.
                view.setSelected(true);
                // Restart loader
                LoaderManager.getInstance(activity).restartLoader( 112, null, MarkedVersesActivity.this);
            }
        });

        if (initialVerse != 0) {
            // Posted so that the selection is applied after the list has been laid out and
            // populated by a later pass. Because the header counts, initialVerse is a list
            // position.
            listView.post((new Runnable() {
                public void run() {
                    listView.setSelection(initialVerse);
                }
            }));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(study.bible.comentary.R.menu.verse_context_menu, menu);

        MenuItem favItem = menu.findItem(study.bible.comentary.R.id.fav);
        MenuItem markItem = menu.findItem(study.bible.comentary.R.id.mark);
        MenuItem whatsappItem = menu.findItem(study.bible.comentary.R.id.whats);
        MenuItem noteItem = menu.findItem(study.bible.comentary.R.id.note);
        MenuItem copyComItem = menu.findItem(study.bible.comentary.R.id.copycom);
        MenuItem listenItem = menu.findItem(study.bible.comentary.R.id.listen);

        // targetView is the long-pressed row, and its tag is the holder set in getView. The cast
        // to LinearLayout assumes item_verse has a LinearLayout root.
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        LinearLayout llv = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) llv.getTag();

        TextView textNote = holder.noteView;
        TextView textComment = holder.commentView;

        // Get details of the selected view
        final String verseID = String.valueOf(info.id);
        // The verse id is the adapter's row id, used for the favourite lookup. The note and
        // comment are whatever text the row currently shows.
        final String currentNote = String.valueOf(textNote.getText());
        final String currentComment = String.valueOf(textComment.getText());

        // Hide listen item
        listenItem.setVisible(false);

        // Remove cmm copy if disabled
        if (getResources().getString(study.bible.comentary.R.string.notes_enabled).equals("0")) {
            // Removing the note-copy item depends on the notes_enabled flag, the same flag getView
            // uses to show notes.
            copyComItem.setVisible(false);
        }

        // Hide note copy if there is no note
        if ((currentNote.equals("") || currentNote.contentEquals(context.getResources().getText(study.bible.comentary.R.string.copied_to_clipboard))))
            copyComItem.setVisible(false);

        // Hide note item if disabled, else offer comment copy when a comment is present
        if (getResources().getString(study.bible.comentary.R.string.comments_enabled).equals("0"))
            noteItem.setVisible(false);
        else if (!currentComment.equals("") && !currentComment.contentEquals(context.getResources().getText(study.bible.comentary.R.string.no_comment))) {
            // When comments are enabled and the row shows a real comment, the note item is
            // retitled and an extra item with id 7777 and order 9 is added. onContextItemSelected
            // copies the shown comment when that id is chosen.
            noteItem.setTitle(getResources().getText(study.bible.comentary.R.string.edit_note));
            menu.add(0, 7777, 9, context.getResources().getText(study.bible.comentary.R.string.copy_comment));
        }


        // Show whatsapp only if installed
        boolean whatsappInstalled = prefsHelper.isWhatsappInstalled(context);
        // The messaging item is shown only when prefsHelper reports the app installed. The handler
        // checks again when the item is chosen.
        whatsappItem.setVisible(whatsappInstalled);

        // Set title for favourite
        if (dbHelper.isFavorite(verseID)) {
            // The title stays as inflated unless the verse is already a favourite.
            favItem.setTitle(getResources().getText(study.bible.comentary.R.string.remove_favorite));
        }
        // Set title for mark
        if (((ColorDrawable) llv.getBackground()).getColor() == defaultColor) {
            // A background equal to defaultColor means getView bound the row as unmarked. The
            // cast relies on setBackgroundColor having left a ColorDrawable as the background.
            markItem.setTitle(getResources().getText(study.bible.comentary.R.string.add_mark));
        } else {
            markItem.setTitle(getResources().getText(study.bible.comentary.R.string.remove_mark));
        }

    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        cursor = adapter.getCursor();
        // info.position counts the header, so the cursor moves to position minus one. For example,
        // the first verse at list position 1 reads cursor row 0.
        cursor.moveToPosition(position - 1);
        // With an empty cursor nothing is handled here, and the superclass decides.
        if (cursor.getCount() == 0)
            return super.onContextItemSelected(item);

        // Get the current verse layout
        if (cursor == null)
            return super.onContextItemSelected(item);
        // The verse details below come from the row's views rather than the cursor, so they match
        // what the user saw.
        LinearLayout llv = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) llv.getTag();

        TextView textChapter = holder.chapterView;
        TextView textVerse = holder.verseView;
        TextView textNote = holder.noteView;
        TextView textComment = holder.commentView;
        TextView textNumber = holder.numberView;
        TextView textBook = holder.bookView;

        final String verseID = String.valueOf(info.id);
        final String verseChapter = String.valueOf(textChapter.getText());
        // The number view shows "5:", so the colon is removed to get "5" for the share texts and
        // the later parseInt.
        final String verseNumber = String.valueOf(textNumber.getText()).replace(":", "");
        final String verseText = String.valueOf(textVerse.getText());
        final String bookName = String.valueOf(textBook.getText());
        final String currentNote = String.valueOf(textNote.getText());
        final String currentComment = String.valueOf(textComment.getText());
        // All three share texts, for the FB, Other and WA targets, are built before the switch,
        // whichever item is chosen.
        final String fbShareText = prefsHelper.buildShareText(context, "FB", bookName, verseNumber, verseChapter, verseText);
        final String generalShareText = prefsHelper.buildShareText(context, "Other", bookName, verseNumber, verseChapter, verseText);
        final String waShareText = prefsHelper.buildShareText(context, "WA", bookName, verseNumber, verseChapter, verseText);

        switch (item.getItemId()) {

            case study.bible.comentary.R.id.fav:
                // toggleFavorite returns true when the verse has just become a favourite, and that
                // result picks the snackbar text.
                if (dbHelper.toggleFavorite(verseID)) {
                    prefsHelper.showSnackbar(context, contentView, String.valueOf(getResources().getText(study.bible.comentary.R.string.favorite_added)), "SHORT", 1);

                } else {
                    prefsHelper.showSnackbar(context, contentView, String.valueOf(getResources().getText(study.bible.comentary.R.string.favorite_removed)), "SHORT", 1);
                }
                // Update the loader to reflect changed favourite status
                LoaderManager.getInstance(activity).restartLoader( 112, null, this);
                return true;

            case study.bible.comentary.R.id.share:
                // A plain-text send intent with subject and general share text, shown through a
                // chooser so the user picks the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(study.bible.comentary.R.string.share_subject));
                sendIntent.putExtra(Intent.EXTRA_TEXT, generalShareText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(study.bible.comentary.R.string.share_chooser_title)));
                return true;

            case study.bible.comentary.R.id.whats:
                // The install check is repeated here. An ActivityNotFoundException from the send
                // is caught and ignored, and the item counts as handled either way.
                if (prefsHelper.isWhatsappInstalled(context)) {
                    try {
                        if (analyticsLogger != null)
                            analyticsLogger.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        // Setting the package sends straight to that one app without showing a
                        // chooser.
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, waShareText);
                        whatsappIntent.setType("text/plain");
                        startActivity(whatsappIntent);
                    } catch (ActivityNotFoundException ex) {

                    }
                }
                return true;
            case study.bible.comentary.R.id.face:
                if (analyticsLogger != null)
                    analyticsLogger.logEvent(context, "Chapter", "Menu", "Facebook");
                // Built from the FB share text in the same way as the row's share icon.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(fbShareText)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source" + "%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                new ShareDialog(this).show(content);
                return true;
            case study.bible.comentary.R.id.note:
                // Opens the note editor for the verse id, with 3 passed as given. Setting
                // notesChanged moves the notes-changed notification to onDestroy.
                NoteManager.instance.openNoteEditor(context, Integer.parseInt(verseID), 3);
                notesChanged = true;
                return true;
            case study.bible.comentary.R.id.copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // The clip label is the app name and the copied text is the general share
                    // text.
                    ClipData clip = ClipData.newPlainText(getResources().getText(study.bible.comentary.R.string.app_name), generalShareText);
                    clipboard.setPrimaryClip(clip);
                    prefsHelper.showSnackbar(context, contentView,
                            String.valueOf(getResources().getText(study.bible.comentary.R.string.copied_to_clipboard)), "SHORT", 0);

                }
                return true;
            case study.bible.comentary.R.id.copycom:
                // Copies the note text shown in the row. An empty note copies nothing, but the
                // item still counts as handled.
                if (!currentNote.equals("")) {
                    ClipboardManager noteClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (noteClipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(study.bible.comentary.R.string.app_name), currentNote);
                        noteClipboard.setPrimaryClip(clip);
                        prefsHelper.showSnackbar(context, contentView,
                                String.valueOf(getResources().getText(study.bible.comentary.R.string.copied_to_clipboard)), "SHORT", 0);
                    }
                }
                return true;
            case 7777:
                ClipboardManager commentClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (commentClipboard != null) {
                    // Copies only the first "|"-separated part of the comment, since that is what
                    // getView put into the comment view.
                    ClipData clip = ClipData.newPlainText(getResources().getText(study.bible.comentary.R.string.app_name), currentComment);
                    commentClipboard.setPrimaryClip(clip);
                    prefsHelper.showSnackbar(context, contentView,
                            String.valueOf(getResources().getText(study.bible.comentary.R.string.copied_to_clipboard)), "SHORT", 0);
                }
                return true;
            case study.bible.comentary.R.id.mark:
                // This item writes mark 0, then notifies observers of contentUri and restarts
                // loader 112 so the list is queried again.
                dbHelper.setMark(verseID, 0);
                prefsHelper.showSnackbar(context, contentView,
                        String.valueOf(getResources().getText(study.bible.comentary.R.string.mark_removed)), "SHORT", 0);
                context.getContentResolver().notifyChange(contentUri, null);
                LoaderManager.getInstance(activity).restartLoader( 112, null, this);
                return true;
            case study.bible.comentary.R.id.share_as_img:
                if (analyticsLogger != null)
                    analyticsLogger.logEvent(context, "Chapter", "Menu", "Share with img");
                // The book id comes from the libro column of the cursor row chosen above. Its book
                // code, the visible texts and the share-image setting go to shareVerseAsImage.
                String bookno = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                int currentBook = Integer.parseInt(bookno);
                int intVerseNumber = Integer.parseInt(verseNumber);
                String bookCode = dbHelper.getBookCode(currentBook);
                prefsHelper.shareVerseAsImage(context, "Verse", bookCode, verseText, bookName, verseChapter, intVerseNumber, currentBook, prefsHelper.getImageStyle(context));
                return true;


            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Group dividers are enabled before main_menu is inflated.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(study.bible.comentary.R.menu.main_menu, menu);
        MenuItem highMenuItem = menu.findItem(study.bible.comentary.R.id.menu_high);
        MenuItem storeMenuItem = menu.findItem(study.bible.comentary.R.id.menu_store);
        MenuItem videoMenuItem = menu.findItem(study.bible.comentary.R.id.menu_video);

        // Hide menu items not set in general strings
        if (!(prefsHelper.isMenuOptionEnabled(context, "str"))) {
            // The store and video items appear only when prefsHelper enables the str and vid
            // options.
            storeMenuItem.setVisible(false);
        }
        if (!(prefsHelper.isMenuOptionEnabled(context, "vid"))) {
            videoMenuItem.setVisible(false);
        }
        // The menu_high item is always hidden on this screen.
        highMenuItem.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Clear cursors
        if (adapter != null) {
            // Detaches the cursor from the adapter first, then closes the cursor field, which
            // holds the last cursor taken from the adapter.
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        // Release adapter
        if (listView != null) {
            listView.setAdapter(null);
        }
        // Release holder
        if (holder != null) {
            holder = null;
        }
        if (notesChanged) {
            // One notification covers every note edit started from this screen.
            NoteManager.instance.notifyNotesChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i;
        switch (item.getItemId()) {
            case study.bible.comentary.R.id.menu_home:
                if (analyticsLogger != null)
                    analyticsLogger.logEvent(context, "High menu", "Click", "Home");
                i = new Intent(this, MainActivity.class);
                startActivity(i);
                return true;
            case study.bible.comentary.R.id.menu_settings:
                if (analyticsLogger != null)
                    analyticsLogger.logEvent(context, "High menu", "Click", "Settings");
                i = new Intent(this, SettingsActivity.class);
                startActivity(i);
                return true;
            case study.bible.comentary.R.id.menu_fav:
                if (analyticsLogger != null)
                    analyticsLogger.logEvent(context, "High menu", "Click", "Favorites");
                i = new Intent(this, FavoritesActivity.class);
                startActivity(i);
                return true;
            case study.bible.comentary.R.id.menu_notes:
                if (analyticsLogger != null)
                    analyticsLogger.logEvent(context, "High menu", "Click", "Notes");
                i = new Intent(this, KilledSusten.class);
                startActivity(i);
                return true;
            case study.bible.comentary.R.id.menu_feedback:
                if (analyticsLogger != null)
                    analyticsLogger.logEvent(context, "High menu", "Click", "Feedback");
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The feedback address comes from a string resource, the subject carries the
                // package name, and the message/rfc822 type limits the chooser to mail-capable
                // apps.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(study.bible.comentary.R.string.feedback_email)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(study.bible.comentary.R.string.feedback_subject) + ": " + getPackageName());
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, getResources().getString(study.bible.comentary.R.string.feedback_chooser_title)));
                return true;

            case study.bible.comentary.R.id.menu_video:
                if (analyticsLogger != null)
                    analyticsLogger.logEvent(context, "High menu", "Click", "Video");
                prefsHelper.openMenuLink(context, "vid");
                return true;

            case study.bible.comentary.R.id.menu_ads:
                if (analyticsLogger != null)
                    analyticsLogger.logEvent(context, "High menu", "Click", "Remove ads");
                String subText = context.getResources().getString(study.bible.comentary.R.string.subscription_id);
                String premiumText = context.getResources().getString(study.bible.comentary.R.string.premium_id);
                // Both the subscription id and the premium id must be non-empty. If either is
                // empty, the item is handled without opening anything.
                if (subText.equals("") || premiumText.equals(""))
                    return true;
                i = new Intent(this, RemoveAdsActivity.class);
                startActivity(i);
                return true;


            case study.bible.comentary.R.id.menu_store:
                if (analyticsLogger != null)
                    analyticsLogger.logEvent(context, "High menu", "Click", "Store");
                prefsHelper.openMenuLink(context, "str");
                return true;

            case android.R.id.home:
                // There is no return after onBackPressed, so control falls into default and
                // returns the superclass result.
                onBackPressed();
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {

        super.onResume();
        // Apply the font scale
        String prefSize = "1." + fontSize + "f";
        float scaleSize = Float.parseFloat(prefSize);
        Configuration config = getResources().getConfiguration();
        // After the scale is applied, every resume also resets the ExtraData preference to an
        // empty string.
        prefsHelper.applyFontScale(this, config, scaleSize);

        // Clear extra data
        prefs.edit().putString("ExtraData", "").apply();

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries all of contentUri with no projection, selection or sort order. The loader id and
        // bundle are ignored, so every restart of loader 112 repeats the same query.
        return new CursorLoader(context, contentUri, null, null, null, null);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> dataLoader, Cursor newCursor) {
        // Hide the loading layout
        loadingLayout.setVisibility(View.INVISIBLE);

        // Populate list with data
        if ((newCursor == null) || newCursor.isClosed())
            return;
        // The overlay is hidden even when the cursor is null or closed; in that case the adapter
        // keeps its previous cursor.
        adapter.swapCursor(newCursor);
        // An empty result still becomes the adapter's cursor, and a long snackbar reports that
        // there are no marked verses.
        if (newCursor.getCount() == 0)
            prefsHelper.showSnackbar(context, contentView, String.valueOf(getResources().getText(study.bible.comentary.R.string.no_marked_verses)), "LONG", 0);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> dataLoader) {
        // Release the old cursor

        if (adapter != null) {
            // swapCursor returns the cursor it replaced. That cursor is closed here because the
            // adapter no longer refers to it.
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
