/*
 * Other tests reuse its static helpers. start marks the device online, resolves the launcher
 * activity through the package manager, builds it with Robolectric's setup and settles it. settle
 * decides that the start flow is done by comparing successive screen dumps. screen walks the
 * visible fragments depth-first, then the view tree from the decor view.
 */
package de.fenrevia.funke_newsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

import newsbackend.NewsBackend;

/**
 * The README's run command: starts the news backend stand-in, starts the launcher activity from its MAIN/LAUNCHER
 * intent (with -Ddeeplink=URI as the intent's data), runs the main looper until the start flow settles and prints what
 * the screen shows. Surefire leaves it out of the test run; `-Dtest=LaunchApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void run() throws Exception {
        // Integer.getInteger reads the port from a system property and falls back to 0 when it is
        // unset or not a number.
        NewsBackend backend = NewsBackend.start(Integer.getInteger(NewsBackend.PORT_PROPERTY, 0));
        try {
            Activity activity = launch(System.getProperty("deeplink"));
            System.out.println(screen(activity));
        } finally {
            backend.stop();
        }
    }

    /** Resolves the launcher activity from the manifest and starts it as the launcher (or a link) would. */
    public static Activity launch(String deepLink) throws Exception {
        return start(deepLink).get();
    }

    /** As launch, handing back the controller through which the system moves the activity to the background and back. */
    public static ActivityController<? extends Activity> start(String deepLink) throws Exception {
        // The network is marked online before the activity is built, so connectivity checks made
        // during startup already see internet access.
        online();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package restriction limits matches to this app's activities. The first match is
        // taken, and an empty list makes get(0) throw.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        // A deep link turns the launch into ACTION_VIEW with that data while the explicit
        // component stays, so the launcher activity still receives it. A null or empty link keeps
        // the plain MAIN launch.
        if (deepLink != null && !deepLink.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(deepLink));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle(controller.get());
        return controller;
    }

    /** The host's part: the device's active network offers internet access, as an online device's does. */
    public static void online() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Capabilities start empty and only the internet capability is added, which is what
        // NetUtils.isNetworkAvailable checks.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Runs the main looper until the screen stops changing (network answers arrive on other threads). */
    public static void settle(Activity activity) throws InterruptedException {
        String last = "";
        int stable = 0;
        // There are at most 300 rounds, each idling 100 ms of looper time and sleeping 50 ms of
        // real time. settle ends after 20 unchanged dumps in a row, or after about 15 s of real
        // sleeping plus dump time.
        for (int i = 0; i < 300 && stable < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // The real sleep gives network threads time to post their answers to the looper.
            Thread.sleep(50);
            String now = screen(activity);
            // Any change resets the count; e.g. the dumps A, B, B give 0, 0, 1.
            stable = now.equals(last) ? stable + 1 : 0;
            last = now;
        }
    }

    /** The activity's visible fragments, then every shown view with an id or a text. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("Activity: " + activity.getClass().getSimpleName() + "\n");
        if (activity instanceof FragmentActivity) {
            fragments(((FragmentActivity) activity).getSupportFragmentManager(), "  ", out);
        }
        views(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void fragments(FragmentManager manager, String indent, StringBuilder out) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isVisible()) {
                out.append(indent).append("Fragment: ").append(fragment.getClass().getSimpleName()).append('\n');
                fragments(fragment.getChildFragmentManager(), indent + "  ", out);
            }
        }
    }

    private static void views(View view, StringBuilder out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden group ends
        // the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own package id, are named, e.g. 0x7f0a0012.
        // Framework and generated ids print as a dash when the view has text.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            out.append(id != null ? "#" + id : "-").append(text != null && text.length() > 0 ? "  \"" + text + "\"" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
