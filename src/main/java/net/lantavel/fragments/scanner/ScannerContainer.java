package net.lantavel.fragments.scanner;

import androidx.fragment.app.Fragment;

import net.lantavel.fragments.common.BaseContainerFragment;

/**
 * The scanner tab: the code scanner, with the screens opened from it stacked over it. The camera
 * runs only while the tab is the one shown: selecting the tab starts it, leaving the tab stops it.
 */
public class ScannerContainer extends BaseContainerFragment {

    @Override
    protected Fragment createRootFragment() {
        return new ScannerFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // super goes first, because shouldStartScanner() reads this hint through
        // getParentFragment().
        super.setUserVisibleHint(isVisibleToUser);
        // The pager sets the hint before the page is attached too; there is no scanner yet then.
        if (!isAdded()) {
            return;
        }
        // The scanner is looked up by its simple class name used as its tag.
        Fragment scanner = getChildFragmentManager().findFragmentByTag(ScannerFragment.class.getSimpleName());
        if (!(scanner instanceof ScannerFragment)) {
            return;
        }
        // Leaving the tab always stops the camera. Showing the tab starts it only when
        // shouldStartScanner() allows, e.g. not while a result is on screen.
        if (!isVisibleToUser) {
            ((ScannerFragment) scanner).stopScanning();
        } else if (((ScannerFragment) scanner).shouldStartScanner()) {
            ((ScannerFragment) scanner).startScanning();
        }
    }
}
