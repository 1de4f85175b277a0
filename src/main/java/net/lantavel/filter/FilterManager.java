package net.lantavel.filter;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

import net.lantavel.Activities.MainActivity;
import net.lantavel.iClarityApi.Label;

/**
 * Holds the offers filter of one activity and keeps it across restarts. The offers list and the
 * map read getFilterData when they load; a new filter reloads both.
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
        // The preferences come from the application context. mContext is kept only to find the
        // activity to reload.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        String storedFilter = mPreferences.getString(KEY_FILTER_DATA, null);
        // With nothing stored yet the filter starts from the FilterData defaults.
        mFilterData = storedFilter != null ? mGson.fromJson(storedFilter, FilterData.class) : new FilterData();
        // The section is stored as an int and narrowed back to a byte.
        mLastFilteredSection = (byte) mPreferences.getInt(KEY_LAST_FILTERED_SECTION, 0);
    }

    public FilterData getFilterData() {
        return mFilterData;
    }

    /**
     * Makes the filter the current one, stores it and reloads the lists that read it.
     */
    public void updateFilter(FilterData filterData) {
        mFilterData = filterData;
        storeFilter();
        reloadFilteredLists();
    }

    /**
     * Takes the server's labels, keeping the user's picks for the labels that are still there.
     */
    public void synchronizeLabels(List<Label> labels) {
        // The picks are read from copies and the result holds new objects. Nothing is stored until
        // storeFilter runs.
        mFilterData.setLabels(FilterData.synchronizeLabels(labels, mFilterData.getLabelsCopy()));
    }

    public byte getLastFilteredSection() {
        return mLastFilteredSection;
    }

    public void setLastFilteredSection(byte lastFilteredSection) {
        // In memory only until the next storeFilter.
        mLastFilteredSection = lastFilteredSection;
    }

    public void storeFilter() {
        // apply writes in the background; the filter and the section are written together.
        mPreferences.edit()
                .putString(KEY_FILTER_DATA, mGson.toJson(mFilterData))
                .putInt(KEY_LAST_FILTERED_SECTION, mLastFilteredSection)
                .apply();
    }

    /**
     * Back to no filtering, in memory and in storage (on sign-out, so the next user starts clean).
     * With reloadLists true the lists that read it are reloaded too.
     */
    public void clearFilterPermanent(boolean reloadLists) {
        mFilterData = new FilterData();
        mLastFilteredSection = 0;
        // This removes every key in the offers_filter file, not only the two written here.
        mPreferences.edit().clear().apply();

        if (reloadLists) {
            reloadFilteredLists();
        }
    }

    /**
     * The main screen's pages that read the filter, shown or not.
     */
    private void reloadFilteredLists() {
        // Only a MainActivity host reloads anything; under any other activity nothing is reloaded.
        if (mContext instanceof MainActivity) {
            ((MainActivity) mContext).reloadFilteredPages();
        }
    }
}
