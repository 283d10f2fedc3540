/*
 * Premium-only screen that closes at once for unpaid users. Otherwise it binds an on/off switch
 * and a lead-time spinner to the shared PremiumAlertScheduler and lists stored recordings from
 * PremiumRecordingManager through a RecordingAdapter. Play and delete taps come back from the
 * adapter to this activity, which opens the file in an external audio app or deletes it and
 * reloads the list. Each resume refreshes the scheduler's alerts and reloads the list.
 */
package com.telvevel.shortwave;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Arrays;
import java.util.List;

import app.map.LayoutIds;
import app.map.LayoutIds2;
import app.map.PremiumAlertScheduler;
import app.map.StringIds;
import app.map.ViewIds;
import app.recording.PremiumRecordingManager;
import app.recording.RecordingMetadata;

/**
 * Premium dashboard for schedule controls and broadcast recordings.
 */
public class PremiumDashboardActivity extends AppCompatActivity {

    private PremiumAlertScheduler settings;
    private PremiumRecordingManager recordings;
    private RecordingAdapter adapter;
    private TextView emptyView;
    /**
     * Lead-time values as strings, parallel by position to the spinner's label array, so a spinner
     * position indexes straight into this list.
     */
    private List leadTimeValues;
    /**
     * True while the controls are being set from stored settings, so the change listeners do not
     * write those same values back.
     */
    private boolean suppressListeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = PremiumAlertScheduler.getInstance(this);
        // Unpaid users get a toast and the activity finishes before any layout is set, so the
        // other fields stay null in that case.
        if (!settings.isPaid()) {
            Toast.makeText(this, StringIds.premiumRequired, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(LayoutIds2.dashboardLayout);
        MaterialToolbar toolbar = findViewById(ViewIds.toolbarId);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SwitchMaterial alertSwitch = findViewById(ViewIds.alertSwitchId);
        Spinner leadTimeSpinner = findViewById(ViewIds.leadTimeSpinnerId);

        // Labels come from one array resource and values (in leadTimeValues) from another, so both
        // arrays must have the same order and length.
        ArrayAdapter<CharSequence> leadTimeAdapter = ArrayAdapter.createFromResource(
                this, LayoutIds.layoutFifth, android.R.layout.simple_spinner_item);
        leadTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        leadTimeSpinner.setAdapter(leadTimeAdapter);

        leadTimeValues = Arrays.asList(getResources().getStringArray(LayoutIds.layoutSixth));

        suppressListeners = true;
        alertSwitch.setChecked(settings.isEnabled());
        int leadMinutes = settings.getLeadMinutes();
        // indexOf returns -1 when the stored minutes are not in the list, and Math.max turns that
        // into the first entry. For example, with values "5","15","30", a stored 15 selects
        // position 1 and a stored 20 selects position 0.
        int index = leadTimeValues.indexOf(String.valueOf(leadMinutes));
        leadTimeSpinner.setSelection(Math.max(0, index));
        suppressListeners = false;

        alertSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onSwitchChanged(buttonView, isChecked)
        );

        leadTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (suppressListeners) {
                    return;
                }
                // Guards against a position outside the values array, as can happen if the two
                // resource arrays differ in length.
                if (position >= 0 && position < leadTimeValues.size()) {
                    String value = (String) leadTimeValues.get(position);
                    try {
                        // A value that is not an integer is ignored, so the stored lead time stays
                        // unchanged.
                        int minutes = Integer.parseInt(value);
                        settings.setLeadMinutes(minutes);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // no-op
            }
        });

        recordings = PremiumRecordingManager.getInstance(this);
        RecyclerView listView = findViewById(ViewIds.recordingsListId);
        emptyView = findViewById(ViewIds.emptyViewId);
        // The adapter reports taps through this listener, which routes play to openRecording and
        // delete to onDeleteRecording.
        adapter = new RecordingAdapter(this, new RecordingAdapter.RecordingActionListener() {
            @Override
            public void onPlay(RecordingMetadata metadata) {
                openRecording(metadata);
            }

            @Override
            public void onDelete(RecordingMetadata metadata) {
                onDeleteRecording(metadata);
            }
        });
        // Without the list view the adapter is still created and loaded, so the empty view can
        // still reflect the data.
        if (listView != null) {
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setAdapter(adapter);
        }
        refreshRecordings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (suppressListeners) {
            return;
        }
        settings.setEnabled(isChecked);
    }

    private void refreshRecordings() {
        // Both fields are set only once onCreate gets past the paid check, so calls before that
        // point do nothing.
        if (recordings == null || adapter == null) {
            return;
        }
        List metadata = recordings.readMetadata();
        adapter.setItems(metadata);
        if (emptyView != null) {
            // The empty message shows only when the manager returns no recordings.
            emptyView.setVisibility(metadata.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void onDeleteRecording(RecordingMetadata metadata) {
        if (recordings == null) {
            return;
        }
        // Deletion is keyed by recording id; when nothing is removed, there is no toast and the
        // list is not reloaded.
        boolean removed = recordings.deleteRecording(metadata.getRecordingId());
        if (removed) {
            Toast.makeText(this, StringIds.alertRemoved, Toast.LENGTH_SHORT).show();
            refreshRecordings();
        }
    }

    private void openRecording(RecordingMetadata metadata) {
        PremiumRecordingManager manager = recordings;
        if (manager == null) {
            return;
        }
        Uri uri = manager.getRecordingUri(metadata);
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        openIntent.setDataAndType(uri, "audio/*");
        // Grants the receiving audio app read access to the URI so it can open the file.
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (openIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(openIntent);
        } else {
            Toast.makeText(this, StringIds.noAudioApp, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the list is loaded twice on first start; later
        // resumes pick up alert and recording changes.
        settings.refreshAlerts();
        refreshRecordings();
    }
}
