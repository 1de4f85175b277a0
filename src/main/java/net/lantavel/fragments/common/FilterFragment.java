/*
 * Lets the user edit an offer filter with three collapsible sections (category labels, offer type,
 * sort order) and a suggested-offers checkbox, then hands the result to the activity's shared
 * filter manager. Once the view has been laid out, the labels area is sized to the leftover height
 * and the controls are filled from the manager's stored filter data. Two seconds later the label
 * list is requested from the API, and the reply is merged into both the manager and the list
 * adapter. Submit turns the current controls into a new FilterData and stores it; submit and
 * cancel both pop this fragment off the back stack. Which section is open is saved in onStop and
 * reopened in onResume.
 */
package net.lantavel.fragments.common;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.sdk.iclarity.co.uk.sdk.api.models.OfferSortKey;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import net.lantavel.Activities.MainActivity;
import net.lantavel.R;
import net.lantavel.adapters.LabelListAdapter;
import net.lantavel.filter.FilterData;
import net.lantavel.filter.FilterManager;
import net.lantavel.iClarityApi.FilterLabel;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.Label;
import net.lantavel.utils.Utils;

/**
 * Listens for clicks on the section titles, the buttons and the check-all box, and for
 * selection-count changes from the label adapter, which keep the categories title in step.
 */
public class FilterFragment extends Fragment implements View.OnClickListener, LabelListAdapter.LabelsCountChangeListener {

    /**
     * Obtained from the host activity, so the host must be a MainActivity or the cast in
     * onCreateView throws ClassCastException.
     */
    private FilterManager mFilterManager;
    private IClarityApiClient mIClarityApi;
    private LabelListAdapter mListAdapter;

    private Button mBtnCancelFilter;
    private Button mBtnSubmitFilter;
    private View mSuitableOffersLayout;

    private ListView mListView;
    private ImageView mTypeArrow;
    private ImageView mSortArrow;
    private ImageView mCategoriesArrow;
    private View mFilterContainer;
    private View mButtonsLayout;
    private RadioGroup mSortByRadioGroup;
    private RelativeLayout mOfferTypeContainer;
    private RadioButton mRbTypePrizeDraw;
    private RadioButton mRbTypeInfoEvents;
    private CheckBox mSuggestedOffers;
    private CheckBox mCheckBoxAll;
    private RadioButton mRbTypeAll;
    private RadioButton mRbTypeDiscount;
    private RadioButton mRbTypePoints;
    private RadioButton mRbTypeGift;
    private RadioButton mRbSortDistance;
    private RadioButton mRbSortStarted;
    private LinearLayout mLabelsContainer;
    private TextView mSelectCategoriesTitleTxt;

    private FrameLayout mSelectCategoriesTitleLayout;
    private RelativeLayout mSelectOfferTypeTitleLayout;
    private RelativeLayout mSortOffersTitleLayout;

    /**
     * Open section code (0 labels, 1 offer type, 2 sort by); only the show methods set it, and
     * onStop stores it in the filter manager.
     */
    private byte mLastOpenedSection;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_filter, container, false);

        ViewGroup labelsViewGroup = layout.findViewById(R.id.select_categories_layout);
        // Each of the three section groups must already have a LayoutTransition, otherwise
        // getLayoutTransition() returns null in setupViewAnimations and it throws.
        setupViewAnimations(labelsViewGroup);

        ViewGroup offerTypeViewGroup = layout.findViewById(R.id.select_type_layout);
        setupViewAnimations(offerTypeViewGroup);

        LinearLayout offerSortViewGroup = layout.findViewById(R.id.sort_by_layout);
        setupViewAnimations(offerSortViewGroup);

        /* Chapter Titles */
        mSelectOfferTypeTitleLayout = layout.findViewById(R.id.select_type_title);
        mSortOffersTitleLayout = layout.findViewById(R.id.sort_by_title);
        mSelectCategoriesTitleLayout = layout.findViewById(R.id.select_categories_title);

        mSortByRadioGroup = layout.findViewById(R.id.sort_by_radio_group);
        mListView = layout.findViewById(R.id.label_list_view);
        mListAdapter = new LabelListAdapter(getContext(), this);
        mListView.setAdapter(mListAdapter);

        mIClarityApi = IClarityApiClient.getInstanceForApplication(getContext());
        mFilterManager = ((MainActivity) getActivity()).getFilterManager();

        mBtnCancelFilter = layout.findViewById(R.id.button_cancel_filter);
        mBtnCancelFilter.setOnClickListener(this);
        mBtnSubmitFilter = layout.findViewById(R.id.button_submit_filter);
        mBtnSubmitFilter.setOnClickListener(this);

        mSuitableOffersLayout = layout.findViewById(R.id.suitable_offers_layout);

        mSelectCategoriesTitleTxt = layout.findViewById(R.id.select_categories_title_txt);
        mRbSortDistance = layout.findViewById(R.id.rb_offer_sort_distance);
        mRbSortStarted = layout.findViewById(R.id.rb_offer_sort_started);

        mRbTypePoints = layout.findViewById(R.id.rb_offer_type_points);
        mRbTypeDiscount = layout.findViewById(R.id.rb_offer_type_discount);
        mRbTypeGift = layout.findViewById(R.id.rb_offer_type_gift);
        mRbTypePrizeDraw = layout.findViewById(R.id.rb_offer_type_prize_draw);
        mRbTypeInfoEvents = layout.findViewById(R.id.rb_offer_type_info_events);
        mRbTypeAll = layout.findViewById(R.id.rb_offer_type_all);

        mCheckBoxAll = layout.findViewById(R.id.checkbox_all);
        mCheckBoxAll.setOnClickListener(this);

        mCategoriesArrow = layout.findViewById(R.id.categories_arrow);
        mTypeArrow = layout.findViewById(R.id.type_arrow);
        mSortArrow = layout.findViewById(R.id.sort_arrow);

        mOfferTypeContainer = layout.findViewById(R.id.offer_type_radio_grp_container);

        mLabelsContainer = layout.findViewById(R.id.labels_container);

        mSuggestedOffers = layout.findViewById(R.id.suggestedOffersSwitch);

        mFilterContainer = layout.findViewById(R.id.filter_container);

        mButtonsLayout = layout.findViewById(R.id.buttons_layout);

        mSelectCategoriesTitleLayout.setOnClickListener(this);
        mSortOffersTitleLayout.setOnClickListener(this);
        mSelectOfferTypeTitleLayout.setOnClickListener(this);

        // The points option is hidden when the use_points resource flag is false, but its radio
        // button still exists and is still read and set by the type mappers below.
        mRbTypePoints.setVisibility(getResources().getBoolean(R.bool.use_points)
                ? View.VISIBLE : View.GONE);

        // View heights are only known after layout, so sizing and filling the controls wait for
        // the first global layout pass.
        mFilterContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so onFilterViewRendered runs once and not on
                // every later relayout.
                mFilterContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onFilterViewRendered();
            }
        });

        return layout;
    }

    private void onFilterViewRendered() {
        // Sizing comes before updateView so the list is filled into a labels container that
        // already has its final height.
        adjustLabelsHeight();

        //Filtering layout is rendered with stored values
        updateView(mFilterManager.getFilterData());

        //Fetch the current labels from iClarity after a short delay
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mIClarityApi.getAllLabels(new LabelsIClarityRequestListener());
                    }
                }, 2000);
    }

    private void setupViewAnimations(ViewGroup viewGroup) {
        // Only APPEARING stays enabled, so a section animates in when it opens, while hiding
        // sections and moving siblings happen at once.
        viewGroup.getLayoutTransition().enableTransitionType(LayoutTransition.APPEARING);
        viewGroup.getLayoutTransition().disableTransitionType(LayoutTransition.DISAPPEARING);
        viewGroup.getLayoutTransition().disableTransitionType(LayoutTransition.CHANGING);
        viewGroup.getLayoutTransition().disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
    }

    private FilterData getCurrentFilterData() {
        FilterData filterData = new FilterData();
        // The list passed in is new, so later adapter list changes do not reach the FilterData,
        // but it holds the same FilterLabel objects the adapter uses.
        filterData.setLabels(new ArrayList<>(mListAdapter.getLabels()));
        filterData.setOfferSortKey(getSortRadioGrpValue());
        filterData.setOfferTypeKey(getTypeRadioGroupValue());
        filterData.setSuggestedOffers(mSuggestedOffers.isChecked());

        return filterData;
    }

    private void updateView(FilterData filterData) {
        updateView(null, filterData);
    }

    /**
     * A null list means restore every control from filterData; a non-null list changes only the
     * labels and ignores filterData, so the sort, type and suggested choices the user has made
     * stay as they are.
     */
    private void updateView(List<Label> remoteLabels, FilterData filterData) {
        if (remoteLabels == null) {
            updateViewFromLocalCache(filterData);
        } else {
            updateViewWithRemoteData(remoteLabels);
        }
    }

    private void updateViewWithRemoteData(List<Label> labels) {
        // The fetched labels are merged with the labels the adapter shows now, so selections made
        // during the two-second wait are passed to the merge instead of being dropped.
        mListAdapter.updateLabels(FilterData.synchronizeLabels(labels, mListAdapter.getLabels()));
    }

    private void updateViewFromLocalCache(FilterData filterData) {
        // A copy is used so toggling labels in the list does not change the stored filter until
        // the user submits.
        mListAdapter.updateLabels(filterData.getLabelsCopy());
        updateLabelsCountTxt();
        setSortRadioGrpValue(filterData.getOfferSortKey());
        setTypeRadioGroupValue(filterData.getOfferTypeKey());
        mSuggestedOffers.setChecked(filterData.getSuggestedOffers());
    }

    /**
     * With 0 selected the title is the plain show_categories string; with 3 selected it becomes
     * that string followed by " (3)".
     */
    private void updateLabelsCountTxt() {
        int selectedLabelsCount = mListAdapter.getSelectedCount();
        if (selectedLabelsCount == 0) {
            mSelectCategoriesTitleTxt.setText(getResources().getString(R.string.show_categories));
        } else {
            mSelectCategoriesTitleTxt.setText(String.format("%s (%d)", getResources().getString(R.string.show_categories), selectedLabelsCount));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        showLastOpenedSection();
    }

    // Sections: 0 = labels, 1 = offer type, 2 = sort by
    private void showLastOpenedSection() {
        // Any value other than 1 or 2 opens the labels section, including 0 and any code not
        // listed in the comment above.
        byte lastFilteredSection = mFilterManager.getLastFilteredSection();

        if (lastFilteredSection == 2) {
            showOfferSortLayout();
        } else if (lastFilteredSection == 1) {
            showOfferTypeLayout();
        } else {
            showLabelsLayout();
        }
    }

    @Override
    public void onClick(View view) {
        // Ids that match no case are ignored.
        switch (view.getId()) {

            case R.id.button_cancel_filter:
                onCancelFilter(view);
                break;

            case R.id.button_submit_filter:
                onSubmitFilter(view);
                break;

            case R.id.checkbox_all:
                checkAll();
                break;

            case R.id.select_categories_title:
                showLabelsLayout();
                break;

            case R.id.select_type_title:
                showOfferTypeLayout();
                break;

            case R.id.sort_by_title:
                showOfferSortLayout();
                break;
        }
    }

    private void onSubmitFilter(View view) {
        // The filter is built from the controls as they are now, not from the copy loaded at
        // start.
        FilterData filterData = getCurrentFilterData();

        mFilterManager.updateFilter(filterData);

        /* Hide Filter Fragment */
        hide();
    }

    private void onCancelFilter(View view) {
        /* Hide Filter Fragment -> return to list of offers */
        hide();
    }

    private void hide() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Pops every back-stack entry down to and including the one named "filter_fragment", if
        // one exists, so the fragment must have been added under that name for this to close it.
        fragmentManager.popBackStack("filter_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onLabelsCountChange() {
        updateLabelsCountTxt();
    }

    private class LabelsIClarityRequestListener implements IClarityApiListener<List<Label>> {
        @Override
        public void success(List<Label> labels) {
            processReceivedLabels(labels);
        }

        @Override
        public void failure(String errorCode, String errorMessage) {
            // getContext() is null once the fragment is detached, and then the error is dropped
            // without a toast.
            Context context = getContext();
            if (context != null) {
                // A null or empty message falls back to the generic err_msg_500 string.
                Toast.makeText(context, (errorMessage == null || errorMessage.equals("")) ? context.getString(R.string.err_msg_500) : errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void processReceivedLabels(List<Label> labels) {
        // The manager's stored labels are synchronized first, then the list merges the same remote
        // labels with its own labels.
        mFilterManager.synchronizeLabels(labels);
        updateView(labels, mFilterManager.getFilterData());
    }

    private void setSortRadioGrpValue(OfferSortKey offerSortKey) {
        // Any key other than Distance, including null, selects the Started button.
        if (OfferSortKey.Distance == offerSortKey) {
            mRbSortDistance.setChecked(true);
        } else {
            mRbSortStarted.setChecked(true);
        }
    }

    private OfferSortKey getSortRadioGrpValue() {
        if (mRbSortDistance.isChecked()) {
            return OfferSortKey.Distance;
        } else {
            return OfferSortKey.Started;
        }
    }

    // Offer types: 0 = all, 1 = points, 2 = gift, 3 = discount, 4 = prize draw, 5 = info events
    private byte getTypeRadioGroupValue() {
        // The checks run in a different order from the codes, but each button maps to one code; if
        // no type button is checked, the result is 0, the same as "all".
        if (mRbTypePoints.isChecked()) {
            return 1;
        } else if (mRbTypeDiscount.isChecked()) {
            return 3;
        } else if (mRbTypeGift.isChecked()) {
            return 2;
        } else if (mRbTypePrizeDraw.isChecked()) {
            return 4;
        } else if (mRbTypeInfoEvents.isChecked()) {
            return 5;
        } else {
            return 0;
        }
    }

    private void setTypeRadioGroupValue(byte type) {
        // The reverse of getTypeRadioGroupValue: a round trip keeps codes 1 to 5, and any other
        // byte selects "all".
        if (type == 1) {
            mRbTypePoints.setChecked(true);
        } else if (type == 3) {
            mRbTypeDiscount.setChecked(true);
        } else if (type == 2) {
            mRbTypeGift.setChecked(true);
        } else if (type == 4) {
            mRbTypePrizeDraw.setChecked(true);
        } else if (type == 5) {
            mRbTypeInfoEvents.setChecked(true);
        } else {
            mRbTypeAll.setChecked(true);
        }
    }

    private void checkAll() {
        for (FilterLabel l : mListAdapter.getLabels()) {
            // onClick fires after the checkbox has toggled, so isChecked() is the new state, and
            // that state is copied to every label.
            l.setSelected(mCheckBoxAll.isChecked());
        }
        updateLabelsCountTxt();
        // The labels were changed in place, so the adapter must be told to redraw their rows.
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saving here lets onResume, or a later instance, reopen the same section through
        // showLastOpenedSection.
        mFilterManager.setLastFilteredSection(mLastOpenedSection);
    }

    private void showLabelsLayout() {
        mLastOpenedSection = 0;

        // The open section's own arrow is hidden and the other two arrows are shown, and the
        // check-all box is shown only with the labels section.
        setVisibility(View.VISIBLE, mLabelsContainer, mTypeArrow, mSortArrow, mCheckBoxAll);
        setVisibility(View.GONE, mSortByRadioGroup, mOfferTypeContainer, mCategoriesArrow);
    }

    private void showOfferTypeLayout() {
        mLastOpenedSection = 1;

        setVisibility(View.VISIBLE, mOfferTypeContainer, mCategoriesArrow, mSortArrow);
        setVisibility(View.GONE, mLabelsContainer, mSortByRadioGroup, mTypeArrow, mCheckBoxAll);
    }

    private void showOfferSortLayout() {
        mLastOpenedSection = 2;

        setVisibility(View.VISIBLE, mSortByRadioGroup, mCategoriesArrow, mTypeArrow);
        setVisibility(View.GONE, mLabelsContainer, mOfferTypeContainer, mSortArrow, mCheckBoxAll);
    }

    private void setVisibility(int visibility, View... views) {
        for (View view : views) {
            // Null views are skipped, so a layout that lacks one of these views does not cause a
            // crash.
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    private void adjustLabelsHeight() {
        int chaptersHeight = Utils.getViewHeight(mSelectCategoriesTitleLayout) +
                Utils.getViewHeight(mSelectOfferTypeTitleLayout) +
                Utils.getViewHeight(mSortOffersTitleLayout);

        int buttonsBarHeight = Utils.getViewHeight(mButtonsLayout);

        ViewGroup.LayoutParams layoutParams = mLabelsContainer.getLayoutParams();
        // The labels area gets whatever the three section titles and the button bar leave free;
        // for example, a 1200 px container with 100 px titles and a 150 px button bar gives 1200 -
        // 300 - 150 = 750 px.
        layoutParams.height = mFilterContainer.getHeight() - chaptersHeight - buttonsBarHeight;
        mLabelsContainer.setLayoutParams(layoutParams);
    }
}
