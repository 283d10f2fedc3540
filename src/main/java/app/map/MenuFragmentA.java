/*
 * Inflates a menu layout whose two buttons both hand control to the host activity's startPurchase
 * method. Each click casts getActivity() to com.telvevel.shortwave.main, so this fragment must be
 * hosted by that activity class.
 */
package app.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class MenuFragmentA extends Fragment {

    private Button firstButton;
    private Button secondButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.menuALayoutId, container, false);

        firstButton = view.findViewById(ViewIds.menuAFirstButtonId);

        // The two listeners are identical, so either button starts the same purchase flow, with
        // nothing passed to tell them apart.
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((com.telvevel.shortwave.main) getActivity()).startPurchase();
            }
        });

        secondButton = view.findViewById(ViewIds.menuASecondButtonId);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((com.telvevel.shortwave.main) getActivity()).startPurchase();
            }
        });

        return view;
    }
}
