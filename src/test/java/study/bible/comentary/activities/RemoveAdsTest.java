/*
 * Checks the remove-ads screen reached from home's menu. It shows the unpaid status and the
 * product id, and refuses to buy while the store has supplied no product. After a purchase
 * reported through onPurchasesUpdated, it stores isPurchased and the reader drops its ad space.
 * The store's answer is built with TestPurchases instead of a live billing connection.
 */
package study.bible.comentary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.TestPurchases;

import helpers.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import study.bible.comentary.AppTestSupport;
import study.bible.comentary.MainActivity;
import study.bible.comentary.R;
import study.bible.comentary.activity.ChapterActivity;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    @Test
    public void removeAdsOpensFromHomeAndReportsUnpaid() {
        MainActivity home = AppTestSupport.startApp();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ads));
        RemoveAdsActivity screen = AppTestSupport.follow(home, RemoveAdsActivity.class);
        TextView status = screen.findViewById(R.id.remove_ads_status);
        assertEquals(screen.getString(R.string.screens_remove_ads_unpaid), status.getText().toString());
        assertEquals(screen.getString(R.string.zxabyiArchite),
                ((TextView) screen.findViewById(R.id.remove_ads_product)).getText().toString());

        // Without a product from the store the purchase cannot start, and nothing is granted.
        screen.findViewById(R.id.remove_ads_buy).performClick();
        // The click only changes the status text; isPurchased must not even exist as a key.
        assertEquals(screen.getString(R.string.screens_remove_ads_unavailable), status.getText().toString());
        assertFalse(PrefsHelper.INSTANCE.getPreferences(screen).contains("isPurchased"));
    }

    @Test
    public void purchaseReportedByTheStoreTurnsTheReaderAdsOff() throws Exception {
        MainActivity home = AppTestSupport.startApp();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ads));
        RemoveAdsActivity screen = AppTestSupport.follow(home, RemoveAdsActivity.class);
        // Calls the purchases listener directly with an OK result and one PURCHASED purchase of
        // the product id the screen shows.
        screen.onPurchasesUpdated(TestPurchases.ok(), TestPurchases.purchased(screen.getString(R.string.zxabyiArchite)));
        assertEquals(screen.getString(R.string.screens_remove_ads_paid),
                ((TextView) screen.findViewById(R.id.remove_ads_status)).getText().toString());
        assertTrue(PrefsHelper.INSTANCE.getPreferences(screen).getBoolean("isPurchased", false));

        // A chapter opened afterwards has the ad view gone, no bottom padding left for it, and
        // nothing loaded into the WebView.
        ChapterActivity reader = AppTestSupport.openFirstChapter(home);
        assertEquals(View.GONE, reader.findViewById(R.id.wcallinCjgxe).getVisibility());
        assertEquals(0, reader.findViewById(R.id.contenido).getPaddingBottom());
        assertNull(shadowOf((WebView) reader.findViewById(R.id.nswornEarthqu)).getLastLoadedUrl());
    }
}
