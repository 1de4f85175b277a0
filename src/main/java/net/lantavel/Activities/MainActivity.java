/*
 * Hosts the app's main screen: a four-page pager (near you, membership, offers, scanner) tied to a
 * tab bar, plus a navigation drawer, a toolbar with help and filter buttons, and a slide-in filter
 * fragment. Notification intents arrive through onCreate, onNewIntent and onResume, pass through
 * processIntent and generateCampaign, and end in a dialog or in openCustomAction, which opens a
 * tab or another screen. A tab asked for before the tabs exist is parked in
 * mShouldSwitchToAnotherTab and mDesiredTab for onResume to apply. Drawer actions go first to a
 * FlavourActions class found by reflection, then to executeCommonAction. Tab indexes 0 to 3 are
 * hard-coded in many methods and must match the order in setupViewPager.
 */
package net.lantavel.Activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.sdk.iclarity.co.uk.sdk.IClarity;
import android.sdk.iclarity.co.uk.sdk.notifications.campaign.IClarityCampaignListener;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lantavel.MyApplication;
import net.lantavel.R;
import net.lantavel.adapters.NavDrawerListAdapter;
import net.lantavel.fcm.RegistrationIntentService;
import net.lantavel.fcm.TokenManager;
import net.lantavel.filter.FilterManager;
import net.lantavel.fragments.common.FilterFragment;
import net.lantavel.fragments.membership.rewards.RewardRedeemInfoFragment;
import net.lantavel.fragments.membership.rewards.RewardSeeMoreFragment;
import net.lantavel.fragments.nearyou.NearYouContainer;
import net.lantavel.fragments.nearyou.NearYouFragment;
import net.lantavel.fragments.offers.Offers;
import net.lantavel.fragments.offers.OffersSeeMoreFragment;
import net.lantavel.fragments.scanner.ScannerContainer;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.Label;
import net.lantavel.iClarityApi.Offer;
import net.lantavel.iClarityApi.Reward;
import net.lantavel.intro.Intro;
import net.lantavel.intro.IntroMapper;
import net.lantavel.intro.IntroPresenter;
import net.lantavel.intro.LoyaltyIntro;
import net.lantavel.observer.ToolbarChangeHandler;
import net.lantavel.utils.GoogleSignInHelper;
import net.lantavel.utils.NavDrawerItem;
import net.lantavel.utils.Utils;
import net.lantavel.utils.helper.ActivityPresenter;
import net.lantavel.utils.helper.FragmentAssistant;
import net.lantavel.utils.helper.PermissionAssistant;
import net.lantavel.utils.helper.ServiceAccessibility;
import net.lantavel.utils.location.LocationStateObserver;

public class MainActivity extends BaseActivity implements
        IClarityCampaignListener, ToolbarChangeHandler, LocationStateObserver {
    private static final String TAG = MainActivity.class.getName();
    private static final String INFOTAG = "INFORMATION_ACTIVITY";                 // dialog tag information activity
    private static final String TITLE = "TITLE";                                // String key title
    private ProgressDialog progressDialog;
    private ViewPager viewPager;
    /**
     * Index of the tab last chosen by code or by the tab listener. It starts at 2, the offers page
     * in setupViewPager's order, and onLocationDisabled reads it to tell whether the map page is
     * showing.
     */
    private int selectedTab = 2;
    /**
     * Extra that onResume puts on the current intent before processing its campaign, so later
     * resumes with the same intent skip it.
     */
    private static final String CAMPAIGN_SHOWED = "CAMPAIGN_SHOWED";
    /**
     * Request code passed to the Play services error dialog that checkPlayServices shows.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private NavDrawerListAdapter adapter;
    private DrawerLayout mDrawerLayout;

    public TabLayout tabLayout;
    /**
     * Built during field initialisation with the support fragment manager. setupViewPager fills
     * it, and its getItem(ViewPager, int) uses the same manager to find the page fragments that
     * are actually live.
     */
    public ViewPagerAdapter adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
    /**
     * True only while onResume runs. The tab listeners return early in that window, so tab
     * switches made by onResume do not hide the filter, pop children or reload data.
     */
    private boolean mIsActivityResuming = false;

    /**
     * Set at the end of onCreate and cleared by the first onResume that finds the tabs ready. The
     * first tab choice (notification tab or main tab) therefore happens once per creation, not on
     * every resume.
     */
    private boolean mIsActivityRecreated = false;
    private ImageView mLogo = null;
    private ImageView mFilterButton = null;
    private ImageView mInstrButton = null;
    private IntroPresenter mIntroPresenter = null;
    /**
     * Holds the offers filter. It is stored on every pause, its labels are synchronised on each
     * start, and it is cleared permanently on logout.
     */
    private FilterManager mFilterManager;
    /**
     * Read from a boolean resource in onCreate. When false, the help button stays GONE, because
     * triggerToolbarUpdate only changes that button while this is true.
     */
    private boolean mInstrEnabled;

    private Toolbar toolbar;
    /**
     * The list is shared with the drawer adapter and changed in place with addAll and clear, never
     * replaced, so the adapter always reads this same list.
     */
    private ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();

    private static final String PARAM = "PARAM";

    /**
     * This flag is used to determine whether notification dialog is already show or not.
     */
    private boolean isNotifDialogShown = false;

    private GoogleSignInHelper mGoogleSignInHelper;

    /**
     * Application-wide API client, used for campaign reporting, labels, offers, rewards and
     * sign-out.
     */
    IClarityApiClient iclarityApi;

    /**
     * This flag is used to mark which tab should be displayed when activity
     * recreates. true - value, means that the tab requested by a notification bar action
     * should be displayed and false - that main tab display should be performed.
     */
    private boolean mShouldSwitchToAnotherTab = false;

    /**
     * Tab index that openCustomAction records for a notification-bar tab action during onCreate;
     * it defaults to 0. onResume treats 3 specially and shows the scanner after a delay.
     */
    private int mDesiredTab;

    /**
     * This flag is used to mark whether call to {@link MainActivity#openCustomAction(String)} is
     * performed due to the fact that notification bar was displayed while onCreate runs, before
     * the tabs exist, or not.
     */
    private boolean mIsNotifBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_main);

        iclarityApi = IClarityApiClient.getInstanceForApplication(getApplicationContext());

        // The adapter is bound to navDrawerItems while the list is still empty;
        // initNavigationDrawer fills it later in onCreate.
        adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);

        mInstrButton = findViewById(R.id.instructions_button);
        mFilterButton = findViewById(R.id.filter_button);
        mLogo = findViewById(R.id.imageView);

        mInstrEnabled = getResources().getBoolean(R.bool.show_help_intro);
        mInstrButton.setVisibility(mInstrEnabled ? View.VISIBLE : View.GONE);

        toolbar = findViewById(R.id.toolbar);

        // Runs before the pager and tabs exist, so tabLayout is still null here. A NotificationBar
        // campaign therefore only records its tab, and onResume applies it.
        processIntent(getIntent());

        setSupportActionBar(toolbar);

        mInstrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInstrBtnClick(view);
            }
        });
        mFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFilterBtnClick(view);
            }
        });
        mLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogoClick(view);
            }
        });


        mFilterManager = new FilterManager(this);

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.bb_pager_active));
        // Indicator thickness depends on the raw screen height. A display 1280 pixels tall gets 4,
        // and one 1920 pixels tall gets 6.
        if (getResources().getDisplayMetrics().heightPixels < 1700) {
            tabLayout.setSelectedTabIndicatorHeight(4);
        } else {
            tabLayout.setSelectedTabIndicatorHeight(6);
        }
        // setupWithViewPager creates one tab per adapter page. setupTabIcons must run after it,
        // because getTabAt(0..3) returns null before the tabs exist.
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();
        mIntroPresenter = new IntroPresenter(this, Arrays.asList(Intro.OFFERS_INTRO, Intro.SCANNER_INTRO));

            // Subclasses ViewPagerOnTabSelectedListener, whose super calls keep the pager page in
            // step with the chosen tab.
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            super.onTabReselected(tab);

            // Reselecting a tab closes the filter, then pops the page's child fragments if it has
            // any. Otherwise it reloads the page, unless a load is already in progress.
            if (!allowFragmentTransactions() || mIsActivityResuming) {
                return;
            }

            if (isFilterVisible()) {
                hideFilter();
            }

            viewPager.setCurrentItem(tab.getPosition());
            selectedTab = tab.getPosition();
            // Finds the live fragment through the pager's tag and falls back to the list entry.
            Fragment currentFragment = adapterViewPager.getItem(viewPager, tab.getPosition());

            if (FragmentAssistant.hasChildFragments(currentFragment)) {
                FragmentAssistant.popChildFragments(currentFragment);
            } else if (!MyApplication.getIsLoading()) {
                FragmentAssistant.reloadFragmentData(currentFragment);
            }
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            super.onTabSelected(tab);

            // Forcing toolbar update because we need to display filter button on offers and near you
            triggerToolbarUpdate(true, true);

            if (!allowFragmentTransactions() || mIsActivityResuming) {
                return;
            }

            if (isFilterVisible()) {
                hideFilter();
            }

            // Leaving a tab pops child fragments through FragmentAssistant and removes any
            // redeem-info overlay. commitNowAllowingStateLoss removes the overlay synchronously,
            // before selectedTab changes.
            FragmentAssistant.popVisibleFragmentChildren(getSupportFragmentManager());

            Fragment redeemInfoFragment = getSupportFragmentManager().findFragmentByTag(RewardRedeemInfoFragment.TAG);
            if (redeemInfoFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(redeemInfoFragment).commitNowAllowingStateLoss();
            }

            selectedTab = tab.getPosition();
        }
    });

        // Registration work is queued only when Play services report success. Otherwise
        // checkPlayServices has already shown a resolution dialog or finished the activity.
        if (checkPlayServices()) {
            Intent intent = new Intent();
            RegistrationIntentService.enqueueWork(this, intent);
        }

        initNavigationDrawer();
        mGoogleSignInHelper = new GoogleSignInHelper(this);
        /** This listener will get notifications about location enabled/disabled.
         *  All we want to do here is move map back to main page if user
         *  suddenly switched location off.
         */
        getAdvLocationManager().addObserver(this);

        // Read and cleared by the next onResume to make the one-time tab choice.
        mIsActivityRecreated = true;
    }

    /**
     * Shows the filter's intro while the filter panel is open, and otherwise the intro mapped from
     * the current pager page. It uses the platform fragment manager, not the support one.
     */
    private void onInstrBtnClick(View view) {
        // create and show intro, depending on selected tab
        Intro intro = isFilterVisible()
            ? Intro.FILTER_INTRO
            : IntroMapper.getViewPagerIntro(viewPager.getCurrentItem());
        mIntroPresenter.show(getFragmentManager(), intro);
    }

    private void onFilterBtnClick(View view) {
        flipFilter();
    }

    /**
     * The logo acts as a home button: it removes any redeem-info overlay synchronously, then
     * selects the offers tab.
     */
    private void onLogoClick(View view) {
        Fragment redeemInfoFragment = getSupportFragmentManager().findFragmentByTag(RewardRedeemInfoFragment.TAG);
        if (redeemInfoFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(redeemInfoFragment).commitNowAllowingStateLoss();
        }

        showOffers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Close filter menu if it is open
        if (isFilterVisible()) {
            hideFilter();
            return;
        }

        // Pop the visible fragment's child
        if (FragmentAssistant.popVisibleFragmentTopChild(getSupportFragmentManager())) {
            return;
        }

        // Not on main tab yet, rewind to the main tab
        if (!isMainPageVisible()) {
            displayMainPage();
            return;
        }

        super.onBackPressed();
    }

    /**
     * The main tab index comes from an integer resource, not a constant. Returns false if the
     * pager has not been created yet.
     */
    private boolean isMainPageVisible() {
        if (viewPager == null) {
            return false;
        }

        return viewPager.getCurrentItem() == getResources().getInteger(R.integer.main_tab);
    }

    private void displayMainPage() {

        // Selects the tab and the pager page together and records the index in selectedTab. Does
        // nothing if either view is missing or the resource index has no tab.
        int mainTabIndex = getResources().getInteger(R.integer.main_tab);

        if (tabLayout != null && viewPager != null) {
            if (tabLayout.getTabAt(mainTabIndex) != null) {

                tabLayout.getTabAt(mainTabIndex).select();
                viewPager.setCurrentItem(mainTabIndex);
                selectedTab = mainTabIndex;
            }
        }
    }

    /**
     * Returns true only on SUCCESS. A problem the user can resolve shows Google's error dialog;
     * any other problem finishes the activity. In both cases false is returned, so onCreate skips
     * registration.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
              finish();
            }

            return false;
        }

        return true;
    }

    /**
     * Index 3 is the scanner page in setupViewPager's order. As in the other show methods, the
     * tab, the pager and selectedTab are updated together.
     */
    public void showScanner() {
        tabLayout.getTabAt(3).select();
        viewPager.setCurrentItem(3);
        selectedTab = 3;
    }

    /**
     * Inflates one custom tab view per page, all with the same font. The positions 0 near you, 1
     * membership, 2 offers and 3 scanner must match setupViewPager.
     */
    private void setupTabIcons() {

        Typeface typeface_ropa = ResourcesCompat.getFont(this, R.font.ropa_sans_pro_medium);

        View nearmelayout = getLayoutInflater().inflate(R.layout.customtab, null);
        ImageView nearme = nearmelayout.findViewById(R.id.iconTab);
        nearme.setImageResource(R.drawable.near_me);
        TextView nearmetext = nearmelayout.findViewById(R.id.textTab);
        nearmetext.setText(getResources().getString(R.string.near_you));
        nearmetext.setTypeface(typeface_ropa);
        tabLayout.getTabAt(0).setCustomView(nearmelayout);

        View membershiplayout = getLayoutInflater().inflate(R.layout.customtab, null);
        ImageView membership = membershiplayout.findViewById(R.id.iconTab);
        membership.setImageResource(R.drawable.membership);
        TextView membershiptext = membershiplayout.findViewById(R.id.textTab);
        membershiptext.setText(getString(R.string.membership_tab));
        membershiptext.setTypeface(typeface_ropa);
        tabLayout.getTabAt(1).setCustomView(membershiplayout);

        View offerslayout = getLayoutInflater().inflate(R.layout.customtab, null);
        ImageView offers = offerslayout.findViewById(R.id.iconTab);
        offers.setImageResource(R.drawable.offers);
        TextView offerstext = offerslayout.findViewById(R.id.textTab);
        offerstext.setText(getString(R.string.offers_tab));
        offerstext.setTypeface(typeface_ropa);
        tabLayout.getTabAt(2).setCustomView(offerslayout);

        View scannerlayout = getLayoutInflater().inflate(R.layout.customtab, null);
        ImageView scanner = scannerlayout.findViewById(R.id.iconTab);
        scanner.setImageResource(R.drawable.scanner);
        TextView scannertext = scannerlayout.findViewById(R.id.textTab);
        scannertext.setText(getString(R.string.scanner));
        scannertext.setTypeface(typeface_ropa);
        tabLayout.getTabAt(3).setCustomView(scannerlayout);
    }

    /**
     * Adds the four pages in the order that every hard-coded tab index in this class relies on. An
     * off-screen limit of 4 keeps all four pages alive while one is shown.
     */
    private void setupViewPager(ViewPager viewpager) {
        adapterViewPager.addFrag(net.lantavel.fragments.nearyou.NearYouContainer.newInstance(0));
        adapterViewPager.addFrag(new net.lantavel.fragments.membership.MembershipContainer());
        adapterViewPager.addFrag(new Offers());
        adapterViewPager.addFrag(new ScannerContainer());
        viewpager.setOffscreenPageLimit(4);
        viewpager.setAdapter(adapterViewPager);

    }

    @Override
    public void onLocationDisabled() {
        // If user switches off location while seeing map
        if (selectedTab == 0) {
            // selectedTab 0 is the near you map page.
            displayMainPage();
        }
    }

    @Override
    public void onLocationEnabled() {
    }

    /**
     * FragmentPagerAdapter over a fixed list filled by addFrag. After state restore, the fragment
     * manager holds the restored page fragments under tags built from the pager id and position,
     * while mFragmentList holds fresh instances. getItem(ViewPager, int) prefers the tagged
     * fragment, so callers reach the page actually on screen.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private FragmentManager mManager;

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            this.mManager = manager;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        public Fragment getItem(ViewPager container, int position) {
            // Rebuilds the tag format that FragmentPagerAdapter gives the fragments it adds. For
            // example, pager id 42 and position 2 give android:switcher:42:2.
            String tag = makeFragmentName(container.getId(), position);
            Fragment fragment = mManager.findFragmentByTag(tag);
            if (fragment != null) {
                return fragment;
            }

            // If the page has not been instantiated yet, the tag lookup misses and the list entry,
            // which may not be attached, is returned.
            return getItem(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        private String makeFragmentName(int viewId, int id) {
            return "android:switcher:" + viewId + ":" + id;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are null because setupTabIcons gives every tab a custom view.
            return null;
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        // onResume reads the campaign from getIntent(), so the new intent becomes the activity's.
        setIntent(intent);
        // processIntent may only reset isNotifDialogShown instead of showing anything; see its
        // alternation rule.
        processIntent(intent);
    }

    /**
     * Alternates on isNotifDialogShown: a call made while the flag is set only clears it, and the
     * next call processes. For example, onCreate processes a campaign launch intent and sets the
     * flag; when onResume then calls again for that same campaign, the call is swallowed and the
     * flag resets.
     */
    private void processIntent(final Intent intent) {
        if (isNotifDialogShown) {
            isNotifDialogShown = false;
            return;
        }

        // showing new notification
        generateCampaign(intent, MainActivity.this);
        isNotifDialogShown = true;
    }

    /**
     * Dispatches on NOTIFICATION_DISPLAY_TYPE. NotificationBar routes NOTIFICATION_ACTION to
     * openCustomAction, InAppText and Custom show a text dialog, and InAppImage shows a WebView
     * dialog; other types show nothing. Whenever the intent has any extras, the campaign is
     * reported as Seen, even without a display type.
     */
    private void generateCampaign(Intent intent, final Context context) {
        if (intent.getExtras() != null) {

            if (!TextUtils.isEmpty(intent.getStringExtra("NOTIFICATION_DISPLAY_TYPE"))) {
                switch (intent.getStringExtra("NOTIFICATION_DISPLAY_TYPE")) {
                    case "NotificationBar":
                        // Only while onCreate runs (no tabs yet) is a tab recorded for onResume;
                        // a screen already running switches at once.
                        mIsNotifBar = tabLayout == null;
                        openCustomAction(intent.getStringExtra("NOTIFICATION_ACTION"));
                        break;
                    case "InAppText":
                    case "Custom":
                        showCampaignDialog(intent, context);
                        break;
                    case "InAppImage":
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        WebView view = new WebView(context);
                        String imageUrl = intent.getStringExtra("NOTIFICATION_ACTION");
                        String notificationText = intent.getStringExtra("NOTIFICATION_TEXT");
                        // The image URL and the text are HTML-escaped before being spliced in.
                        // String.valueOf turns a missing extra into the text null instead of
                        // throwing. The viewport width is the screen width in pixels, so the 100%
                        // image fills the dialog.
                        String htmlText = "<!DOCTYPE html><html><head><title></title><meta name=\"viewport\" content=\"width=" + context.getResources().getDisplayMetrics().widthPixels + "\"/></head><body><center><img width=100% src=\"" + TextUtils.htmlEncode(String.valueOf(imageUrl)) + "\"/><span><b>" + TextUtils.htmlEncode(String.valueOf(notificationText)) + "</b></span></center></body></html>";
                        // The page is passed as base64 so that characters such as # or % in the
                        // HTML are not read as URL syntax by loadData. Android's default charset
                        // is UTF-8, which matches the declared charset.
                        view.loadData(Base64.encodeToString(htmlText.getBytes(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
                        view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        // Links tapped inside the image dialog load in the same WebView instead of
                        // opening another app.
                        view.setWebViewClient(new WebViewClient() {

                            @Override
                            public boolean shouldOverrideUrlLoading(final WebView view,
                                                                    final String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                        builder.setView(view);
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        builder.show();
                        break;
                }
            }


            iclarityApi.reportCampaignResponse(intent.getStringExtra("NOTIFICATION_CAMPAIGNACTIVITY_CODE"),
                    "Seen", null);

        }
    }

    /**
     * Builds a text dialog that always has Cancel. OK is added only when NOTIFICATION_ACTION is
     * non-empty and the incoming intent resolves to an activity. OK sends URLs that contain the
     * scheme_host string to openCustomAction; it opens any other URL with ACTION_VIEW and shows a
     * toast if no app handles it.
     */
    private void showCampaignDialog(Intent intent, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final String url = intent.getStringExtra("NOTIFICATION_ACTION");
        builder.setMessage(intent.getStringExtra("NOTIFICATION_TEXT"))
                .setCancelable(true)
                .setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        if (!TextUtils.isEmpty(url)) {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (url.contains(getResources().getString(R.string.scheme_host))) {
                            openCustomAction(url);
                        } else {
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            try {
                                context.startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(context, getResources().getString(R.string.err_no_activity_found), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each entry of drawer_items is itself a typed array. Its index 0 and index 2 strings are the
     * first two NavDrawerItem arguments, and index 1 is a resource id (0 if missing). Both typed
     * arrays are recycled after reading, and a fresh list is built on each call.
     */
    private List<NavDrawerItem> getDrawerItems() {
        List<NavDrawerItem> items = new ArrayList<NavDrawerItem>();

        TypedArray itemIds = getResources().obtainTypedArray(R.array.drawer_items);
        for (int i = 0; i < itemIds.length(); i++) {

            int itemId = itemIds.getResourceId(i, 0);
            TypedArray item = getResources().obtainTypedArray(itemId);

            items.add(new NavDrawerItem(
                    item.getString(0),
                    item.getString(2),
                    item.getResourceId(1, 0)));
            item.recycle();
        }
        itemIds.recycle();

        return items;
    }

    /**
     * Fills the shared list without flavour filtering; only reinitDrawerItems applies
     * processFlavourBasedDrawerItems. addAll appends, so this is meant to run once. syncState
     * makes the toolbar's drawer icon match the drawer's current open state.
     */
    public void initNavigationDrawer() {
        mDrawerLayout = findViewById(R.id.drawer);
        ListView mDrawerList = findViewById(R.id.left_drawer);

        List<NavDrawerItem> drawerItems = getDrawerItems();

        navDrawerItems.addAll(drawerItems);
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        mDrawerList.setAdapter(adapter);

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout, toolbar,
                R.string.drawer_open,
                R.string.drawer_close
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        mDrawerToggle.syncState();
    }

    /**
     * Rebuilds the items from resources, filters them with the flavour rule against data, then
     * swaps the contents of the shared list and notifies the adapter. For example, with six
     * resource items of which the rule rejects two, the drawer shows four.
     */
    public void reinitDrawerItems(Object data) {
        List<NavDrawerItem> drawerItems = getDrawerItems();
        navDrawerItems.clear();
        processFlavourBasedDrawerItems(drawerItems, data);
        navDrawerItems.addAll(drawerItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the drawer items that the flavour's shouldDisplayMenuItem says should not be shown.
     * @param items list with items, that are going to be filtered.
     * @param data data that can be used to determine whether particular item should be shown or not.
     */
    private void processFlavourBasedDrawerItems(List<NavDrawerItem> items, Object data) {

        // FlavourActions is looked up by name at run time, and its static shouldDisplayMenuItem is
        // invoked with a null receiver. Any exception, including a missing class or method or a
        // null result, is swallowed and leaves items unfiltered.
        try {
            Class<?> clazz = Class.forName("net.lantavel.FlavourActions");
            Method method = clazz.getDeclaredMethod("shouldDisplayMenuItem", String.class, Object.class, Context.class);

            List<Integer> indexesForRemove = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (!(boolean)method.invoke(null, items.get(i).getAction(), data, getBaseContext())) {
                    indexesForRemove.add(i);
                }
            }

            // Remove from the end so earlier removals don't shift the remaining indexes
            for (int i = indexesForRemove.size() - 1; i >= 0; i--) {
                // The cast to int selects remove(int index). Passing the Integer would call
                // remove(Object) and search for a matching element instead.
                items.remove((int) indexesForRemove.get(i));
            }
        } catch (Exception e) {}
    }

    /**
     * Entry point for drawer taps from SlideMenuClickListener; it is also public for outside
     * callers.
     */
    public void executeAction(String action) {

        /** try to execute flavour specific action */
        if (executeFlavourAction(action, this)) {
            return;
        }

        /** if flavour specific action doesn't exist or execution failed, try to execute common action */
        executeCommonAction(action);
    }

    /**
     * Compares the action with string resources, so drawer action strings must match them exactly.
     * An action that matches none does nothing.
     */
    private void executeCommonAction(String action) {
        if (action.equals(getString(R.string.drawer_action_offers))) {
            showOffers();
        } else if (action.equals(getString(R.string.drawer_action_membership))) {
           showMembership();
        } else if (action.equals(getString(R.string.drawer_action_near_me))) {
            showNearMe();
        } else if (action.equals(getString(R.string.drawer_action_scanner))) {
            showScanner();
        } else if (action.equals(getString(R.string.drawer_action_places))) {
            ActivityPresenter.startPlacesActivity(this);
        } else if (action.equals(getString(R.string.drawer_action_payments))) {
            ActivityPresenter.startPaymentsActivity(this);
        } else if (action.equals(getString(R.string.drawer_action_language))) {
            ActivityPresenter.startSettingsActivity(this);
        } else if (action.equals(getString(R.string.drawer_action_info))) {
            ActivityPresenter.startOnlineUsefulInfoActivity(this);
        } else if (action.equals(getString(R.string.drawer_action_about_us))) {
            ActivityPresenter.startCustomerAgreementActivity(this);
        } else if (action.equals(getString(R.string.drawer_action_logout))) {
            performLogout();
        } else if (action.equals(getString(R.string.drawer_action_destinations))) {
            ActivityPresenter.startDestinationPickerActivity(this);
        }
    }

    public void showOffers() {
        tabLayout.getTabAt(2).select();
        viewPager.setCurrentItem(2);
        selectedTab=2;
    }
    public void showMembership() {
        tabLayout.getTabAt(1).select();
        viewPager.setCurrentItem(1);
        selectedTab = 1;
    }
    private void showNearMe(){
        tabLayout.getTabAt(0).select();
        viewPager.setCurrentItem(0);
        selectedTab=0;
    }

    /**
     * Logout is chained. The token is cleared first, and on success logout() signs out through the
     * API. The progress dialog cannot be cancelled and is dismissed on each failure path or after
     * sign-out.
     */
    private void performLogout() {
        // Display out overlay. Session will stay alive till server informs we can clear it.
        progressDialog = ProgressDialog.show(MainActivity.this, null, null, true, false);
        progressDialog.setContentView(R.layout.progress);

        TokenManager.clearToken(this, new TokenManager.OnTokenClearListener() {

            @Override
            public void onFinish() {
                logout();
            }

            @Override
            public void onFailure(String reason) {
                Toast.makeText(MainActivity.this, reason, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Tries to execute flavour specific action and returns whether this action was executed successfully or not.
     * @param action action.
     * @param context application context.
     * @return true - if action exists and was executed successfully, false - otherwise.
     */
    private boolean executeFlavourAction(String action, Context context) {

        // Uses the same reflective lookup as processFlavourBasedDrawerItems, calling the static
        // execute(String, Context). A missing class or method, a thrown exception, a null result
        // or false all return false, so the caller falls back to executeCommonAction.
        try {
            Class<?> clazz = Class.forName("net.lantavel.FlavourActions");
            Method method = clazz.getDeclaredMethod("execute", String.class, Context.class);
            return (boolean) method.invoke(null, action, context);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The filter is saved each time the activity leaves the foreground.
        mFilterManager.storeFilter();
    }

    @Override
    public void onResume() {
        // Handles, in order: a pending scan result, which shows the scanner and stops; a campaign
        // not yet shown; a SHOW_OFFERS request, which shows offers and stops; and finally the
        // one-time first tab choice after creation.
        super.onResume();

        mIsActivityResuming = true;

        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    boolean campaignShowed = bundle.getBoolean(CAMPAIGN_SHOWED, false);

                    String scanResult = bundle.getString("SCAN_RESULT");
                    boolean showOffers = bundle.getBoolean("SHOW_OFFERS");

                    if (scanResult != null) {
                        // Removed from the intent so the switch to the scanner happens once, not
                        // on every resume.
                        getIntent().removeExtra("SCAN_RESULT");
                        showScanner();
                        // Canning result overrides all other handling!
                        return;
                    }

                    // check campaign, if already showed no need to display
                    if (!TextUtils.isEmpty(bundle.getString("NOTIFICATION_DISPLAY_TYPE")) && !campaignShowed) {
                        // The mark is written before processing, so later resumes with this same
                        // intent skip the campaign.
                        intent.putExtra(CAMPAIGN_SHOWED, true);
                        processIntent(intent);
                    }

                    if (showOffers) {
                        showOffers();
                        return;
                    }

                }
            }

            // Runs once per onCreate, when the tabs exist. For example, a notification-bar
            // show_profile_tab during onCreate leaves mShouldSwitchToAnotherTab true and
            // mDesiredTab 1, so tab 1 is selected. With no such action, displayMainPage runs.
            if (mIsActivityRecreated && tabLayout != null && tabLayout.getTabCount() > 2) {
                mIsActivityRecreated = false;

                if (mShouldSwitchToAnotherTab && mDesiredTab != 3) {
                    tabLayout.getTabAt(mDesiredTab).select();
                    viewPager.setCurrentItem(mDesiredTab);
                    selectedTab = mDesiredTab;
                    mShouldSwitchToAnotherTab = false;
                } else {
                    if (mDesiredTab == 3) {
                        // When mDesiredTab is 3, the scanner is shown 2000 ms later on the main
                        // looper, whether or not the switch flag is set.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showScanner();
                            }
                        }, 2000);
                    } else {
                        displayMainPage();
                    }
                }
            }
        } finally {
            // The finally block clears the flag on every early return too, so the tab listeners
            // work normally again.
            mIsActivityResuming = false;
        }
    }

    /**
     * When the API sign-out succeeds, it closes the Facebook session if a token exists, signs out
     * of Google if signed in, dismisses the dialog, logs out the app session and clears the
     * filter. On failure the session stays and the error is shown in a toast.
     */
    private void logout() {

        iclarityApi.signOut(new IClarityApiListener<Void>(){
            @Override
            public void success(Void aVoid) {
                // Close facebook session
                if (isLoggedInFacebook())
                    LoginManager.getInstance().logOut();

                logoutFromGoogle();

                progressDialog.dismiss();

                getSession().logout();

                mFilterManager.clearFilterPermanent(false);
            }

            @Override
            public void failure(String httpStatus, String error) {
                progressDialog.dismiss();
                Toast.makeText(MainActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });

    }

    private void logoutFromGoogle() {
        // The sign-out result is only logged; nothing waits for it.
        if (mGoogleSignInHelper.isSignedIn()) {
            mGoogleSignInHelper.signOut(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    Log.i(TAG, "Sing out from google status:" + status);
                }
            });
        }
    }

    private boolean isLoggedInFacebook() {
        // Having a current Facebook access token is taken as being logged in.
        return AccessToken.getCurrentAccessToken() != null;
    }

    private class SlideMenuClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter, which is backed by the shared navDrawerItems list.
            // The drawer closes after the action has started.
            NavDrawerItem item = adapter.getItem(position);
            executeAction(item.getAction());
            mDrawerLayout.closeDrawers();
        }
    }

    private void startIntro() {
        startActivity(new Intent(this, LoyaltyIntro.class));
    }

    /**
     * Relaunches with the same intent and its extras, including any CAMPAIGN_SHOWED mark, so the
     * new instance sees the same pending data.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The location request code is matched for each granted permission. The location prompt
        // appears only when location services are off, and it can repeat once per granted entry.
        for (int i = 0, len = permissions.length; i < len; i++) {
            if (requestCode == PermissionAssistant.LOCATION_PERMISSION_REQUEST_CODE
                && grantResults[i] == PackageManager.PERMISSION_GRANTED
                && !ServiceAccessibility.isLocationEnabled(this)) {
                // advLocationManager should be activated only after permission
                // has been granted to use location. Since we're here just enable it.
                getAdvLocationManager().promptLocationResolution(this);
            }
        }
    }

    @Override
    public void triggerToolbarUpdate(final boolean showInfo, final boolean showFilter) {
        // The filter button shows only when asked and when the pager is on near you (0) or offers
        // (2). For example, showFilter true on the scanner page (3) still hides it. INVISIBLE
        // keeps the buttons' space in the toolbar.
        final boolean displaysFilterForSelectedTab = viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 2;
        final boolean finalShowFilter = showFilter && displaysFilterForSelectedTab;

        if (mInstrEnabled) {
            mInstrButton.setVisibility(showInfo ? View.VISIBLE : View.INVISIBLE);
        }

        mFilterButton.setVisibility(finalShowFilter ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Adds the filter under the tag filter_fragment, on a back-stack entry with the same name.
     * hideFilter pops that entry inclusively and isFilterVisible looks up the same tag, so all
     * three must use the same string.
     */
    private void showFilter() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FilterFragment filterFragment = new FilterFragment();
        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up,R.anim.slide_in_up, R.anim.slide_out_up);
        transaction.add(R.id.filterContainer, filterFragment, "filter_fragment");
        transaction.addToBackStack("filter_fragment");
        transaction.commit();
    }

    private void hideFilter() {
        getSupportFragmentManager().popBackStack("filter_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private boolean isFilterVisible() {
        return FragmentAssistant.isFragmentVisible(getSupportFragmentManager(), "filter_fragment");
    }

    /**
     * Toggles filter view.
     */
    private void flipFilter() {
        // Closing happens at once. Opening waits until the keyboard has been hidden, then adds the
        // fragment in the callback.
        if (isFilterVisible()) {
            hideFilter();
        } else {
            Utils.hideSoftKeyboard(this, new Utils.DelayCallback() {
                @Override
                public void delayCallback() {
                    showFilter();
                }
            });
        }
    }

    public FilterManager getFilterManager() {
        return mFilterManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads the membership page only when the returned extras set EDIT_DETAILS_CHANGED to
        // true; the default is false.
        if (requestCode == 894
            && resultCode == RESULT_OK) {
            boolean requireReload = data.getExtras().getBoolean("EDIT_DETAILS_CHANGED", false);
            if (requireReload) {
                reloadMembershipData();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStop stores the current permissions, so this compares them across each stop and start.
        // If they changed, the activity restarts itself and skips the label reload.
        if (PermissionAssistant.didPermissionsChange(this)) {
            restartActivity();
            return;
        }

        reloadLabels();
    }

    @Override
    protected void onStop() {
        super.onStop();

        PermissionAssistant.storeCurrentPermissions(this);
    }

    @Override
    protected boolean shouldInitializeLocationManager() {
        // Returning true makes the base class set up the location manager that onCreate registers
        // this activity with.
        return true;
    }

    private void reloadLabels() {
        iclarityApi.getAllLabels(new IClarityApiListener<List<Label>>(){
            @Override
            public void success(List<Label> labels) {
                // The filter's labels are replaced with the server's list on each start.
                mFilterManager.synchronizeLabels(labels);

            }

            @Override
            public void failure(String httpStatus, String error) {
                // A failed label load ends the app's session and sends the user to the
                // continue-with screen only when the SDK has no access token (never signed in, or
                // the refresh token was refused); other failures are ignored.
                if (IClarity.sessionProvider.getAccessToken()==null)
                    getSession().logout();
            }
        });
    }

    public void reloadMembershipData() {
        // Index 1 is the membership page in setupViewPager's order.
        Fragment membershipFragment = adapterViewPager.getItem(viewPager, 1); // membership fragment index.
        FragmentAssistant.reloadFragmentData(membershipFragment);
    }

    /**
     * Reloads the pages that read the offers filter: the map near you and the offers list.
     */
    public void reloadFilteredPages() {
        // The near you page and the offers page both read the offers filter, so both are reloaded
        // after it changes.
        FragmentAssistant.reloadFragmentData(getNearYouContainer());
        reloadOffers();
    }

    public void reloadOffers() {
        Fragment currentFragment = adapterViewPager.getItem(viewPager, 2); // offers fragment index.
        FragmentAssistant.reloadFragmentData(currentFragment);
    }

    /**
     * Returns null unless page 0 is a NearYouContainer; instanceof is also false for null.
     */
    private NearYouContainer getNearYouContainer() {
        Fragment currentFragment = adapterViewPager.getItem(viewPager, 0);
        if (currentFragment != null && currentFragment instanceof NearYouContainer) {
            return (NearYouContainer) currentFragment;
        }
        return null;
    }

    /**
     * Page 3 is the scanner container in setupViewPager's order; returns null if that page is a
     * different type.
     */
    @Override
    protected ScannerContainer getScannerContainer() {
        Fragment currentFragment = adapterViewPager.getItem(viewPager, 3); // Scanner fragment index.
        if (currentFragment != null && currentFragment instanceof ScannerContainer) {
            return (ScannerContainer) currentFragment;
        }
        return null;
    }

    private Offers getOffersContainer() {
        Fragment currentFragment = adapterViewPager.getItem(viewPager, 3); // Scanner fragment index.
        if (currentFragment != null && currentFragment instanceof Offers) {
            return (Offers) currentFragment;
        }
        return null;
    }

    /**
     * Reaches the map fragment through the container on page 0. Returns null when page 0 is not a
     * NearYouContainer.
     */
    private NearYouFragment getNearYouFragment() {
        Fragment currentFragment = adapterViewPager.getItem(viewPager, 0);
        if (currentFragment != null && currentFragment instanceof NearYouContainer) {
            return ((NearYouContainer) currentFragment).getNearYouFragment();
        }
        return null;
    }

    public void showPoiOnMap(long pointOfInterestId) {
        // Nothing happens if the map fragment cannot be reached, and the pager does not change.
        NearYouFragment nearYouFragment = getNearYouFragment();
        if (nearYouFragment != null) {
            // Tab 0 is note animated. The good case for us is to have all transitions to
            // tab hidden and only one to the map visible
            viewPager.setCurrentItem(0, false);
            nearYouFragment.loadPointOfInterest(pointOfInterestId);
        }
    }

    @Override
    public void onCustomEvent(String notificationActivityCode, String payload) {
    }

    /**
     * Matches the URL by substring in a fixed order, so the first key found wins: a URL containing
     * both show_places and single_poi opens places. single_poi, single_reward and single_offer
     * read the id query parameter as a long; a missing or non-numeric id throws, and the catch
     * shows the generic error toast. Anything unmatched is opened with ACTION_VIEW.
     */
    private void openCustomAction(String actionUrl) {
        try {
            Uri action = Uri.parse(actionUrl);

            // For notification-bar calls made while onCreate runs, tab keys only record
            // mDesiredTab, and onResume switches to it. Other callers switch right away.
            mShouldSwitchToAnotherTab = mIsNotifBar;
            if (actionUrl.contains("show_information_activity")) {
                ActivityPresenter.startOfflineUsefulInfoActivity(this);
            } else if (actionUrl.contains("show_places")) {
                ActivityPresenter.startPlacesActivity(this);
            } else if (actionUrl.contains("show_active_rewards")) {
                ActivityPresenter.startActiveRewardsActivity(this);
            } else if (actionUrl.contains("show_points_history")) {
                ActivityPresenter.startHistoryRewardsActivity(this);
            } else if (actionUrl.contains("single_poi")) {
                ActivityPresenter.startMapActivity(this, Long.valueOf(action.getQueryParameter("id")));
            } else if (actionUrl.contains("single_reward")) {
                showReward(Long.valueOf(action.getQueryParameter("id")));
            } else if (actionUrl.contains("single_offer")) {
                showOffer(Long.valueOf(action.getQueryParameter("id")));
            } else if (actionUrl.contains("show_map_tab")) {
                if (mIsNotifBar) {
                    mDesiredTab = 0;
                } else {
                    showNearMe();
                }
            } else if (actionUrl.contains("show_profile_tab")) {
                if (mIsNotifBar) {
                    mDesiredTab = 1;
                } else {
                    showMembership();
                }
            }  else if (actionUrl.contains("show_offers_tab")) {
                if (mIsNotifBar) {
                    mDesiredTab = 2;
                } else {
                    showOffers();
                }
            } else if (actionUrl.contains("show_scanner_tab")) {
                if (mIsNotifBar) {
                    mDesiredTab = 3;
                } else {
                    showScanner();
                }
            } else {
                // If no app can view the URI, startActivity throws and the catch below shows the
                // error toast.
                startActivity(new Intent(Intent.ACTION_VIEW, action));
            }
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.err_msg_500), Toast.LENGTH_LONG).show();
        }
        // Reset after every call, including failures, so only the call made from generateCampaign
        // during onCreate counts as a notification-bar call.
        mIsNotifBar = false;
    }

    private void showOffer(long offerId) {
        // The offer is fetched first; the detail fragment gets it as a parcelable under the key
        // Offer. On failure, the server's message is shown in a toast.
        iclarityApi.getOffer(offerId, new IClarityApiListener<Offer>() {
            @Override
            public void success(Offer offer) {
                final OffersSeeMoreFragment fragment = new OffersSeeMoreFragment();

                Bundle b = new Bundle();
                b.putParcelable("Offer", offer);
                fragment.setArguments(b);

                // The detail fragment is added over the pager in R.id.cont, not pushed onto the
                // back stack. Allows state loss because the network callback may arrive after the
                // activity's state was saved.
                getSupportFragmentManager().beginTransaction().add(R.id.cont, fragment).commitAllowingStateLoss();
            }

            @Override
            public void failure(String code, String message) {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showReward(long rewardId) {
        // Works like showOffer: the reward is fetched, then its detail fragment is added over the
        // pager, and on failure the server's message is shown in a toast.
        iclarityApi.getReward(rewardId, new IClarityApiListener<Reward>() {
            @Override
            public void success(net.lantavel.iClarityApi.Reward reward) {
                RewardSeeMoreFragment rewardSeeMoreFragment = RewardSeeMoreFragment.newInstance(reward);
                getSupportFragmentManager().beginTransaction().add(R.id.cont,
                        rewardSeeMoreFragment).commitAllowingStateLoss();
            }

            @Override
            public void failure(String code, String message) {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
