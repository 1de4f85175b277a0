package net.lantavel.filter;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.util.List;

import net.lantavel.iClarityApi.Label;
import net.lantavel.utils.helper.FragmentAssistant;

/**
 * Holds the offers filter of one activity and keeps it across restarts. The offers list and the
 * map read getFilterData when they load; a new filter reloads the list the user is looking at.
 * Sections of the filter screen: 0 labels, 1 offer type, 2 sort.
 */
public class FilterManager {

    private static final String PREFERENCES = "offers_filter";
    private static final String KEY_FILTER_DATA = "filter_data";
    private static final String KEY_LAST_FILTERED_SECTION = "last_filtered_section";

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();
    private FilterData mFilterData;
    private byte mLastFilteredSection;

    public FilterManager(Context context) {
        mContext = context;
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        String storedFilter = mPreferences.getString(KEY_FILTER_DATA, null);
        mFilterData = storedFilter != null ? mGson.fromJson(storedFilter, FilterData.class) : new FilterData();
        mLastFilteredSection = (byte) mPreferences.getInt(KEY_LAST_FILTERED_SECTION, 0);
    }

    public FilterData getFilterData() {
        return mFilterData;
    }

    /**
     * Makes the filter the current one, stores it and reloads the list the user is looking at.
     */
    public void updateFilter(FilterData filterData) {
        mFilterData = filterData;
        storeFilter();
        reloadVisibleList();
    }

    /**
     * Takes the server's labels, keeping the user's picks for the labels that are still there.
     */
    public void synchronizeLabels(List<Label> labels) {
        mFilterData.setLabels(FilterData.synchronizeLabels(labels, mFilterData.getLabelsCopy()));
    }

    public byte getLastFilteredSection() {
        return mLastFilteredSection;
    }

    public void setLastFilteredSection(byte lastFilteredSection) {
        mLastFilteredSection = lastFilteredSection;
    }

    public void storeFilter() {
        mPreferences.edit()
                .putString(KEY_FILTER_DATA, mGson.toJson(mFilterData))
                .putInt(KEY_LAST_FILTERED_SECTION, mLastFilteredSection)
                .apply();
    }

    /**
     * Back to no filtering, in memory and in storage (on sign-out, so the next user starts clean).
     * With reloadVisibleList true the list the user is looking at is reloaded too.
     */
    public void clearFilterPermanent(boolean reloadVisibleList) {
        mFilterData = new FilterData();
        mLastFilteredSection = 0;
        mPreferences.edit().clear().apply();

        if (reloadVisibleList) {
            reloadVisibleList();
        }
    }

    /**
     * The pager page shown has the true user-visible hint; the filter screen over it is no
     * FragmentDataReloader and is left alone.
     */
    private void reloadVisibleList() {
        if (!(mContext instanceof FragmentActivity)) {
            return;
        }
        for (Fragment fragment : ((FragmentActivity) mContext).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getUserVisibleHint()) {
                FragmentAssistant.reloadFragmentData(fragment);
            }
        }
    }
}
