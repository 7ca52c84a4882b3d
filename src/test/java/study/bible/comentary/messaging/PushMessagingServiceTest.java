/*
 * Robolectric tests of how the push messaging service turns incoming messages into notifications,
 * and of registration. deliver builds a RemoteMessage from key and value pairs, calls
 * onMessageReceived on a freshly created service and returns the first notification posted.
 * tapTarget reads the intent stored in that notification's content PendingIntent. One test serves
 * a generated PNG from a local HTTP server so the big picture is really downloaded; another
 * follows a tap without a link through LoadingActivity and home. A registration attempt is
 * expected to fail here, log under "Analytics" and store neither registration key.
 */
package study.bible.comentary.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import helpers.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import study.bible.comentary.AppTestSupport;
import study.bible.comentary.MainActivity;
import study.bible.comentary.activities.LoadingActivity;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a message with the given data (key, value pairs) and returns its notification. */
    private Notification deliver(String... data) {
        // data must hold an even count of strings: data[i] is a key and data[i + 1] its value, so
        // an odd count runs past the array's end.
        RemoteMessage.Builder message = new RemoteMessage.Builder("bible@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Clearing first makes get(0) this message's notification, even in a test that delivers
        // twice.
        manager.cancelAll();
        // The notification is read without any waiting, so it must be posted by the time
        // onMessageReceived returns.
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(message.build());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static Intent tapTarget(Notification notification) {
        // The shadow PendingIntent keeps the intent it was created with.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void messageBecomesNotificationWithLinkAndPicture() throws Exception {
        // A 40 by 20 image is encoded as PNG; its size is checked later to show that the served
        // picture is the one attached.
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port on the loopback address, and the URL below is
        // built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            // The declared length is the PNG's byte count; try-with-resources closes the body
            // stream, which ends the exchange.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        Notification notification;
        try {
            notification = deliver("Title", "New reading plan", "Description", "Read along this week",
                    "Link", "https://example.org/plan",
                    "BigImg", "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png");
        } finally {
            // Stopping in finally frees the port even if delivery throws; 0 means no wait for open
            // exchanges.
            server.stop(0);
        }
        assertEquals("New reading plan", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read along this week", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = tapTarget(notification);
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.org/plan", tap.getDataString());
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(40, picture.getWidth());
        assertEquals(20, picture.getHeight());
    }

    /** Without a link the tap opens the "Extra" destination through the app's start, else home. */
    @Test
    public void tapTargetWithoutLink() {
        // With only an "Extra" of "Notes", the tap goes to LoadingActivity, which leads to home
        // and then to the notes screen.
        Intent extra = tapTarget(deliver("Title", "Notes", "Extra", "Notes"));
        assertEquals(LoadingActivity.class.getName(), extra.getComponent().getClassName());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, extra).setup().get();
        MainActivity home = AppTestSupport.follow(loading, MainActivity.class);
        AppTestSupport.nextStarted(home, study.bible.comentary.mistrewejvo.KilledSusten.class);

        Intent plain = tapTarget(deliver("Title", "Hello"));
        assertEquals(MainActivity.class.getName(), plain.getComponent().getClassName());
        assertFalse(plain.hasExtra("Action"));
    }

    @Test
    public void failedRegistrationIsLoggedAndNothingStored() throws Exception {
        // Registration is awaited by polling the log rather than checked at once; idleUntil keeps
        // idling until the failure line appears.
        PushMessagingService.getInstance().registerFcm(app);
        AppTestSupport.idleUntil(() -> ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.startsWith("Register FCM / Fail")));
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith("Register FCM / Fail")));
        // A failed registration stores neither the registration id nor the app version.
        assertFalse(PrefsHelper.INSTANCE.getPreferences(app).contains("registration_id"));
        assertFalse(PrefsHelper.INSTANCE.getPreferences(app).contains("appVersion"));
    }
}
