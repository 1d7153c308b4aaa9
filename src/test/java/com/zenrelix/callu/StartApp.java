package com.zenrelix.callu;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start command (not part of the normal test run, its name matches no test pattern):
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * Starts the app as Android does on a fresh install (the Application from the manifest, then the
 * launcher activity to resumed), prints each screen it shows (every shown view's id and text),
 * answers the first-run screens as a user would, and prints the main screen and its drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass =
                (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity main = Robolectric.buildActivity(launcherClass, launch).setup().get();
        idle();

        // First run: the launcher opens its terms gate (the wizard) on top of itself.
        ShadowActivity.IntentForResult gate = Shadows.shadowOf(main).getNextStartedActivityForResult();
        if (gate != null) {
            Activity wizard = Robolectric.buildActivity(WizardActivity.class, gate.intent).setup().get();
            print(wizard, "first run, page 1");
            click(wizard, R.id.tos_checkbox);
            click(wizard, R.id.legal_checkbox);
            click(wizard, R.id.wizard_next);
            click(wizard, R.id.wizard_next);
            print(wizard, "page 3");
            // The user answers "Allow" in the system's permission dialog.
            Shadows.shadowOf(app).grantPermissions(OverlayPermission.RUNTIME_PERMISSIONS);
            click(wizard, R.id.wizard_next);
            print(wizard, "page 4");
            click(wizard, R.id.wizard_next);
            Shadows.shadowOf(main).receiveResult(gate.intent,
                    Shadows.shadowOf(wizard).getResultCode(), null);
            idle();
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            printTree(dialog.getWindow().getDecorView(), "dialog over " + main.getClass().getSimpleName());
        }
        print(main, "main screen");
        click(main, R.id.drawer_button);
        // The drawer slides open over a few hundred milliseconds; Robolectric draws no frames, so
        // the frame that ends the slide is asked for here.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerLayout.computeScroll();
        idle();
        for (int i = 0; i < drawerLayout.getChildCount(); i++) {
            View child = drawerLayout.getChildAt(i);
            if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != 0) {
                System.out.println("drawer open: " + drawerLayout.isDrawerOpen(child));
                printTree(child, "drawer");
            }
        }
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void print(Activity activity, String what) {
        View content = activity.findViewById(android.R.id.content);
        printTree(content, activity.getClass().getSimpleName() + " (" + what + ")");
    }

    private static void printTree(View root, String title) {
        System.out.println("== " + title);
        walk(root, root);
    }

    /**
     * Shown views with an id or a text; of a pager only the page on screen; the main screen's
     * drawer is printed on its own.
     */
    private static void walk(View view, View root) {
        if (view != root && view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view == root && !view.isShown()) {
            return;
        }
        if (view.getParent() instanceof ViewPager
                && view.getLeft() != ((ViewPager) view.getParent()).getScrollX()) {
            return;
        }
        if (view != root && view.getLayoutParams() instanceof DrawerLayout.LayoutParams
                && ((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity != 0) {
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText()
                : view.getContentDescription();
        String id = view.getId() == View.NO_ID ? null : idName(view);
        if (id != null || (text != null && text.length() > 0)) {
            StringBuilder line = new StringBuilder("  ");
            line.append(id == null ? "-" : id).append("  ").append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                line.append("  \"").append(text).append('"');
            }
            if (!view.isEnabled()) {
                line.append("  (disabled)");
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), root);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "#" + view.getId();
        }
    }
}
