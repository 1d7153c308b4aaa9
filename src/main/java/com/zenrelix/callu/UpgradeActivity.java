package com.zenrelix.callu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The premium offer, opened from the drawer's upgrade button and by UpgradeReminder. The buy button
 * starts the Play purchase through BillingManager; premium itself is granted only by BillingManager
 * when Play reports the purchase.
 */
public class UpgradeActivity extends AppCompatActivity {
    private final BillingManager billingManager = new BillingManager();
    private Button buyButton;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        statusText = findViewById(R.id.upgrade_status);
        buyButton = findViewById(R.id.button_buy_premium);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingManager.startPayment();
            }
        });
        findViewById(R.id.button_upgrade_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        billingManager.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean premium = MainAppData.getInstance().isPremium();
        statusText.setText(premium ? R.string.upgrade_status_premium : R.string.upgrade_description);
        buyButton.setVisibility(premium ? View.GONE : View.VISIBLE);
    }
}
