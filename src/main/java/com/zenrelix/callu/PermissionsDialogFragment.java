package com.zenrelix.callu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog that explains one permission and cannot be cancelled. The host activity must implement
 * LifecycleListener, because both buttons cast to it.
 */
public class PermissionsDialogFragment extends DialogFragment {

    /**
     * The permission name travels in the arguments Bundle, so it survives re-creation of the
     * fragment.
     */
    public static PermissionsDialogFragment newInstance(String permission_name) {
        PermissionsDialogFragment f = new PermissionsDialogFragment();
        Bundle args = new Bundle();
        args.putString("permission", permission_name);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the "permission" argument set by newInstance.
        String permission_name = getArguments().getString("permission");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        getActivity().getLayoutInflater();

        builder.setTitle(R.string.permission_title);

        PackageManager packageManager = CallRecorderApp.getInstance().getPackageManager();

        PermissionInfo pi = null;

        try {
            pi = packageManager.getPermissionInfo(permission_name, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The message is the permission label in upper case, a blank line, then its description,
        // or just the permission name when the package manager does not know it.
        String message;
        if (pi != null) {
            message = pi.loadLabel(packageManager).toString();
            message = message.toUpperCase() + "\n\n";
            message = message + pi.loadDescription(packageManager).toString();
        } else {
            message = permission_name;
        }

        // DialogFragment's own setCancelable controls dismissal, so it is set as well as the
        // builder's flag.
        builder.setCancelable(false);

        builder.setMessage(message);

        setCancelable(false);

        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((LifecycleListener) getActivity()).onFinished();
            }
        }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
                ((LifecycleListener) getActivity()).onCancelled();
            }
        });

        return builder.create();
    }
}
