package net.lantavel.intro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

import net.lantavel.R;

/**
 * Shows the help overlays. show() opens the overlay asked for (none for null). When the app shows
 * help (R.bool.show_help_intro), the intros given to the constructor also open by themselves, each
 * only until it has been shown once, so a new user meets them once.
 */
public class IntroPresenter {

    /**
     * Both values are "intro", but one names the preferences file and the other the argument key.
     * They are unrelated.
     */
    private static final String PREFERENCES = "intro";
    private static final String ARG_INTRO = "intro";

    private final SharedPreferences mPreferences;

    public IntroPresenter(Activity activity) {
        this(activity, Collections.<Intro>emptyList());
    }

    public IntroPresenter(Activity activity, List<Intro> firstTimeIntros) {
        mPreferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // With help turned off, no intro opens by itself, but show() still opens one when asked.
        if (!activity.getResources().getBoolean(R.bool.show_help_intro)) {
            return;
        }
        // The last one shown lies on top, so they are shown backwards to read them in list order.
        for (int i = firstTimeIntros.size() - 1; i >= 0; i--) {
            Intro intro = firstTimeIntros.get(i);
            // Not shown before. The flag is set in show(), not here.
            if (!mPreferences.getBoolean(intro.name(), false)) {
                show(activity.getFragmentManager(), intro);
            }
        }
    }

    public void show(FragmentManager fragmentManager, Intro intro) {
        if (intro == null) {
            return;
        }
        // Marked as shown before the dialog opens, so the intro counts as seen even if the user
        // dismisses it at once.
        mPreferences.edit().putBoolean(intro.name(), true).apply();
        IntroDialogFragment fragment = new IntroDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_INTRO, intro.name());
        fragment.setArguments(arguments);
        // Tagged with the intro's name.
        fragment.show(fragmentManager, intro.name());
    }

    /**
     * One overlay: the intro's title and text, closed with OK.
     */
    public static class IntroDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Rebuilt from the name in its arguments, so the dialog survives being recreated. A
            // name that matches no constant throws.
            Intro intro = Intro.valueOf(getArguments().getString(ARG_INTRO));
            return new AlertDialog.Builder(getActivity())
                    .setTitle(intro.getTitleRes())
                    .setMessage(intro.getTextRes())
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
