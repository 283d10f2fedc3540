/*
 * Gives activities one static call for installing the splash screen; the private constructor stops
 * the class from being instantiated.
 */
package startup;

import android.app.Activity;

import androidx.core.splashscreen.SplashScreen;

/**
 * Runs before the activity's super.onCreate: installs the launch splash screen, which then hands
 * the window over to the theme the launch theme names as its post-splash theme.
 */
public final class ActivityStartup {

    private ActivityStartup() {
    }

    public static void install(Activity activity) {
        SplashScreen.installSplashScreen(activity);
    }
}
