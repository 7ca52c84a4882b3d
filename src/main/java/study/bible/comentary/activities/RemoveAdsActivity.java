/*
 * The screen connects to Play Billing as soon as it is created and then asks for the purchases
 * already on the account, so the status line goes from "checking" to paid, unpaid or unavailable.
 * The buy button looks up the product, shows its store price and launches the purchase flow. The
 * result of that flow comes back through onPurchasesUpdated, which shares showState with the
 * start-up query. The single billingClient is used by all these callbacks and is closed in
 * onDestroy.
 */
package study.bible.comentary.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

import study.bible.comentary.BaseActivity;
import study.bible.comentary.R;

/**
 * Offers the remove-ads product (R.string.zxabyiArchite) through Play Billing, with the price
 * the store gives, and reports whether it is owned. An owned product is stored as "isPurchased",
 * which turns the ads off.
 */
public class RemoveAdsActivity extends BaseActivity implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    private String productId;
    private TextView priceView;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_ads);
        setTitle(R.string.screens_remove_ads_title);
        analytics.logScreen(this, "Remove ads");

        productId = getString(R.string.zxabyiArchite);
        TextView productView = findViewById(R.id.remove_ads_product);
        productView.setText(productId);
        priceView = findViewById(R.id.remove_ads_price);
        statusView = findViewById(R.id.remove_ads_status);
        statusView.setText(R.string.screens_remove_ads_checking);
        Button buyButton = findViewById(R.id.remove_ads_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });

        // setListener(this) sends every purchase result to onPurchasesUpdated, and the library's
        // builder refuses to build unless pending-purchase support is enabled.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Purchases are queried only after an OK setup; any other response code leaves the
                // unavailable message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                            showState(result, purchases);
                        }
                    });
                } else {
                    statusView.setText(R.string.screens_remove_ads_unavailable);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The connection is not started again here, so the status stays unavailable until
                // the screen is opened anew.
                statusView.setText(R.string.screens_remove_ads_unavailable);
            }
        });
    }

    /**
     * Looks the product up in the store and starts its purchase.
     */
    private void buy() {
        analytics.logEvent(context, "Remove ads", "Click", "Buy");
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                // An OK answer with an empty list means the store returned no details for
                // productId.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList.isEmpty()) {
                    statusView.setText(R.string.screens_remove_ads_unavailable);
                    return;
                }
                SkuDetails details = skuDetailsList.get(0);
                // The price is filled in only here, at buy time, from the store's formatted price
                // string.
                priceView.setText(details.getPrice());
                BillingResult flow = billingClient.launchBillingFlow(RemoveAdsActivity.this,
                        BillingFlowParams.newBuilder().setSkuDetails(details).build());
                // This code only tells whether the flow could start; the purchase outcome arrives
                // later in onPurchasesUpdated.
                if (flow.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    statusView.setText(R.string.screens_remove_ads_unavailable);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // On a cancelled or failed purchase the list can be null, and showState then reports
        // unpaid.
        showState(billingResult, purchases);
    }

    /**
     * Paid when the answer lists the product as purchased, and then stored; unpaid otherwise.
     */
    private void showState(BillingResult result, List<Purchase> purchases) {
        boolean paid = false;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // A purchase counts only if it names this product and is PURCHASED. A PENDING
                // purchase of the same product leaves paid false.
                if (purchase.getSkus().contains(productId)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    paid = true;
                }
            }
        }
        if (paid) {
            // Only true is ever written, so an unpaid or failed answer never clears an earlier
            // "isPurchased".
            prefs.edit().putBoolean("isPurchased", true).apply();
        }
        statusView.setText(paid ? R.string.screens_remove_ads_paid : R.string.screens_remove_ads_unpaid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing connection opened in onCreate once the screen is gone.
        billingClient.endConnection();
    }
}
