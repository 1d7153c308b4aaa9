/*
 * Starts CallRecorder under Robolectric and checks the main screen and the first-run gate. With
 * terms accepted and runtime permissions granted, the screen shows three tabs, a recording toggle
 * backed by MainAppData and a caller-ID settings entry that opens SettingsActivity. A back press
 * there asks ExitDialogActivity for a result before finishing. Without accepted terms,
 * CallRecorder opens WizardActivity for a result, and a cancelled wizard leads on to
 * TermsActivity.
 */
package com.zenrelix.callu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calldorado.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainScreenShowsTabsTogglesRecordingOpensCallerIdSettingsAndAsksBeforeExit() {
        // Accepting the terms and granting the permissions first skips the wizard gate that the
        // second test goes through.
        MainAppData.getInstance().setTermsAccepted(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(OverlayPermission.RUNTIME_PERMISSIONS);
        CallRecorder main = Robolectric.buildActivity(CallRecorder.class).setup().get();

        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("All", pager.getAdapter().getPageTitle(0));
        assertEquals("Favorites", pager.getAdapter().getPageTitle(1));
        assertEquals("Contacts", pager.getAdapter().getPageTitle(2));

        TextView recText = main.findViewById(R.id.sidebar_rec_text);
        // Recording starts enabled. One click on the sidebar button flips both the stored setting
        // and the label.
        assertEquals("ON", recText.getText().toString());
        main.findViewById(R.id.ll_sidebar_recbutton).performClick();
        assertFalse(MainAppData.getInstance().isRecordingEnabled());
        assertEquals("OFF", recText.getText().toString());

        assertEquals(View.GONE, main.findViewById(R.id.button_onedrive).getVisibility());
        main.findViewById(R.id.caller_id_settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back doesn't finish at once. It starts the exit dialog for a result.
        main.onBackPressed();
        ShadowActivity.IntentForResult exit = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExitDialogActivity.class.getName(), exit.intent.getComponent().getClassName());
        // A RESULT_OK from the exit dialog is what finishes the main screen.
        Shadows.shadowOf(main).receiveResult(exit.intent, Activity.RESULT_OK, new Intent());
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstRunWizardNeedsBothTicksAndACancelledGateOpensTheTerms() {
        // Terms are not accepted here, so starting goes straight to the wizard for a result.
        CallRecorder main = Robolectric.buildActivity(CallRecorder.class).setup().get();
        ShadowActivity.IntentForResult gate = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WizardActivity.class.getName(), gate.intent.getComponent().getClassName());

        // The wizard is built from the same intent the main screen sent.
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, gate.intent).setup().get();
        View next = wizard.findViewById(R.id.wizard_next);
        assertFalse(next.isEnabled());
        wizard.findViewById(R.id.tos_checkbox).performClick();
        // One tick is not enough; next is enabled only after both boxes are ticked.
        assertFalse(next.isEnabled());
        wizard.findViewById(R.id.legal_checkbox).performClick();
        assertTrue(next.isEnabled());

        // A cancelled wizard result makes the main screen start TermsActivity, and the terms stay
        // unaccepted.
        Shadows.shadowOf(main).receiveResult(gate.intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult again = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TermsActivity.class.getName(), again.intent.getComponent().getClassName());
        assertFalse(MainAppData.getInstance().getTermsAccepted());
    }
}
