/*
 * Shows a placeholder screen asking for location access: the button hands the request to
 * PermissionAssistant, and the title and description are filled from format strings with the app's
 * short name.
 */
package net.lantavel.fragments.permission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.lantavel.R;
import net.lantavel.utils.helper.PermissionAssistant;

public class locationPermissionNeeded extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.empty_fragment_location, container, false);

        Button requestPermissionButton = rootView.findViewById(R.id.locationPermissionButton);
        requestPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing in this fragment reacts to the outcome; the screen stays as it is after
                // the request.
                PermissionAssistant.requestLocationPermissions(getContext());
            }
        });

        // The short name is the single format argument for both strings below.
        final String appName = getContext().getString(R.string.app_name_short);

        TextView description = rootView.findViewById(R.id.locationPermissionDescr);
        description.setText(getContext().getString(R.string.location_permission_description, appName));

        TextView title = rootView.findViewById(R.id.locationPermissionTitle);
        title.setText(getContext().getString(R.string.location_permission_title, appName));

        return rootView;
    }
}
