/*
 * Warning screen with a close button and a grant button. If OverlayPermission reports required
 * permissions as missing, grant opens WizardActivity with extra skip set to 1. Otherwise it opens
 * the system overlay-permission page for this package. Both paths, like close, then pop the whole
 * back stack. Two static helpers check overlay permission, one also the shortcut-key service, and
 * treat versions before Android 6 as granted.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class PermissionsWarningFragment extends Fragment {



    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeFragment();
        }
    };

    View.OnClickListener grantListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getContext() is null once the fragment is detached, so the application context
            // stands in.
            Context context = getContext();
            if (context == null) {
                context = CallRecorderApp.getAppContext();
            }

            if (!OverlayPermission.hasRequiredPermissions(context)) {
                Intent wizardIntent = new Intent(getActivity(), WizardActivity.class);
                wizardIntent.putExtra("skip", 1);
                startActivity(wizardIntent);
                closeFragment();
            } else {
                // The package URI targets this app's own entry on the overlay permission screen.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // If nothing handles the direct intent, a chooser is tried instead. It carries
                    // the new-task flag so it can start as a separate task.
                    Intent chooserIntent = Intent.createChooser(intent, "");
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(chooserIntent);
                }

                closeFragment();
            }
        }
    };



    /**
     * Pops every back-stack entry, not just this fragment. popBackStack throws
     * IllegalStateException after the host's state is saved, and that is ignored here.
     */
    private void closeFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            try {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.isFinishing();
                    }
                }
            } catch (IllegalStateException ex) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.permissions_warning, container, false);
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.permissions_close);
        closeButton.setOnClickListener(closeListener);
        Button wizardButton = (Button) view.findViewById(R.id.button1);
        wizardButton.setOnClickListener(grantListener);
        return view;
    }

    /**
     * Requires both overlay permission and the enabled ShortcutKeyService on Android 6 and later.
     * Earlier versions return true because overlay permission is granted at install there.
     */
    public static boolean hasOverlayAndShortcutPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context) && HotKeyUtils.isServiceEnabled(context, ShortcutKeyService.class);
        }
        return true;
    }

    /**
     * Same version rule as above, but checks only the overlay permission.
     */
    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
