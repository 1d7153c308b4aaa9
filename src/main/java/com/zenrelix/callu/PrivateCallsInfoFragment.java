/*
 * Shows a private-calls info panel and decides whether it should appear. shouldShowInfo requires
 * API 28 or above, the MainAppData flag, and permissions checked by PermissionsWarningFragment.
 * The close button calls dismiss, which clears the back stack and tells MainAppData to hide the
 * info.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class PrivateCallsInfoFragment extends Fragment {
    View.OnClickListener closeListener = view -> onCloseClicked(view);

    public static boolean shouldShowInfo(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }

        MainAppData settings = MainAppData.getInstance();
        if (!settings.isShowPrivateCallsInfo()) {
            return false;
        }

        // On exactly API 28 only the overlay permission is needed; above it, the overlay and
        // shortcut permissions are needed together.
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && PermissionsWarningFragment.hasOverlayPermission(context))
                || (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && PermissionsWarningFragment.hasOverlayAndShortcutPermission(context));
    }

    private void dismiss() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            try {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry. An
                // IllegalStateException, thrown for example after state is saved, is ignored, and
                // hidePrivateCallsInfo still runs.
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException e) {
                // do nothing
            }
        }

        MainAppData.getInstance().hidePrivateCallsInfo();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.private_calls_info, container, false);

        ImageButton closeBtn = view.findViewById(R.id.close);
        closeBtn.setOnClickListener(closeListener);

        return view;
    }
}
