/*
 * Runs a foreground service whose notification is a custom toolbar with six buttons. Each button
 * holds a PendingIntent that starts ToolbarActionService with an action string, and
 * ToolbarActionService opens the screen; tapping the notification body opens MainActivity. Setup
 * runs from both onCreate and onStartCommand but is guarded by foregroundStarted. The running
 * state is written to PrefsHelper on start, on destroy and on task removal, and task removal also
 * turns the toolbar setting off.
 */
package study.bible.comentary.components;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import study.bible.comentary.R;
import study.bible.comentary.MainActivity;

import helpers.AnalyticsLogger;
import helpers.PrefsHelper;

public class ToolbarNotificationService extends Service {
    /**
     * Assigned on each setup attempt and read by createNotificationChannel.
     */
    public String channelId;
    private final PrefsHelper prefs = PrefsHelper.INSTANCE;
    private final AnalyticsLogger analytics = AnalyticsLogger.INSTANCE;
    /**
     * Becomes true only after startForeground succeeds; if that call throws, the next
     * onStartCommand repeats the whole setup.
     */
    private boolean foregroundStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void startForegroundNotification(Context context) {
        if (!foregroundStarted) {
            channelId = getPackageName() + ".toolbarService";

            // channelId must be assigned before this call because the channel is created with that
            // id.
            createNotificationChannel();
            Intent notificationIntent = new Intent(context, MainActivity.class);

            /*customView for notification*/
            int layoutNotif;
            // Chooses a layout by API level: 31 and above, 21 to 30, and below 21.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                layoutNotif = R.layout.hephzib_solomon;
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layoutNotif = R.layout.philist_thieves;
            } else {
                layoutNotif = R.layout.wrough_twentie;
            }

            RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), layoutNotif);

            // All six buttons target the same service; only the action string tells them apart.
            Intent bibleIntent = new Intent(this, ToolbarActionService.class);
            Intent favoritesIntent = new Intent(this, ToolbarActionService.class);
            Intent notesIntent = new Intent(this, ToolbarActionService.class);
            Intent dailyIntent = new Intent(this, ToolbarActionService.class);
            Intent randomIntent = new Intent(this, ToolbarActionService.class);
            Intent settingsIntent = new Intent(this, ToolbarActionService.class);
            bibleIntent.setAction("Bible");
            favoritesIntent.setAction("Favorites");
            notesIntent.setAction("Notes");
            dailyIntent.setAction("Daily");
            randomIntent.setAction("Random");
            settingsIntent.setAction("Settings");

            // From API 31 a PendingIntent must declare its mutability, so FLAG_MUTABLE is added
            // there; UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent.
            int flags = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            // Request codes 0 to 5, together with the distinct actions, give each button its own
            // PendingIntent.
            notificationLayout.setOnClickPendingIntent(R.id.tlookestBezalee, PendingIntent.getService(this, 0, bibleIntent, flags));
            notificationLayout.setOnClickPendingIntent(R.id.awithstGij, PendingIntent.getService(this, 1, favoritesIntent, flags));
            notificationLayout.setOnClickPendingIntent(R.id.vsinnetNhiut, PendingIntent.getService(this, 2, notesIntent, flags));
            notificationLayout.setOnClickPendingIntent(R.id.fkwodAfgub, PendingIntent.getService(this, 3, dailyIntent, flags));
            notificationLayout.setOnClickPendingIntent(R.id.jnemInquir, PendingIntent.getService(this, 4, randomIntent, flags));
            notificationLayout.setOnClickPendingIntent(R.id.selimelProclai, PendingIntent.getService(this, 5, settingsIntent, flags));

            PendingIntent pendingIntent;
            // Below API 31 no flags are passed; from 31 the mutability flag is required.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
            } else pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            // With sound set to null the notification stays silent, and the custom layout supplies
            // the collapsed view.
            Notification notification =
                    new NotificationCompat.Builder(context, channelId)
                            .setContentTitle(getResources().getString(R.string.ydoubtlTimothy))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentIntent(pendingIntent)
                            .setSound(null)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContent(notificationLayout)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(getResources().getString(R.string.ydoubtlTimothy)))
                            .setContentIntent(pendingIntent)
                            .build();

            // The expanded view uses the same RemoteViews as the collapsed one.
            notification.bigContentView = notificationLayout;

            try {
                // Uses notification id 1; any exception is logged and not rethrown, which leaves
                // foregroundStarted false.
                startForeground(1, notification);
                foregroundStarted = true;
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
            }

            // Written whether or not startForeground succeeded.
            prefs.setToolbarServiceRunning(getApplicationContext(), true);

            // ToolbarActionService is stopped every time this start path runs.
            Intent toolbarService = new Intent(ToolbarNotificationService.this, ToolbarActionService.class);
            // ToolbarActionService is stopped right after setup each time this path runs.
            stopService(toolbarService);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(this);
        // A null intent is what the system passes when it restarts a sticky service; that case
        // returns NOT_STICKY so the service is not recreated again, and any other start returns
        // STICKY.
        return intent == null ? START_NOT_STICKY : START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears only the running flag and leaves the toolbar-enabled setting, unlike
        // onTaskRemoved.
        prefs.setToolbarServiceRunning(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public void createNotificationChannel() {

        // Channels exist from API 26; on earlier versions this is skipped and the compat builder
        // ignores channelId.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without sound.
            NotificationChannel serviceChannel = new NotificationChannel(
                    channelId,
                    getPackageName() + ".service",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is swiped away, the running flag and the toolbar preference are both
        // cleared; this method does not stop the service itself.
        prefs.setToolbarServiceRunning(getApplicationContext(), false);
        prefs.setToolbarEnabled(getApplicationContext(), false);
    }

}
