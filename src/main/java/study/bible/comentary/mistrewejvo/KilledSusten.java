/*
 * Shows the user's verses that have notes as a scrolling list, and lets each row be shared,
 * copied, marked with a colour, favourited or opened. onCreate builds the list, a loading overlay
 * and a header, then registers this activity for cursor id 112; onCreateLoader supplies the notes
 * URI, onLoadFinished hides the overlay and swaps the cursor into the adapter, and onLoaderReset
 * closes the old one. Row actions go
 * through the context menu (onCreateContextMenu, then onContextItemSelected). Marking a row opens
 * a bottom sheet through showVerseSheet, which stores the verse in SharedPreferences so that
 * thopePromi, the sheet's click handler, can read it back. Almost every action that changes data
 * asks for id 112 again, so onLoadFinished rebinds the list.
 */
package study.bible.comentary.mistrewejvo;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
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
import androidx.loader.app.LoaderManager;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import adapters.VerseCursorAdapter;
import notes.NoteManager;
import study.bible.comentary.AppState;
import study.bible.comentary.BaseActivity;
import study.bible.comentary.MainActivity;
import study.bible.comentary.activities.RemoveAdsActivity;
import study.bible.comentary.components.BibleContentProvider;
import study.bible.comentary.components.SettingsActivity;
import study.bible.comentary.ui.FavoritesActivity;

/**
 * The activity is its own cursor callback for id 112: the three LoaderCallbacks methods,
 * and each one runs against the single adapter built in onCreate.
 */
public class KilledSusten extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Set to this activity in onCreate. Used as the owner when requesting id 112 again, and in
     * showVerseSheet to check whether the activity is finishing.
     */
    private androidx.appcompat.app.AppCompatActivity host;
    private TextView titleView;
    /**
     * Becomes true once a note editor has been opened through NoteManager. onDestroy then calls
     * NoteManager.instance.release only in that case.
     */
    private boolean noteOpened;
    /**
     * The colour and actions sheet currently shown, or null. onPause, onDestroy and thopePromi all
     * dismiss it and reset it to null.
     */
    private BottomSheetDialog bottomSheet;
    private ListView verseList;
    private ViewGroup rootView;
    private RelativeLayout loadingLayout;
    /**
     * List position to scroll to, read from the "Ver" extra. It stays 0 when the extra is missing,
     * and 0 means no scroll.
     */
    private int startPosition;
    private VerseCursorAdapter adapter;
    /**
     * Parallel to viewIds: the cursor column at index i is bound into the view at index i.
     * Reordering one array without the other mixes up the row fields.
     */
    String[] columnNames = new String[]{"texto", "numero", "capitulo", "notas", "date"};
    int[] viewIds = new int[]{study.bible.comentary.R.id.rwhosoevDkgbz, study.bible.comentary.R.id.sheartCamped, study.bible.comentary.R.id.glongetJubile, study.bible.comentary.R.id.jamoriteNaugh, study.bible.comentary.R.id.ugazitLower};
    /**
     * Its Handler is created while the activity object is being constructed, so it posts to that
     * thread's looper. Only the delayed snackbar from onNewIntent goes through it.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * The last runnable posted from onNewIntent. It is kept so onPause and onDestroy can remove it
     * before it runs against a gone view tree.
     */
    private Runnable pendingMessage;
    /**
     * Holder of the row most recently built in getView. onDestroy only clears it.
     */
    private VerseCursorAdapter.VerseViewHolder currentHolder;
    /**
     * Shared by getView and onContextItemSelected. Each of them reloads it from
     * adapter.getCursor() before reading columns, so its row position depends on which one ran
     * last.
     */
    private Cursor cursor;
    /**
     * Background colour of an unmarked row. onCreateContextMenu compares a row's background with
     * it to decide the mark item title, and the unmark path animates back to it.
     */
    private int defaultColor;
    /**
     * Read once in onCreate from "fontSize", with the integer in the hjebusRotnv resource string
     * as the fallback. onResume turns it into a font scale.
     */
    private int fontSize;

    /**
     * Ignores id and args. It always builds a CursorLoader over the notes URI from the provider's
     * singleton, passing null for every other query argument.
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uriNota = BibleContentProvider.getInstance().notsUri;
        return new androidx.loader.content.CursorLoader(this.appContext, uriNota, null, null, null, null);
    }

    /**
     * Adds nothing to the default back behaviour. The action bar home button in
     * onOptionsItemSelected routes here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles a context menu choice for one list row. The row's holder (the tag on the target
     * view) supplies the displayed texts, info.id serves as the verse key for database calls, and
     * the adapter cursor, moved to that row, supplies the mark and libro columns. Only the fav and
     * mark actions request id 112 again to redraw the list.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int posicion = info.position;
        this.cursor = this.adapter.getCursor();
        // The list has a header view, so adapter positions are shifted by one
        this.cursor.moveToPosition(posicion - 1);
        // An empty cursor falls through to the default handling, so no action runs when the list
        // has no rows.
        if (this.cursor.getCount() != 0 && this.cursor != null) {
            LinearLayout cajaTexto = (LinearLayout)info.targetView;
            VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder)cajaTexto.getTag();
            TextView capitulo = holder.chapterText;
            TextView versiculo = holder.verseText;
            TextView comentario = holder.commentText;
            TextView tid_cit = holder.citationText;
            TextView numversiculo = holder.numberText;
            TextView nombre_libro = holder.bookNameText;
            // The adapter's row id of the pressed item. As a string it is the key for toggleFavorite,
            // updateMark and isFavorite, and parsed as an int it is the key for openNote.
            String id = String.valueOf(info.id);
            final String numcapitulo = String.valueOf(capitulo.getText());
            String shownNumber = String.valueOf(numversiculo.getText());
            // getView displays this number as "%s:". The colon is stripped so the value can go to
            // Integer.parseInt later, for example "12:" becomes "12".
            final String verseNumber = shownNumber.replace(":", "");
            final String texto = String.valueOf(versiculo.getText());
            final String titulo = String.valueOf(nombre_libro.getText());
            String comentario_texto = String.valueOf(comentario.getText());
            String cita = String.valueOf(tid_cit.getText());
            // All three share texts are built up front from the same book, numbers and verse text.
            // Each one differs only in its channel tag ("FB", "Other", "WA"), and each is used by
            // a different branch.
            String elTextoFb = this.prefsHelper.buildShareText(this.appContext, "FB", titulo, verseNumber, numcapitulo, texto);
            String elTextoMas = this.prefsHelper.buildShareText(this.appContext, "Other", titulo, verseNumber, numcapitulo, texto);
            String elTextoW = this.prefsHelper.buildShareText(this.appContext, "WA", titulo, verseNumber, numcapitulo, texto);
            int itemId = item.getItemId();
            // toggleFavorite only chooses which of two snackbars appears, with style argument 1. The
            // list is then requested again so any change shows.
            if (itemId == study.bible.comentary.R.id.fav) {
                if (this.bibleDb.toggleFavorite(id)) {
                    this.prefsHelper.showSnackbar(this.appContext, this.rootView, String.valueOf(this.getResources().getText(study.bible.comentary.R.string.qfearedDamsel)), "SHORT", 1);
                } else {
                    this.prefsHelper.showSnackbar(this.appContext, this.rootView, String.valueOf(this.getResources().getText(study.bible.comentary.R.string.qsuddeHswjv)), "SHORT", 1);
                }

                LoaderManager.getInstance(this.host).restartLoader(112, null, this);
                return true;
            } else if (itemId == study.bible.comentary.R.id.share) {
                // Plain-text SEND through a system chooser, carrying the "Other" share text and a
                // fixed subject. The same intent is built in thopePromi.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.SUBJECT", this.getResources().getString(study.bible.comentary.R.string.iunpunisDvn));
                intent.putExtra("android.intent.extra.TEXT", elTextoMas);
                intent.setType("text/plain");
                this.startActivity(Intent.createChooser(intent, this.getResources().getString(study.bible.comentary.R.string.vdevilRaise)));
                return true;
            } else {
                // Does nothing if isWhatsAppInstalled says no, and an ActivityNotFoundException
                // from the targeted intent is swallowed. The item still reports the event as
                // handled in both cases.
                if (itemId == study.bible.comentary.R.id.whats) {
                    if (this.prefsHelper.isWhatsAppInstalled(this.appContext)) {
                        try {
                            if (this.analytics != null) {
                                this.analytics.logEvent(this.appContext, "Chapter", "Menu", "Whatsapp");
                            }

                            Intent sendIntent = new Intent();
                            sendIntent.setAction("android.intent.action.SEND");
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.putExtra("android.intent.extra.TEXT", elTextoW);
                            sendIntent.setType("text/plain");
                            this.startActivity(sendIntent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }

                    return true;
                } else if (itemId == study.bible.comentary.R.id.face) {
                    if (this.analytics != null) {
                        this.analytics.logEvent(this.appContext, "Chapter", "Menu", "Facebook");
                    }

                    // Builds a link share pointing at this app's store page, with a referrer that
                    // is already percent-encoded (utm_source=app, utm_medium=fb, utm_term=package
                    // name). The "FB" text goes in as the quote.
                    ShareLinkContent content = (new ShareLinkContent.Builder()).setQuote(elTextoFb).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName() + "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + this.getPackageName())).build();
                    ShareDialog shareDialog = new ShareDialog(this);
                    shareDialog.show(content);
                    return true;
                } else if (itemId == study.bible.comentary.R.id.note) {
                    // Opens the note editor for this verse id with mode 2. noteOpened is set so
                    // the NoteManager is released when this activity is destroyed.
                    NoteManager.instance.openNote(this.appContext, Integer.parseInt(id), 2);
                    this.noteOpened = true;
                    return true;
                } else if (itemId == study.bible.comentary.R.id.copy) {
                    ClipboardManager clipboard = (ClipboardManager)this.getSystemService("clipboard");
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(this.getResources().getText(study.bible.comentary.R.string.app_name), elTextoMas);
                        clipboard.setPrimaryClip(clip);
                        this.prefsHelper.showSnackbar(this.appContext, this.rootView, String.valueOf(this.getResources().getText(study.bible.comentary.R.string.ciniquitWqivt)), "SHORT", 0);
                    }

                    return true;
                } else if (itemId == study.bible.comentary.R.id.copycom) {
                    // An empty comment copies nothing. onCreateContextMenu already hides this item
                    // in that case, so this check only matters if the menu state and the row
                    // disagree.
                    if (!comentario_texto.equals("")) {
                        ClipboardManager clipboard = (ClipboardManager)this.getSystemService("clipboard");
                        if (clipboard != null) {
                            ClipData clip = ClipData.newPlainText(this.getResources().getText(study.bible.comentary.R.string.app_name), comentario_texto);
                            clipboard.setPrimaryClip(clip);
                            this.prefsHelper.showSnackbar(this.appContext, this.rootView, String.valueOf(this.getResources().getText(study.bible.comentary.R.string.ciniquitWqivt)), "SHORT", 0);
                        }
                    }

                    return true;
                } else if (itemId == 7777) {
                    // Menu item added in onCreateContextMenu for copying the cross reference
                    ClipboardManager clipboard = (ClipboardManager)this.getSystemService("clipboard");
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(this.getResources().getText(study.bible.comentary.R.string.app_name), cita);
                        clipboard.setPrimaryClip(clip);
                        this.prefsHelper.showSnackbar(this.appContext, this.rootView, String.valueOf(this.getResources().getText(study.bible.comentary.R.string.ciniquitWqivt)), "SHORT", 0);
                    }

                    return true;
                } else if (itemId == study.bible.comentary.R.id.mark) {
                    // The cast requires the row background to be a ColorDrawable. getView always
                    // gives rows one through setBackgroundColor. The colour is the start point for
                    // the animations.
                    int color = ((ColorDrawable)cajaTexto.getBackground()).getColor();
                    String markColor = this.cursor.getString(this.cursor.getColumnIndexOrThrow("mark"));
                    String libro = this.cursor.getString(this.cursor.getColumnIndexOrThrow("libro"));
                    final int idx_libro = Integer.parseInt(libro);
                    // A "0" mark means the verse is unmarked, so the colour sheet opens. Any other
                    // value clears the mark to 0 and fades the row from its current colour to
                    // defaultColor over 300 ms.
                    if (markColor.equals("0")) {
                        // Argument order matters: the row's chapter text goes in as _capitulo,
                        // the colon-stripped verse number as _versiculo, and the libro column as
                        // _id_libro. thopePromi reads them back under the same keys.
                        this.showVerseSheet(id, posicion, color, numcapitulo, texto, titulo, Integer.parseInt(verseNumber), idx_libro);
                    } else {
                        this.bibleDb.updateMark(id, 0);
                        this.prefsHelper.animateBackground(this.appContext, cajaTexto, color, this.defaultColor, 300, 0);
                        this.prefsHelper.showSnackbar(this.appContext, this.rootView, String.valueOf(this.getResources().getText(study.bible.comentary.R.string.wwrathReprov)), "SHORT", 3);
                    }

                    // Requested for both outcomes. When the sheet is shown, the list is reloaded
                    // before the user has picked a colour, and thopePromi requests it again
                    // afterwards.
                    LoaderManager.getInstance(this.host).restartLoader(112, null, this);
                    return true;
                } else {
                    // The libro column gives the book number, which is used both for the short
                    // name and as the book argument of the image share. The image size comes from
                    // the user's preference.
                    if (itemId == study.bible.comentary.R.id.share_as_img) {
                        if (this.analytics != null) {
                            this.analytics.logEvent(this.appContext, "Chapter", "Menu", "Share with img");
                        }

                        String libro = this.cursor.getString(this.cursor.getColumnIndexOrThrow("libro"));
                        final int idx_libro = Integer.parseInt(libro);
                        String nombre_corto = this.bibleDb.getBookShortName(idx_libro);
                        this.prefsHelper.shareVerseAsImage(this.appContext, "Verse", nombre_corto, texto, titulo, numcapitulo, Integer.parseInt(verseNumber), idx_libro, this.prefsHelper.getImageStyle(this.appContext));
                        return true;
                    }

                    // Menu ids not handled above, such as listen, go to the default handler.
                    return super.onContextItemSelected(item);
                }
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Order matters here: the title view must exist before its text is set, the adapter must exist
     * before onLoadFinished swaps a cursor into it, and the header must be added before setAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(study.bible.comentary.R.layout.mother_offeri);
        this.host = this;
        // Applies the app's window styling before any views are measured.
        this.prefsHelper.applyWindowStyle(this.appContext, this.getWindow());
        androidx.appcompat.app.ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            // Replaces the action bar title with a custom view whose TextView becomes titleView.
            // If there is no action bar, titleView stays null and the setText below throws.
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            LayoutInflater mInflater = LayoutInflater.from(this);
            View mCustomView = mInflater.inflate(study.bible.comentary.R.layout.theref_remalia, null);
            this.titleView = (TextView)mCustomView.findViewById(study.bible.comentary.R.id.hbrethrCompa);
            ab.setCustomView(mCustomView);
            ab.setDisplayShowCustomEnabled(true);
        }

        // Static counter and style shared with other screens. savedSetting is read again in every
        // getView call through formatVerseText.
        AppState.counter = 0;
        if (this.analytics != null) {
            this.analytics.trackScreen(this, "Notes");
        }

        this.titleView.setText(this.getResources().getString(study.bible.comentary.R.string.qpublicaAngel));
        this.fontSize = this.prefs.getInt("fontSize", Integer.parseInt(this.appContext.getString(study.bible.comentary.R.string.hjebusRotnv)));
        AppState.savedSetting = this.prefs.getString("xbkmnrEnoug", "DEFAULT");
        // Registers this activity as the callback for id 112. onCreateLoader then builds the query
        // and onLoadFinished receives the rows.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        this.defaultColor = this.getResources().getColor(study.bible.comentary.R.color.emcjgnMxehi);
        this.rootView = (ViewGroup)this.findViewById(android.R.id.content);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // A missing "Ver" extra leaves startPosition at 0, and 0 skips the scroll below.
            this.startPosition = extras.getInt("Ver");
        }

        this.verseList = (ListView)this.findViewById(study.bible.comentary.R.id.nconsumeEndure);
        // Single choice, so a tapped row can stay checked.
        this.verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Full-size overlay with the row background colour and a 100 by 100 pixel progress bar
        // centred in it. It is added to the content root so it
        // covers the list until onLoadFinished hides it.
        this.loadingLayout = new RelativeLayout(this);
        this.loadingLayout.setBackgroundColor(this.getResources().getColor(study.bible.comentary.R.color.emcjgnMxehi));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        this.verseList.setEmptyView(progressBar);
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.loadingLayout.addView(progressBar, params);
        this.rootView.addView(this.loadingLayout);
        // Title header of 34 sp text with 15 dp padding on the start, top and bottom, aligned to
        // the start edge.
        TextView header = new TextView(this);
        header.setText(this.getResources().getString(study.bible.comentary.R.string.qpublicaAngel));
        header.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 34.0F);
        header.setTextColor(this.getResources().getColor(study.bible.comentary.R.color.dtramplSimons));
        header.setPadding(this.prefsHelper.dpToPx(this.appContext, 15.0F), this.prefsHelper.dpToPx(this.appContext, 15.0F), 0, this.prefsHelper.dpToPx(this.appContext, 15.0F));
        header.setGravity(android.view.Gravity.START);
        AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams)header.getLayoutParams();
        if (headerParams != null) {
            headerParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            headerParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }

        header.setLayoutParams(headerParams);
        // Added as not selectable. Because it takes list position 0, every adapter position is one
        // higher than its cursor row, which is why onContextItemSelected subtracts one.
        this.verseList.addHeaderView(header, null, false);
        // The adapter starts with no cursor and uses the columnNames to viewIds mapping. Its
        // getView override restyles each row after the base class has bound the texts.
        this.adapter = new VerseCursorAdapter(this, study.bible.comentary.R.layout.ztehf_scatt, null, this.columnNames, this.viewIds, 2, 2) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Keeps the shared cursor field pointing at the adapter's cursor. The mark, bis
                // and libro columns are read after super.getView, in the same call that bound this
                // row's texts.
                KilledSusten.this.cursor = this.getCursor();
                View v = super.getView(position, convertView, parent);
                KilledSusten.this.currentHolder = (VerseCursorAdapter.VerseViewHolder)v.getTag();
                TextView verseText = KilledSusten.this.currentHolder.verseText;
                TextView chapterText = KilledSusten.this.currentHolder.chapterText;
                TextView numberText = KilledSusten.this.currentHolder.numberText;
                TextView bookNameText = KilledSusten.this.currentHolder.bookNameText;
                TextView commentText = KilledSusten.this.currentHolder.commentText;
                TextView citationText = KilledSusten.this.currentHolder.citationText;
                ImageView moreButton = KilledSusten.this.currentHolder.moreButton;
                final ImageView shareButton = KilledSusten.this.currentHolder.shareButton;
                // These texts are read before numberText is reformatted with a colon further
                // down. Reading them afterwards would give "12:", and parseInt would fail.
                final String numversiculo = numberText.getText().toString();
                final String capitulo = chapterText.getText().toString();
                final String final_texto = verseText.getText().toString();
                String esMarcado = KilledSusten.this.cursor.getString(KilledSusten.this.cursor.getColumnIndexOrThrow("mark"));
                String esNegrita = KilledSusten.this.cursor.getString(KilledSusten.this.cursor.getColumnIndexOrThrow("bis"));
                // The raw verse text is rewritten according to the global savedSetting and then
                // rendered as HTML. The formatted string is also what the share button sends.
                final String txtInicio = KilledSusten.this.prefsHelper.formatVerseText(final_texto, AppState.savedSetting);
                int idx_verse = Integer.parseInt(numversiculo);
                int idx_chapter = Integer.parseInt(capitulo);
                final String libro = KilledSusten.this.cursor.getString(KilledSusten.this.cursor.getColumnIndexOrThrow("libro"));
                final int idx_book = Integer.parseInt(libro);
                // Commentary and cross references are looked up with the key that getBookKey
                // returns, while names, short names and openVerse use the libro value itself.
                int idx_book_key = KilledSusten.this.bibleDb.getBookKey(idx_book);
                final String nombre_libro = KilledSusten.this.bibleDb.getBookName(idx_book);
                verseText.setText(Html.fromHtml(txtInicio));
                bookNameText.setText(nombre_libro);
                numberText.setText(String.format("%s:", numversiculo));
                // Any mark other than "0" picks a background through getMarkColorName and
                // getColorValue. Only when the modType preference is 2 are the icons and number
                // texts recoloured for contrast.
                if (!esMarcado.equals("0")) {
                    v.setBackgroundColor(KilledSusten.this.prefsHelper.getColorValue(KilledSusten.this.appContext, KilledSusten.this.prefsHelper.getMarkColorName(Integer.parseInt(esMarcado))));
                    if (KilledSusten.this.prefs.getInt("modType", 1) == 2) {
                        shareButton.setColorFilter(KilledSusten.this.appContext.getResources().getColor(study.bible.comentary.R.color.nduysForga));
                        moreButton.setColorFilter(KilledSusten.this.appContext.getResources().getColor(study.bible.comentary.R.color.aclothReven));
                        numberText.setTextColor(KilledSusten.this.appContext.getResources().getColor(study.bible.comentary.R.color.aclothReven));
                        chapterText.setTextColor(KilledSusten.this.appContext.getResources().getColor(study.bible.comentary.R.color.aclothReven));
                        bookNameText.setTextColor(KilledSusten.this.appContext.getResources().getColor(study.bible.comentary.R.color.aclothReven));
                    }
                } else {
                    // Unmarked rows get defaultColor, which is the value onCreateContextMenu
                    // compares against. Their icon and text colours are reset every time, so
                    // recycled views do not keep a marked row's colours.
                    v.setBackgroundColor(KilledSusten.this.defaultColor);
                    shareButton.setColorFilter(KilledSusten.this.appContext.getResources().getColor(study.bible.comentary.R.color.jaxseDsco));
                    moreButton.setColorFilter(KilledSusten.this.appContext.getResources().getColor(study.bible.comentary.R.color.dtramplSimons));
                    numberText.setTextColor(KilledSusten.this.appContext.getResources().getColor(study.bible.comentary.R.color.nduysForga));
                    chapterText.setTextColor(KilledSusten.this.appContext.getResources().getColor(study.bible.comentary.R.color.nduysForga));
                    bookNameText.setTextColor(KilledSusten.this.appContext.getResources().getColor(study.bible.comentary.R.color.nduysForga));
                }

                // A bis value of "1" draws the verse in italics. Any other value
                // uses the normal style.
                verseText.setTypeface(null, esNegrita.equals("1") ? android.graphics.Typeface.ITALIC : android.graphics.Typeface.NORMAL);
                // Commentary is shown only when the cwatchBoards flag is "1" and getCommentary
                // returns text. Otherwise the view is hidden and emptied, and that empty text
                // is what hides the copy-comment item in onCreateContextMenu.
                if (KilledSusten.this.getResources().getString(study.bible.comentary.R.string.cwatchBoards).equals("1")) {
                    String comentario = KilledSusten.this.bibleDb.getCommentary(idx_book_key, idx_verse, idx_chapter);
                    if (comentario != null) {
                        commentText.setVisibility(View.VISIBLE);
                        commentText.setText(Html.fromHtml(comentario));
                    } else {
                        commentText.setVisibility(View.GONE);
                        commentText.setText("");
                    }
                } else {
                    commentText.setVisibility(View.GONE);
                    commentText.setText("");
                }

                if (KilledSusten.this.getResources().getString(study.bible.comentary.R.string.irehobLatter).equals("1")) {
                    String cita = KilledSusten.this.bibleDb.getCrossReference(idx_book_key, idx_verse, idx_chapter);
                    if (cita != null) {
                        citationText.setVisibility(View.VISIBLE);
                        // The reference string is split on "|", and only the first piece is shown,
                        // in quotes. For example, "A 1:2|B 3:4" is displayed as "A 1:2" with
                        // quotes around it.
                        String[] findcitas = cita.split("\\|");
                        citationText.setText(String.format("\"%s\"", findcitas[0]));
                    } else {
                        citationText.setVisibility(View.GONE);
                        citationText.setText("");
                    }
                } else {
                    citationText.setVisibility(View.GONE);
                }

                // Tapping the row opens the verse in the reader with the book name, numbers, short
                // name and source tag "Note". The listener is set again on every bind, so a
                // recycled view always opens its current verse.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KilledSusten.this.prefsHelper.openVerse(KilledSusten.this.appContext, nombre_libro, idx_verse, idx_book, idx_chapter, KilledSusten.this.bibleDb.getBookShortName(idx_book), 0, "Note");
                    }
                });
                // The "more" icon opens the same context menu as a long press. That works because
                // the list is registered for context menus below.
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KilledSusten.this.openContextMenu(v);
                    }
                });
                // Shares the formatted verse through the link share dialog, using the same store
                // URL and referrer as the Facebook menu item.
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String elTextoFb = KilledSusten.this.prefsHelper.buildShareText(KilledSusten.this.appContext, "FB", nombre_libro, numversiculo, capitulo, txtInicio);
                        KilledSusten.this.analytics.logEvent(KilledSusten.this.appContext, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = (new ShareLinkContent.Builder()).setQuote(elTextoFb).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + KilledSusten.this.getPackageName() + "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + KilledSusten.this.getPackageName())).build();
                        ShareDialog shareDialog = new ShareDialog(KilledSusten.this);
                        shareDialog.show(content);
                    }
                });
                return v;
            }
        };
        this.verseList.setAdapter(this.adapter);
        // Gives the rows long-press menus that are built in onCreateContextMenu and handled in
        // onContextItemSelected.
        this.registerForContextMenu(this.verseList);
        this.verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                view.setSelected(true);
            }
        });
        // The scroll is posted so it runs after the list has been laid out. The position counts
        // the header, so the value 1 is the first verse.
        if (this.startPosition != 0) {
            this.verseList.post(new Runnable() {
                @Override
                public void run() {
                    KilledSusten.this.verseList.setSelection(KilledSusten.this.startPosition);
                }
            });
        }

    }

    /**
     * Builds the row menu from the pressed row's holder. Items are hidden or retitled from
     * resource flags, from the texts the row shows, from whether WhatsApp is installed, from the
     * favourite state and from the background colour.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(study.bible.comentary.R.menu.jhszq_beast, menu);
        MenuItem item_fav = menu.findItem(study.bible.comentary.R.id.fav);
        MenuItem item_mark = menu.findItem(study.bible.comentary.R.id.mark);
        MenuItem item_whats = menu.findItem(study.bible.comentary.R.id.whats);
        MenuItem item_comentario = menu.findItem(study.bible.comentary.R.id.note);
        MenuItem item_copiacom = menu.findItem(study.bible.comentary.R.id.copycom);
        MenuItem item_listen = menu.findItem(study.bible.comentary.R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        LinearLayout cajaTexto = (LinearLayout)info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder)cajaTexto.getTag();
        TextView comentario = holder.commentText;
        TextView tid_cit = holder.citationText;
        String id = String.valueOf(info.id);
        String comentario_texto = String.valueOf(comentario.getText());
        String cita = String.valueOf(tid_cit.getText());
        // The listen action is never offered on this screen.
        item_listen.setVisible(false);
        if (this.getResources().getString(study.bible.comentary.R.string.cwatchBoards).equals("0")) {
            item_copiacom.setVisible(false);
        }

        // The copy-comment item is hidden when the comment is empty or equals the ciniquitWqivt
        // resource text, so only real commentary can be copied.
        if (comentario_texto.equals("") || comentario_texto.contentEquals(this.appContext.getResources().getText(study.bible.comentary.R.string.ciniquitWqivt))) {
            item_copiacom.setVisible(false);
        }

        // With cross references turned off, the note item is hidden. Otherwise, a row showing a
        // reference gets the note item retitled and an extra item, id 7777 in group 0 with order
        // 9, that copies the reference.
        if (this.getResources().getString(study.bible.comentary.R.string.irehobLatter).equals("0")) {
            item_comentario.setVisible(false);
        } else if (!cita.equals("")) {
            item_comentario.setTitle(this.getResources().getText(study.bible.comentary.R.string.ivawxzBolste));
            menu.add(0, 7777, 9, this.appContext.getResources().getText(study.bible.comentary.R.string.uconceFsbch));
        }

        if (this.prefsHelper.isWhatsAppInstalled(this.appContext)) {
            item_whats.setVisible(true);
        } else {
            item_whats.setVisible(false);
        }

        if (this.bibleDb.isFavorite(id)) {
            item_fav.setTitle(this.getResources().getText(study.bible.comentary.R.string.trcobjPitch));
        }

        // Compares the exact colour value. A row counts as unmarked only when its background
        // equals defaultColor, and that choice sets the title of the mark item.
        if (((ColorDrawable)cajaTexto.getBackground()).getColor() == this.defaultColor) {
            item_mark.setTitle(this.getResources().getText(study.bible.comentary.R.string.gahqgcSilver));
        } else {
            item_mark.setTitle(this.getResources().getText(study.bible.comentary.R.string.knameLettet));
        }

    }

    /**
     * Options menu: store and video appear only when their feature flags are on, and the notes
     * entry is always hidden on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(study.bible.comentary.R.menu.posse_dizah, menu);
        MenuItem menuNotes = menu.findItem(study.bible.comentary.R.id.menu_notes);
        MenuItem menuStore = menu.findItem(study.bible.comentary.R.id.menu_store);
        MenuItem menuVideo = menu.findItem(study.bible.comentary.R.id.menu_video);
        if (!this.prefsHelper.isFeatureEnabled(this.appContext, "str")) {
            menuStore.setVisible(false);
        }

        if (!this.prefsHelper.isFeatureEnabled(this.appContext, "vid")) {
            menuVideo.setVisible(false);
        }

        menuNotes.setVisible(false);
        return true;
    }

    /**
     * Cancels the pending snackbar and detaches the cursor from the adapter before closing the
     * shared cursor field. It then releases the note manager only if a note was opened, and
     * dismisses any open sheet.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.handler != null && this.pendingMessage != null) {
            this.handler.removeCallbacks(this.pendingMessage);
        }

        if (this.adapter != null) {
            this.adapter.swapCursor(null);
        }

        if (this.cursor != null) {
            this.cursor.close();
        }

        if (this.verseList != null) {
            this.verseList.setAdapter(null);
        }

        if (this.currentHolder != null) {
            this.currentHolder = null;
        }

        if (this.noteOpened) {
            NoteManager.instance.release();
        }

        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            this.bottomSheet = null;
        }

    }

    /**
     * setIntent makes later getIntent calls see the new extras. A missing or 0 "twoundOtvhm" extra
     * does nothing. Any other value requests id 112 again and shows a snackbar after 300 ms: value
     * 1 shows blackedOfesv, and anything else shows mhandPerish.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int idBotonPulsado = extras.getInt("twoundOtvhm");
            if (idBotonPulsado != 0) {
                LoaderManager.getInstance(this.host).restartLoader(112, null, this);
                final int res;
                if (idBotonPulsado == 1) {
                    res = study.bible.comentary.R.string.blackedOfesv;
                } else {
                    res = study.bible.comentary.R.string.mhandPerish;
                }

                // The runnable is stored before it is posted, so onPause and onDestroy can remove
                // it. The delay gives the reload time to start before the message appears.
                this.handler.postDelayed(this.pendingMessage = new Runnable() {
                    @Override
                    public void run() {
                        KilledSusten.this.prefsHelper.showSnackbar(KilledSusten.this.appContext, KilledSusten.this.rootView, String.valueOf(KilledSusten.this.getResources().getText(res)), "LONG", 0);
                    }
                }, 300L);
            }
        }

    }

    /**
     * The branches that open another screen only build an intent and fall through to the single
     * startActivity at the end. Store and video hand off to openFeature and return early.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        if (id == study.bible.comentary.R.id.menu_fav) {
            if (this.analytics != null) {
                this.analytics.logEvent(this.appContext, "Note menu", "Click", "Favorites");
            }

            intent = new Intent(this, FavoritesActivity.class);
        } else if (id == study.bible.comentary.R.id.menu_high) {
            if (this.analytics != null) {
                this.analytics.logEvent(this.appContext, "Note menu", "Click", "Marked");
            }

            intent = new Intent(this, MarkedVersesActivity.class);
        } else if (id == study.bible.comentary.R.id.menu_feedback) {
            if (this.analytics != null) {
                this.analytics.logEvent(this.appContext, "Note menu", "Click", "Feedback");
            }

            // Feedback opens a mail chooser (message/rfc822) addressed to the vretaiFoolis
            // resource, with the package name appended to the subject.
            intent = new Intent("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.EMAIL", new String[]{this.getResources().getString(study.bible.comentary.R.string.vretaiFoolis)});
            intent.putExtra("android.intent.extra.SUBJECT", this.getResources().getString(study.bible.comentary.R.string.ospeciRespect) + ": " + this.getPackageName());
            intent.setType("message/rfc822");
            intent = Intent.createChooser(intent, this.getResources().getString(study.bible.comentary.R.string.kuzzahBavqg));
        } else if (id == study.bible.comentary.R.id.menu_settings) {
            if (this.analytics != null) {
                this.analytics.logEvent(this.appContext, "Note menu", "Click", "Settings");
            }

            intent = new Intent(this, SettingsActivity.class);
        } else {
            if (id == study.bible.comentary.R.id.menu_store) {
                if (this.analytics != null) {
                    this.analytics.logEvent(this.appContext, "Note menu", "Click", "Store");
                }

                this.prefsHelper.openFeature(this.appContext, "str");
                return true;
            }

            if (id == study.bible.comentary.R.id.menu_video) {
                if (this.analytics != null) {
                    this.analytics.logEvent(this.appContext, "Note menu", "Click", "Video");
                }

                this.prefsHelper.openFeature(this.appContext, "vid");
                return true;
            }

            if (id == study.bible.comentary.R.id.menu_ads) {
                if (this.analytics != null) {
                    this.analytics.logEvent(this.appContext, "Note menu", "Click", "Remove ads");
                }

                // If either of the two resource strings is empty, the click is consumed and no
                // screen opens.
                if (this.appContext.getResources().getString(study.bible.comentary.R.string.hansweriRoared).equals("") || this.appContext.getResources().getString(study.bible.comentary.R.string.zxabyiArchite).equals("")) {
                    return true;
                }

                intent = new Intent(this, RemoveAdsActivity.class);
            } else if (id == study.bible.comentary.R.id.menu_home) {
                if (this.analytics != null) {
                    this.analytics.logEvent(this.appContext, "Note menu", "Click", "Home");
                }

                intent = new Intent(this, MainActivity.class);
            } else {
                // The action bar home button acts like back, and the item then still goes to the
                // default handler.
                if (id == android.R.id.home) {
                    this.onBackPressed();
                    return super.onOptionsItemSelected(item);
                }

                return super.onOptionsItemSelected(item);
            }
        }

        this.startActivity(intent);
        return true;
    }

    /**
     * Removes the pending snackbar and closes the sheet, so no dialog outlives the visible
     * activity. Any verse saved by showVerseSheet stays in the preferences.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.handler != null && this.pendingMessage != null) {
            this.handler.removeCallbacks(this.pendingMessage);
        }

        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            this.bottomSheet = null;
        }

    }

    /**
     * Builds the scale by text, for example fontSize 2 gives "1.2f", which parses as 1.2, and
     * fontSize 15 gives 1.15. It also clears the "ExtraData" preference each time the screen
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        String customFont = "1." + this.fontSize + "f";
        this.prefsHelper.applyFontScale(this, this.getResources().getConfiguration(), Float.parseFloat(customFont));
        this.prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Hides the overlay on every delivery, even a null one. The adapter only
     * takes the cursor when it is non-null and still open, and an empty result shows a long
     * snackbar.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        this.loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            this.adapter.swapCursor(cursor);
            if (cursor.getCount() == 0) {
                this.prefsHelper.showSnackbar(this.appContext, this.rootView, String.valueOf(this.getResources().getText(study.bible.comentary.R.string.rtahpenBette)), "LONG", 0);
            }
        }

    }

    // Stores the selected verse in the preferences and shows the bottom sheet whose buttons call thopePromi
    public void showVerseSheet(String _id_color, int _position_color, int _prior_color, String _capitulo, String _texto, String _titulo, int _versiculo, int _id_libro) {
        // Copied into final locals so the runnable below can capture them.
        final String id_color = _id_color;
        final int position_color = _position_color;
        final int prior_color = _prior_color;
        final String capitulo = _capitulo;
        final String texto = _texto;
        final String titulo = _titulo;
        final int id_versiculo = _versiculo;
        final int id_libro = _id_libro;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The sheet's buttons only pass their View to thopePromi, so the id, list
                // position, current background colour and verse fields are saved here and read
                // back there.
                SharedPreferences.Editor editor = KilledSusten.this.prefs.edit();
                editor.putString("ver_id_color", id_color);
                editor.putInt("ver_position_color", position_color);
                editor.putInt("ver_prior_color", prior_color);
                editor.putInt("ver_capitulo", id_versiculo);
                editor.putInt("ver_id_libro", id_libro);
                editor.putString("sheartCampedber", capitulo);
                editor.putString("ver_text", texto);
                editor.putString("ver_nombre_libro", titulo);
                editor.apply();
                int resource;
                // Picks between two sheet layouts by API level (21 and above, or below).
                if (Build.VERSION.SDK_INT >= 21) {
                    resource = study.bible.comentary.R.layout.wicked_saying;
                } else {
                    resource = study.bible.comentary.R.layout.branch_judgm;
                }

                View sheetView = KilledSusten.this.getLayoutInflater().inflate(resource, null);
                KilledSusten.this.bottomSheet = new BottomSheetDialog(KilledSusten.this);
                KilledSusten.this.bottomSheet.setContentView(sheetView);
                // The sheet is built in every case but shown only if the activity is not
                // finishing. This avoids showing a dialog on a window that is closing.
                if (KilledSusten.this.host != null && !KilledSusten.this.host.isFinishing()) {
                    KilledSusten.this.bottomSheet.show();
                }

            }
        });
    }

    // Click handler of the bottom sheet buttons; works on the verse saved by showVerseSheet
    public void thopePromi(View v) {
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            this.bottomSheet = null;
        }

        String id_color = this.prefs.getString("ver_id_color", "1");
        String capitulo = this.prefs.getString("sheartCampedber", "1");
        String texto = this.prefs.getString("ver_text", "");
        String titulo = this.prefs.getString("ver_nombre_libro", "");
        int position_color = this.prefs.getInt("ver_position_color", 0);
        int prior_color = this.prefs.getInt("ver_prior_color", this.defaultColor);
        int id_versiculo = this.prefs.getInt("ver_capitulo", 0);
        int id_libro = this.prefs.getInt("ver_id_libro", 0);
        // The saved position came straight from the menu info, so it still includes the header
        // offset. getViewAtPosition resolves it against the list as it is laid out now.
        final View cajaTexto = this.prefsHelper.getViewAtPosition(position_color, this.verseList);
        // The arguments are in the same order onContextItemSelected uses: book, colon-stripped
        // verse number, chapter text, verse text. Both paths therefore produce the same share
        // string.
        String elTextoMas = this.prefsHelper.buildShareText(this.appContext, "Other", titulo, String.valueOf(id_versiculo), capitulo, texto);
        int id = v.getId();
        String key = null;
        // Each colour button only selects a preference key here, and the colour is applied after
        // the chain. Every other button acts at once and leaves key null.
        if (id == study.bible.comentary.R.id.gray) {
            key = "joexmyGkzy";
        } else if (id == study.bible.comentary.R.id.blue) {
            key = "oheadsQneyx";
        } else if (id == study.bible.comentary.R.id.pink) {
            key = "swhitheSeasons";
        } else if (id == study.bible.comentary.R.id.skyblue) {
            key = "tbondmeComet";
        } else if (id == study.bible.comentary.R.id.marineblue) {
            key = "fobadiScape";
        } else if (id == study.bible.comentary.R.id.yellow) {
            key = "qjoabBetwe";
        } else if (id == study.bible.comentary.R.id.orange) {
            key = "lmeasurOtherwi";
        } else if (id == study.bible.comentary.R.id.violet) {
            key = "topenlyCrown";
        } else if (id == study.bible.comentary.R.id.green) {
            key = "jlackingBehol";
        } else if (id == study.bible.comentary.R.id.brown) {
            key = "vjerobHsuzr";
        } else if (id == study.bible.comentary.R.id.awithstGij) {
            if (this.analytics != null) {
                this.analytics.logEvent(this.appContext, "Chapter", "Bottom menu", "Favorites");
            }

            // As in the context menu, toggleFavorite only chooses which of two snackbars appears.
            if (this.bibleDb.toggleFavorite(id_color)) {
                this.prefsHelper.showSnackbar(this.appContext, this.rootView, String.valueOf(this.getResources().getText(study.bible.comentary.R.string.qfearedDamsel)), "SHORT", 1);
            } else {
                this.prefsHelper.showSnackbar(this.appContext, this.rootView, String.valueOf(this.getResources().getText(study.bible.comentary.R.string.qsuddeHswjv)), "SHORT", 1);
            }
        } else if (id == study.bible.comentary.R.id.jmidnigStiffne) {
            if (this.analytics != null) {
                this.analytics.logEvent(this.appContext, "Chapter", "Bottom menu", "Notes");
            }

            // Same note flow as the context menu: the saved id is parsed as an int, and
            // noteOpened makes onDestroy release NoteManager.
            NoteManager.instance.openNote(this.appContext, Integer.parseInt(id_color), 2);
            this.noteOpened = true;
        } else if (id == study.bible.comentary.R.id.iopenlRose) {
            if (this.analytics != null) {
                this.analytics.logEvent(this.appContext, "Chapter", "Menu", "Copy");
            }

            ClipboardManager clipboard = (ClipboardManager)this.getSystemService("clipboard");
            if (clipboard != null) {
                // Copies only the bare verse text. The context menu copy item copies the full
                // share text instead.
                ClipData clip = ClipData.newPlainText(this.getResources().getText(study.bible.comentary.R.string.app_name), texto);
                clipboard.setPrimaryClip(clip);
                this.prefsHelper.showSnackbar(this.appContext, this.rootView, String.valueOf(this.getResources().getText(study.bible.comentary.R.string.ciniquitWqivt)), "SHORT", 0);
            }
        } else if (id == study.bible.comentary.R.id.uroarethZurish) {
            if (this.analytics != null) {
                this.analytics.logEvent(this.appContext, "Chapter", "Menu", "Share");
            }

            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.SUBJECT", this.getResources().getString(study.bible.comentary.R.string.iunpunisDvn));
            intent.putExtra("android.intent.extra.TEXT", elTextoMas);
            intent.setType("text/plain");
            this.startActivity(Intent.createChooser(intent, this.getResources().getString(study.bible.comentary.R.string.vdevilRaise)));
        } else if (id == study.bible.comentary.R.id.mrtjpnQpau) {
            if (this.analytics != null) {
                this.analytics.logEvent(this.appContext, "Chapter", "Menu", "Share as img");
            }

            String nombre_corto = this.bibleDb.getBookShortName(id_libro);
            // Uses the saved book number for both the short-name lookup and the image share. The
            // saved chapter text and verse number go in as the chapter and verse.
            this.prefsHelper.shareVerseAsImage(this.appContext, "Verse", nombre_corto, texto, titulo, capitulo, id_versiculo, id_libro, this.prefsHelper.getImageStyle(this.appContext));
        }

        // Colour buttons: animate towards the new mark colour when it was stored, otherwise back to the previous one
        if (key != null) {
            if (this.bibleDb.updateMark(id_color, this.prefsHelper.resolveColorKey(key))) {
                this.prefsHelper.animateBackground(this.appContext, cajaTexto, prior_color, this.prefsHelper.getColorValue(this.appContext, key), 300, 0);
                this.prefsHelper.showSnackbar(this.appContext, this.rootView, String.valueOf(this.getResources().getText(study.bible.comentary.R.string.syjsbwNjuio)), "SHORT", 3);
            } else {
                this.prefsHelper.animateBackground(this.appContext, cajaTexto, this.prefsHelper.getColorValue(this.appContext, key), prior_color, 300, 0);
            }
        }

        // Every button ends here, so the list is requested again even after copy or share actions
        // that changed nothing.
        v.setSelected(true);
        LoaderManager.getInstance(this.host).restartLoader(112, null, this);
    }

    /**
     * Empties the adapter and closes the cursor it returns, so the released result is not left
     * open.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        if (this.adapter != null) {
            Cursor oldCursor = this.adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }

    }

    /**
     * Holds the activity only through a weak reference, so queued work on the handler does not
     * keep the activity reachable through the handler itself.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<KilledSusten> activityRef;

        public WeakHandler(KilledSusten activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }
}
