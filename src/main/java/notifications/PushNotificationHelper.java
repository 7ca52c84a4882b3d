package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import study.bible.comentary.MainActivity;
import study.bible.comentary.R;
import study.bible.comentary.activities.LoadingActivity;

/**
 * Shows a push message as a notification. A tap opens the message's link when it has one, else
 * the app at the message's destination (LoadingActivity stores it as "ExtraData", which the home
 * screen opens), else the home screen. An image address in bigImg is fetched on the calling
 * thread and shown as the big picture.
 */
public class PushNotificationHelper {
    public static final PushNotificationHelper INSTANCE = new PushNotificationHelper();

    private PushNotificationHelper() {
    }

    public void showNotification(Context context, String title, String description, String link, String extra, String bigImg) {
        String channelId = context.getPackageName() + ".push";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.screens_push_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent;
        if (!link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else if (!extra.isEmpty()) {
            intent = new Intent(context, LoadingActivity.class);
            intent.putExtra("Action", extra);
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Each message has its own id, so a later one neither replaces it nor its tap target.
        int id = (int) System.currentTimeMillis();
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        Bitmap picture = bigImg.isEmpty() ? null : loadImage(bigImg);
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(description));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        }

        manager.notify(id, builder.build());
    }

    /**
     * The image at the address, or null when it cannot be fetched or decoded.
     */
    private Bitmap loadImage(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
