/*
 * Shows a 24-hour TimePicker preset to the current UTC time and disabled until a checkbox is
 * ticked. On submit, the handler reads a frequency from an EditText in the host activity and keeps
 * only its digits. If any digits remain, it passes them and the chosen time to a new LogFragment.
 * hourText and minuteText are shared between the checkbox listener, which sets or clears them, and
 * the submit listener, which reads them. onStart resets the picker to the current time unless the
 * box is ticked.
 */
package app.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telvevel.shortwave.LogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimePickerFragment extends Fragment {
    /**
     * Both start empty, so the "time" argument is "" when the box was never ticked.
     */
    private String hourText = "";
    private String minuteText = "";
    private String frequencyText;
    private Button submitButton;

    // digits-only helper used by onClick
    public static String extractDigits(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) sb.append(c);
        }
        return sb.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.timePickerLayout, container, false);

        SimpleDateFormat sdfHour = new SimpleDateFormat("HH");
        sdfHour.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdfMinute = new SimpleDateFormat("mm");
        sdfMinute.setTimeZone(TimeZone.getTimeZone("UTC"));

        TimePicker timePicker = view.findViewById(ViewIds.timePickerId);
        timePicker.setIs24HourView(true);
        // Parsing drops the leading zero, so "07" becomes 7.
        int hour = Integer.valueOf(sdfHour.format(new Date()));
        int minute = Integer.valueOf(sdfMinute.format(new Date()));
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        // Stays disabled until the checkbox listener enables it.
        timePicker.setEnabled(false);

        SimpleDateFormat sdfTime = new SimpleDateFormat("HHmm");
        sdfTime.setTimeZone(TimeZone.getTimeZone("UTC"));

        submitButton = view.findViewById(ViewIds.submitButtonId);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looked up through the activity rather than this fragment's view, so the EditText
                // must be in the activity's view hierarchy.
                final EditText frequencyEditText = getActivity().findViewById(ViewIds.frequencyEditId);
                frequencyText = frequencyEditText.getText().toString();
                String digitsOnly = TimePickerFragment.extractDigits(frequencyText);

                // When the text holds no digits, the click does nothing.
                if (!digitsOnly.equals("")) {
                    TimePicker timePicker = getActivity().findViewById(ViewIds.timePickerId);
                    CheckBox checkBox = getActivity().findViewById(ViewIds.timeCheckBoxId);
                    boolean isChecked = checkBox.isChecked();
                    // Zero-pads the picker values. For example, 9:05 gives "09" and "05", so
                    // "time" becomes "0905". Unticked, the values left by the checkbox listener
                    // are used, which is "" after unticking.
                    if (isChecked) {
                        String minuteAsText = Integer.toString(timePicker.getMinute());
                        String hourAsText = Integer.toString(timePicker.getHour());
                        if (minuteAsText.length() == 1) {
                            minuteAsText = "0" + minuteAsText;
                        }
                        if (hourAsText.length() == 1) {
                            hourAsText = "0" + hourAsText;
                        }
                        minuteText = minuteAsText;
                        hourText = hourAsText;
                    }

                    // call LogFragment
                    final FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    Fragment listing = new LogFragment();
                    Bundle args = new Bundle();
                    args.putString("station", "");
                    args.putString("time", hourText + minuteText);
                    args.putString("target", "");
                    args.putString("language", "999");
                    args.putString("freq", digitsOnly);

                    // schedule alerts for the entered frequency
                    if (getActivity() != null) {
                        // Scheduling runs before the transaction is committed, and only when the
                        // fragment is attached to an activity.
                        PremiumAlertScheduler scheduler = PremiumAlertScheduler.getInstance(getActivity());
                        scheduler.scheduleForFrequency(digitsOnly);
                    }

                    listing.setArguments(args);
                    // Uses the primary container when the activity has one, otherwise the fallback
                    // container.
                    if (getActivity().findViewById(ViewIds.containerId) != null) {
                        transaction.replace(ViewIds.containerId, listing, null);
                    } else {
                        transaction.replace(ViewIds.fallbackContainerId, listing, null);
                    }
                    // Lets Back return to this picker from the log listing.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }

        });
        CheckBox timeCheckbox = view.findViewById(ViewIds.timeCheckBoxId);
        timeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePicker timePicker = getActivity().findViewById(ViewIds.timePickerId);
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    timePicker.setEnabled(true);
                    SimpleDateFormat sdfTime = new SimpleDateFormat("HHmm");
                    sdfTime.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // Ticking seeds the time texts with the current UTC time. Submit then replaces
                    // them with the picker's values.
                    hourText = sdfTime.format(new Date()).substring(0, 2);
                    minuteText = sdfTime.format(new Date()).substring(2, 4);
                } else {
                    timePicker.setEnabled(false);
                    // Clearing both means an unticked submit sends an empty time.
                    hourText = "";
                    minuteText = "";
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        SimpleDateFormat sdfHour = new SimpleDateFormat("HH");
        sdfHour.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdfMinute = new SimpleDateFormat("mm");
        sdfMinute.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The picker is looked up in this fragment's own view, which exists by onStart.
        TimePicker timePicker = getView().findViewById(ViewIds.timePickerId);
        timePicker.setIs24HourView(true);
        // A time picked with the box ticked is kept for submit.
        if (!((CheckBox) getView().findViewById(ViewIds.timeCheckBoxId)).isChecked()) {
            int hour = Integer.valueOf(sdfHour.format(new Date()));
            int minute = Integer.valueOf(sdfMinute.format(new Date()));
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        }
        // Called after the picker update rather than first.
        super.onStart();

    }
}
