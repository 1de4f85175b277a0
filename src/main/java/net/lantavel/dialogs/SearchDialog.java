/*
 * Carries the current keyword in fragment arguments so the prefill survives the fragment being
 * recreated. It reports back by calling the target fragment's onActivityResult directly, with
 * RESULT_OK and the request code the target was set with. The keyboard's search action and the
 * Search button take the same path and both trim the text. With no target fragment the keyword is
 * dropped and the dialog only closes.
 */
package net.lantavel.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.lantavel.R;
import net.lantavel.fragments.nearyou.MapFragment;

/**
 * Asks for the map's search keyword. "Search" hands the typed keyword (trimmed) and "Clear" an
 * empty one back to the target fragment's onActivityResult under MapFragment.SEARCH_CRITERIA;
 * "Cancel" hands back nothing.
 */
public class SearchDialog extends DialogFragment implements View.OnClickListener {
    private static final String CURRENT_KEYWORD = "currentKeyword";

    private EditText mInput;

    public static SearchDialog newInstance(String currentKeyword) {
        SearchDialog dialog = new SearchDialog();
        Bundle args = new Bundle();
        args.putString(CURRENT_KEYWORD, currentKeyword);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_map_search, container, false);
        mInput = view.findViewById(R.id.map_search_input);
        mInput.setText(getArguments().getString(CURRENT_KEYWORD));
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Other editor actions return false so the keyboard's default handling still
                // applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    deliver(mInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.map_search_ok).setOnClickListener(this);
        view.findViewById(R.id.map_search_clear).setOnClickListener(this);
        view.findViewById(R.id.map_search_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.map_search_ok:
                deliver(mInput.getText().toString().trim());
                break;
            case R.id.map_search_clear:
                // An empty string rather than null, so the extra is always present as a string.
                deliver("");
                break;
            // Cancel lands here, as does any other view that might be routed to this listener.
            default:
                dismiss();
                break;
        }
    }

    private void deliver(String keyword) {
        // Without a target fragment nothing is delivered, but the dialog still closes below.
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra(MapFragment.SEARCH_CRITERIA, keyword);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        dismiss();
    }
}
