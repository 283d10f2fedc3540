/*
 * Shows the state of the local shortwave database and drives its refresh. onCreateView shows a
 * what's-new dialog until it has been dismissed once. It then either shows the last update date
 * or, when no update is recorded, deletes the shortwave database and starts an update; the button
 * starts one too. Each start goes through a write-storage permission check, and when that fails,
 * through a request whose answer also ends in an update. UpdateTask runs main.refreshDatabase on a
 * worker thread behind a modal progress dialog and records the result. State is shared through the
 * swprefs preferences and the fragment's rootView and updateSucceeded fields.
 */
package com.telvevel.shortwave;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.map.ConnectivityChecker;
import app.map.LayoutIds2;
import app.map.StringIds;
import app.map.ViewIds;

public class UpdateFragment extends Fragment {

    /**
     * Inflated layout, null until onCreateView runs; showScheduleVersion and the update result
     * look up their labels in it.
     */
    View rootView;
    /**
     * Outcome of the latest update run, null until one finishes. Because it is a fragment field,
     * every UpdateTask writes the same slot. The worker sets it just before posting the UI
     * runnable that reads and unboxes it.
     */
    Boolean updateSucceeded;

    /**
     * Sets the schedule version label and does nothing when the view is not inflated or the label
     * is missing. A null or empty version is replaced by the unknown text, so with no stored
     * schedule_version the label shows the format string filled with that text.
     */
    private void showScheduleVersion(String scheduleVersion) {
        if (rootView == null) return;
        TextView txtSchedVersion = rootView.findViewById(ViewIds.scheduleVersionText);
        if (txtSchedVersion == null) return;
        String version = scheduleVersion;
        if (TextUtils.isEmpty(version)) version = getString(StringIds.scheduleVersionUnknown);
        txtSchedVersion.setText(getString(StringIds.scheduleVersionFormat, version));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(LayoutIds2.fragmentUpdate, container, false);

        // Make links in the banner text clickable
        TextView title = rootView.findViewById(ViewIds.bannerText);
        title.setMovementMethod(LinkMovementMethod.getInstance());

        Button button = rootView.findViewById(ViewIds.updateButton);
        // Declared final so the dialog listeners below can capture it; every preference this
        // fragment touches lives in the swprefs file.
        final SharedPreferences prefs = getActivity().getSharedPreferences("swprefs", Context.MODE_PRIVATE);
        String whatsnew = prefs.getString("whatsnew2021", "Never");
        // compareTo returning 0 means the strings are equal, so the dialog appears only while the
        // key is absent (read as the Never default) or holds Never.
        if (whatsnew.compareTo("Never") == 0) {
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                    .setTitle("Whats New...")
                    .setCancelable(true)
                    .setIcon(android.R.drawable.ic_menu_info_details)
                    .setMessage("* New feature added to Premium version (upgrade for just 1.99USD ):  \n\n "
                            + " *SDR listening feature -  Using the Play button next to a station result, the live audio from the U.Twente SDR of that frequency can be played directly within the app. More SDR's including KiwiSDR's coming soon. \n\n "
                            + "Now tab and Favourites are also include in the Premium Version (click on these tabs for more information) "
                            + " \n\n If you want this version or just want to thank me for the app please purchase the Premium option from the Now tab. \n\n All current free features will always be free.\n\n"
                            + "* This version also includes some bug fixes the Now tab."
                    )
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("whatsnew2021", "seen");
                            editor.apply();
                        }
                    })

                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Cancelling, which setCancelable(true) allows, does not run the Close
                        // handler, so the seen flag is written here as well. Without either write,
                        // the dialog comes back on every onCreateView.
                        public void onCancel(DialogInterface dialog) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("whatsnew2021", "seen");
                            editor.apply();

                        }
                    });
            b.show();
        }
        // UpdateTask stores a date under this key only after a successful refresh. A failed or
        // never-started first run therefore leaves Never, and the next onCreateView deletes the
        // database and tries again.
        String lastUpdate = prefs.getString("lastupdatenewt15", "Never");
        if (lastUpdate.compareTo("Never") == 0) {
            getActivity().deleteDatabase("shortwave"); // no update done yet: start from an empty database
            // With the permission already granted the update starts at once; otherwise it starts
            // later from onRequestPermissionsResult or from the rationale dialog.
            if(checkStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity(), getActivity()) ){
                Log.i("SW2","first");
                new UpdateTask().start("");
            }else {
                Log.i("SW2","second");
                requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, getActivity(),getActivity());
            }
        } else {
            TextView lastUpdateView = rootView.findViewById(ViewIds.lastUpdateText);
            // The stored date was uppercased by the update result, so here the label reads the
            // prefix followed by the date with its month name in capitals.
            lastUpdateView.setText(getString(StringIds.lastUpdatePrefix) + lastUpdate);
        }
        // Runs after both branches, so the schedule version is shown even before the first update
        // completes.
        showScheduleVersion(prefs.getString("schedule_version", ""));

        // Same permission path as the first run, but without deleting the database first.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity(), getActivity()) ){
                    new UpdateTask().start("");
                }else {
                    requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, getActivity(),getActivity());
                }
            }
        });
        return rootView;
    }

    /**
     * Called on UpdateTask's worker thread before any refresh; a false result makes the run fail
     * without calling refreshDatabase.
     */
    public boolean hasConnection() {
        if (ConnectivityChecker.getInstance(getActivity()).isConnected(getActivity())) return true;
        return false;
    }

    /**
     * The rationale branch is taken when the platform reports an earlier denial. I'M SURE starts
     * an update without the permission, and RE-TRY asks again with the same code. Requests go
     * through the fragment's requestPermissions, so the answer arrives in this fragment's
     * onRequestPermissionsResult, which acts only on requestCode 1.
     */
    public void requestStoragePermission(String permission, int requestCode, Context context, Activity activity) {

        Log.i("SW2", "here");
        if (shouldShowRequestPermissionRationale(permission)) {
            Log.i("SW2","here2");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("Permission Denied");
            alertDialog.setMessage("Without this permission the app is unable to use the Map function when offline, are you sure you want to deny this permission?");
            alertDialog.setPositiveButton("I'M SURE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    new UpdateTask().start("");
                }
            });

            alertDialog.setNegativeButton("RE-TRY", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    UpdateFragment.this.requestPermissions(new String[] { permission }, requestCode);
                }
            });
            alertDialog.show();
        } else {
            Log.i("SW2","here3");
            requestPermissions(new String[] { permission }, requestCode);
        }
    }

    /**
     * Only request code 1 is handled. Both branches start an update; the grant decides only the
     * ext flag. An empty grantResult, as when the request is interrupted, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResult) {
        Log.i("SW2", "Run this please");
        SharedPreferences prefs = getContext().getSharedPreferences("swprefs", Context.MODE_PRIVATE);
        Log.i("SW2", "Granted");
        if (code == 1) {
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("SW2", "Granted");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ext", true);
                editor.apply();
                new UpdateTask().start("");
            }else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ext", false);
                editor.apply();
                Log.i("SW2", "Not Granted");
                new UpdateTask().start("");
            }
        }
    }

    /**
     * Static, so it can be called with any context. A granted permission is recorded as ext true.
     * A denial writes nothing, leaving ext as an earlier call or onRequestPermissionsResult set
     * it.
     */
    public static boolean checkStoragePermission(String permission, Context context, Activity activity) {
        Log.i("SW2", "checkperms");
        SharedPreferences sharedPref = context.getSharedPreferences("swprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (( ContextCompat.checkSelfPermission(context, permission) ) == PackageManager.PERMISSION_GRANTED) {
            Log.i("SW2","true");
            editor.putBoolean("ext",true);
            editor.apply();
            return true;
        } else {
            Log.i("SW2","false");
            return false;
        }
    }

    /**
     * One update run: it pins the orientation, shows a modal progress dialog, refreshes on a
     * single worker thread, then records the outcome on the UI thread. Each instance owns its own
     * executor, shut down once the refresh is handed to it.
     */
    public class UpdateTask {

        /**
         * Both are set in start; updateProgress and the result runnable read progressDialog later
         * on the UI thread.
         */
        private TextView messageView;
        private AlertDialog progressDialog;
        /**
         * One worker thread per task, so two tasks started close together run their refreshes on
         * separate threads.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        /**
         * Handed to main.refreshDatabase, which calls reportProgress; updateProgress then moves
         * the change onto the UI thread.
         */
        public class ProgressReporter {
            private UpdateTask owner;

            public ProgressReporter(UpdateTask owner) {
                this.owner = owner;
            }
            public void reportProgress(int progress) {
                owner.updateProgress(progress);
            }
        };

        private ProgressReporter listener = new ProgressReporter(this);

        protected UpdateTask() {
        }

        /**
         * The params are not read. Returns before showing anything if the fragment is detached.
         * The rest of the setup runs on the calling thread, where it creates and shows the dialog.
         */
        public void start(String... params) {

            if (getActivity() == null) return;
            final Activity activity = getActivity();

            // Keep the current orientation while the update runs
            Configuration config = getResources().getConfiguration();
            // Only landscape and portrait are pinned; any other orientation value leaves the
            // request unchanged. The result runnable resets it to unspecified.
            switch (config.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View layout = inflater.inflate(android.R.layout.simple_list_item_1, null);

            messageView = new TextView(getActivity());
            // setPadding takes raw pixels, so this spacing looks different on screens of different
            // density.
            messageView.setPadding(48, 32, 48, 32);
            messageView.setText(getString(StringIds.updateMessage));
            LinearLayout progressLayout = new LinearLayout(getActivity());
            progressLayout.setOrientation(LinearLayout.VERTICAL);
            progressLayout.setPadding(48, 32, 48, 32);
            ProgressBar pb = new ProgressBar(getActivity());
            progressLayout.addView(pb);
            progressLayout.addView(messageView);

            builder.setTitle(getString(StringIds.updateTitle));
            builder.setView(progressLayout);
            // Not cancelable, so the only dismissal is in the result runnable, which runs on
            // success and on failure alike.
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.show();

            // With no connection the run fails without calling refreshDatabase; an IOException
            // from the refresh is printed and also counts as a failure.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (hasConnection()) {
                        try {
                            main.refreshDatabase(listener, getActivity());
                            updateSucceeded = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            updateSucceeded = false;
                        }
                    } else updateSucceeded = false;
                    // Posts through the activity captured in start rather than getActivity(), so
                    // the dialog is still dismissed after the fragment detaches.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reached on success, failure and after the fragment detached, so the
                            // dialog never outlives the job. A destroyed activity took both along.
                            if (!activity.isDestroyed()) {
                                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }
                            // The rest needs the fragment, which can detach while the job runs.
                            if (getActivity() == null) return;
                            if (updateSucceeded) {
                                // The pattern gives the day without a leading zero, the full month
                                // name in the default locale and the year. The stored copy is
                                // uppercased while this label shows the original case, so the same
                                // date reads differently after the next onCreateView.
                                SimpleDateFormat sdf = new SimpleDateFormat("d MMMM y");
                                String formattedDate = sdf.format(new Date());
                                SharedPreferences prefs = getActivity().getSharedPreferences(
                                        "swprefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("lastupdatenewt15", formattedDate.toUpperCase());
                                editor.apply();
                                TextView lastUpdateView = rootView.findViewById(ViewIds.lastUpdateText);
                                lastUpdateView.setText(getString(StringIds.lastUpdatePrefix) + formattedDate);
                                showScheduleVersion(prefs.getString("schedule_version", ""));
                            } else {
                                // StringIds.updateFailed is passed as an int, so makeText treats
                                // it as a resource id and looks up the text.
                                Toast.makeText(getActivity(), StringIds.updateFailed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            // The executor's one task still runs; its thread ends after it.
            executor.shutdown();
        }

        /**
         * Does nothing when the fragment is detached. Otherwise it posts a title change built as
         * prefix text, number and suffix text; for example, 40 puts the digits 40 between the two
         * strings. The dialog's message view is left as it is.
         */
        public void updateProgress(final int progress) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) progressDialog.setTitle(getString(StringIds.progressPrefix) + String.valueOf(progress) + getString(StringIds.progressSuffix));
                }
            });
        }
    }
}
