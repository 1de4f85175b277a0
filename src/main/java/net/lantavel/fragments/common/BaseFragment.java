package net.lantavel.fragments.common;

import android.util.Log;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's screens: reports each screen the user is shown, under getScreenName, when it
 * resumes, or, for screens that use the user-visible hint (pager pages), when the hint turns true.
 */
public abstract class BaseFragment extends Fragment {
    private static final String TAG = "ScreenView";

    protected abstract String getScreenName();

    protected boolean useUserVisibleHint() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screens without the hint report on every resume. Pager pages report only when they are
        // also the page shown.
        if (!useUserVisibleHint() || getUserVisibleHint()) {
            reportScreen();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed keeps a page shown before it resumes from being reported twice; onResume
        // reports it.
        if (isVisibleToUser && useUserVisibleHint() && isResumed()) {
            reportScreen();
        }
    }

    private void reportScreen() {
        Log.i(TAG, getScreenName());
    }
}
