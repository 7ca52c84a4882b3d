/*
 * Robolectric tests of the notification toolbar and of the actions its buttons send. The toolbar's
 * RemoteViews are inflated and clicked to check that each of the six buttons starts
 * ToolbarActionService with its action name. act then calls that service's onHandleIntent directly
 * and reads the activity it started from the shadow application, and open builds that screen after
 * checking its component. Further tests cover the daily-verse extras, the Remember action passing
 * through home to the reader, a screen that took its action leaving the next launch at home alone,
 * and an action sent before the database exists being carried through LoadingActivity. Recorded
 * activity starts are cleared after startApp so act reads only the action's own screen.
 */
package study.bible.comentary.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import helpers.BibleDatabase;
import helpers.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import study.bible.comentary.AppTestSupport;
import study.bible.comentary.MainActivity;
import study.bible.comentary.R;
import study.bible.comentary.activities.LoadingActivity;
import study.bible.comentary.activities.VerseActivity;
import study.bible.comentary.activity.ChapterActivity;
import study.bible.comentary.mistrewejvo.KilledSusten;
import study.bible.comentary.ui.FavoritesActivity;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
    /**
     * Its shadow records the activities and services started during a test, which every check
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the toolbar action and returns the intent of the screen it started. */
    private Intent act(String action) {
        // onHandleIntent runs on the test thread rather than the service's worker queue, so the
        // started activity is already recorded when the next line reads it.
        Robolectric.buildIntentService(ToolbarActionService.class).create().get().onHandleIntent(new Intent(action));
        Intent next = shadowOf(app).getNextStartedActivity();
        // The action string is the failure message when no activity was started.
        assertNotNull(action, next);
        return next;
    }

    private <T extends Activity> T open(Intent intent, Class<T> screen) {
        // The component is compared by class name before the screen is built, so a wrong target
        // fails here and not inside that screen's setup.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void acceptedToolDialogPostsToolbarWithSixButtons() {
        AppTestSupport.startApp();
        AppTestSupport.startApp();
        // Only the dialog shown last is checked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the positive button so the notification service start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ToolbarNotificationService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1; the notification
        // it posts is read next.
        Robolectric.buildService(ToolbarNotificationService.class, start).create().startCommand(0, 1);

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.ydoubtlTimothy), notification.extras.getString(Notification.EXTRA_TITLE));
        // RemoteViews.apply inflates the notification layout into real views under a throwaway
        // parent, so its buttons can be clicked like ordinary views.
        View toolbar = notification.contentView.apply(app, new FrameLayout(app));
        // buttons and actions are parallel: index i pairs a view id with the action it must send,
        // e.g. index 2, vsinnetNhiut, with "Notes".
        int[] buttons = {R.id.tlookestBezalee, R.id.awithstGij, R.id.vsinnetNhiut, R.id.fkwodAfgub, R.id.jnemInquir, R.id.selimelProclai};
        String[] actions = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        // Drops earlier service starts so each poll in the loop returns the intent of that click.
        shadowOf(app).clearStartedServices();
        for (int i = 0; i < buttons.length; i++) {
            toolbar.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(app).getNextStartedService();
            assertEquals(ToolbarActionService.class.getName(), sent.getComponent().getClassName());
            assertEquals(actions[i], sent.getAction());
        }
    }

    @Test
    public void eachActionOpensItsScreen() {
        AppTestSupport.startApp();
        // startApp may have recorded activity starts; clearing them makes act's poll return the
        // action's own screen.
        shadowOf(app).clearNextStartedActivities();
        open(act("Bible"), MainActivity.class);
        open(act("Favorites"), FavoritesActivity.class);
        open(act("Notes"), KilledSusten.class);
        open(act("Settings"), SettingsActivity.class);
        open(act("Random"), VerseActivity.class);
        // Indices 1, 4 and 7 of the stored daily verse are expected as the text, verse number and
        // background extras; the numbers are stored as strings and parsed here.
        ArrayList<String> daily = PrefsHelper.INSTANCE.getVerseData(app, "dailyVerse");
        Intent dailyIntent = act("Daily");
        // The extra "twoundOtvhm" carries the action name as the origin of the opening.
        assertEquals("Daily", dailyIntent.getStringExtra("twoundOtvhm"));
        assertEquals(daily.get(1), dailyIntent.getStringExtra("v_text"));
        assertEquals(Integer.parseInt(daily.get(4)), dailyIntent.getIntExtra("v_number", 0));
        assertEquals(Integer.parseInt(daily.get(7)), dailyIntent.getIntExtra("imgBg", 0));
        open(dailyIntent, VerseActivity.class);
    }

    /** A screen the toolbar opened directly takes the action: the next launch opens home alone. */
    @Test
    public void directlyOpenedScreenConsumesTheAction() {
        AppTestSupport.startApp();
        shadowOf(app).clearNextStartedActivities();
        String[] actions = {"Daily", "Random", "Settings"};
        // Parallel to actions: Daily and Random both open VerseActivity.
        Class<?>[] screens = {VerseActivity.class, VerseActivity.class, SettingsActivity.class};
        for (int i = 0; i < actions.length; i++) {
            String action = actions[i];
            open(act(action), screens[i].asSubclass(Activity.class));
            AppTestSupport.startApp();
            // Drains every activity the relaunch started; none may have a component set, so no
            // toolbar screen is reopened by a leftover action.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                assertNull(action, next.getComponent());
            }
        }
    }

    @Test
    public void rememberOpensRememberedVerseThroughHome() {
        AppTestSupport.startApp();
        shadowOf(app).clearNextStartedActivities();
        // The remembered verse is stored before the action runs, so home can only find it in
        // preferences.
        PrefsHelper.INSTANCE.saveVerseData(app, "rememberVerse", 50, "And God said", 1, "Genesis", 3, 2, 1);
        MainActivity home = open(act("Remember"), MainActivity.class);
        // Home, not the service, starts the reader: the action opens MainActivity and home's next
        // start must be ChapterActivity.
        Intent reader = AppTestSupport.nextStarted(home, ChapterActivity.class);
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(2, reader.getIntExtra("Chap", 0));
        assertEquals(3, reader.getIntExtra("Ver", 0));
        assertEquals("Remember", reader.getStringExtra("twoundOtvhm"));
    }

    /** Before the data is loaded the action goes to LoadingActivity, and home opens it afterwards. */
    @Test
    public void actionBeforeDataLoadedGoesThroughLoading() {
        // The shared database is closed before its file is deleted, leaving the app without its
        // data so the action takes the loading path.
        BibleDatabase.getInstance(app).close();
        app.deleteDatabase("bible.db");
        Intent loading = act("Notes");
        // The pending action travels in the "Action" extra.
        assertEquals("Notes", loading.getStringExtra("Action"));
        LoadingActivity loader = open(loading, LoadingActivity.class);
        // Once loading ends it must start home, and home then opens the notes screen named by the
        // action.
        MainActivity home = AppTestSupport.follow(loader, MainActivity.class);
        AppTestSupport.nextStarted(home, KilledSusten.class);
    }
}
