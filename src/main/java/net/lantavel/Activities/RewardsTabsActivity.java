/*
 * Base of the tabbed reward screens. A subclass supplies the title, the tab titles and one
 * fragment class per tab, and the pager wraps each class in a RewardsTabContainer. Back first pops
 * the current tab container's own child back stack, so a detail opened inside a tab closes before
 * the screen does. Tab titles and fragment classes are read by position, so both arrays must be in
 * the same order, and the classes array must be at least as long as the titles.
 */
package net.lantavel.Activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.lantavel.R;
import net.lantavel.fragments.membership.RewardsTabContainer;

/**
 * A titled screen of two tabs, each a container holding one list; a row's detail screen opens
 * inside the tab's container and Back closes it before leaving the screen.
 */
public abstract class RewardsTabsActivity extends BaseActivity {

    private ViewPager mViewPager;

    protected abstract int getTitleRes();

    protected abstract int[] getTabTitles();

    protected abstract Class<? extends Fragment>[] getTabFragments();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards_tabs);

        ((TextView) findViewById(R.id.titleTxt)).setText(getTitleRes());
        finishOnClick(R.id.buttonBack);

        mViewPager = findViewById(R.id.viewPager);
        mViewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(mViewPager);
    }

    @Override
    public void onBackPressed() {
        // FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager
        // id>:<position>. Rebuilding that tag finds the current tab's container; tab 1 of a pager
        // whose id is 7 is android:switcher:7:1.
        Fragment container = getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + mViewPager.getCurrentItem());
        // A tab that has not been created yet gives null. When there is no container, or its child
        // stack is empty, Back leaves the screen as usual.
        if (container != null && container.getChildFragmentManager().getBackStackEntryCount() > 0) {
            container.getChildFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager manager) {
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // getTabFragments is called again for each item, and the class at this position is the
            // one the container shows.
            return RewardsTabContainer.newInstance(getTabFragments()[position]);
        }

        @Override
        public int getCount() {
            return getTabTitles().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(getTabTitles()[position]);
        }
    }
}
