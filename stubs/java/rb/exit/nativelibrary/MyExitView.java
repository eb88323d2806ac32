// Stand-in for the exit-screen library: its ad exit screen is not rebuilt; it asks whether to
// exit and, on yes, finishes the activity given to init.
package rb.exit.nativelibrary;

import android.app.Activity;
import android.app.AlertDialog;

import java.lang.ref.WeakReference;

public final class MyExitView {
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /** The purchase, Play-user and ad-id arguments choose the ad in the real screen; none here. */
    public static void OpenExitScreen(boolean isAdPurchased, boolean isGooglePlayUser, String adUnitId) {
        final Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", (dialog, which) -> activity.finish())
                .setNegativeButton("No", null)
                .show();
    }
}
