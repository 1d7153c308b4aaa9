package com.zenrelix.callu;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * First-run wizard: 1 terms consent, 2 introduction, then from Android 6 on 3 runtime permissions
 * and 4 overlay/shortcut status with the recording mode. Pages change only by the buttons. The
 * result is RESULT_OK once it is finished with the terms accepted. With the extra "skip" = 1
 * (from the permission warnings) it opens on the permissions page.
 */
public class WizardActivity extends AppCompatActivity implements WizardCallback {
    private static final int[] TITLES = {R.string.wizard_title1, R.string.wizard_title2,
            R.string.wizard_title3, R.string.wizard_title4};

    private MyViewPager pager;
    private WizardPagerAdapter adapter;
    private TextView titleText;
    private Button nextButton;
    private Button actionButton;
    private boolean termsAccepted;
    /** Last state the features page reported for the action button; it may come before that page shows. */
    private WizardResult featuresState = new WizardResult(false, View.GONE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        setResult(Activity.RESULT_CANCELED);

        termsAccepted = MainAppData.getInstance().getTermsAccepted();
        titleText = findViewById(R.id.wizard_title);
        nextButton = findViewById(R.id.wizard_next);
        actionButton = findViewById(R.id.wizard_action);
        pager = findViewById(R.id.wizard_pager);
        pager.setSwipeEnabled(false);
        adapter = new WizardPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(adapter);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeatureSettings();
            }
        });

        int start = 0;
        if (getIntent().getIntExtra("skip", 0) == 1 && termsAccepted && adapter.getCount() > 2) {
            start = 2;
        }
        showPage(start);
    }

    private void showPage(int page) {
        pager.setCurrentItem(page, false);
        titleText.setText(TITLES[page]);
        boolean last = page == adapter.getCount() - 1;
        nextButton.setText(last ? R.string.wizard_done : (page == 2 ? R.string.wizard_allow : R.string.wizard_next));
        nextButton.setEnabled(page != 0 || termsAccepted);
        // The action button belongs to the features page (the last one).
        actionButton.setEnabled(featuresState.enabled);
        actionButton.setVisibility(last && page > 1 ? featuresState.visibility : View.GONE);
    }

    private void next() {
        int page = pager.getCurrentItem();
        if (page == 2) {
            askPermissions();
        } else if (page == adapter.getCount() - 1) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            showPage(page + 1);
        }
    }

    /**
     * The page moves on whatever the answer: a refused permission is asked again by the main
     * screen, which can't work without it.
     */
    private void askPermissions() {
        Dexter.withActivity(this)
                .withPermissions(OverlayPermission.RUNTIME_PERMISSIONS)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        showPage(3);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

    /** Overlay access first; once it is granted, the accessibility settings for the shortcut. */
    private void openFeatureSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ErrorReporter.recordError(e);
            }
        } else {
            HotKeyUtils.openAccessibilitySettings(this);
        }
    }

    @Override
    public void onWizardEvent(Fragment page, String action, WizardResult result) {
        if (pager.getCurrentItem() == 0) {
            termsAccepted = result.enabled;
            nextButton.setEnabled(result.enabled);
            nextButton.setVisibility(result.visibility);
        } else {
            featuresState = result;
            showPage(pager.getCurrentItem());
        }
    }

    /** Back goes one page back; on the first page (or the skip start) it leaves the wizard. */
    @Override
    public void onBackPressed() {
        int page = pager.getCurrentItem();
        boolean skipped = getIntent().getIntExtra("skip", 0) == 1;
        if (page > 0 && !(skipped && page == 2)) {
            showPage(page - 1);
        } else {
            super.onBackPressed();
        }
    }
}
