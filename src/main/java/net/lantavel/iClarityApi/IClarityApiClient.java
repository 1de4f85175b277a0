/*
 * Wraps the iClarity Android SDK for the app. A single shared client turns each app request into
 * at most one SDK call and reports the outcome to an IClarityApiListener: success with an app-side
 * model, or failure with the SDK error's code and message. getInstanceForApplication must run
 * before any request. On first use it copies the app id, base URL, locale and saved access token
 * into IClarityAppSettings, then starts the SDK. Each callback converts the SDK model into the
 * app's own type, and list responses become a PagedResult that holds the server's total count
 * beside the mapped page. Sign-in and local token exchange write the new access token into both
 * the SDK settings and the SessionProvider, and every listener passed in is optional.
 */
package net.lantavel.iClarityApi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.sdk.iclarity.co.uk.sdk.IClarity;
import android.sdk.iclarity.co.uk.sdk.IClarityAppSettings;
import android.sdk.iclarity.co.uk.sdk.api.ApiManager;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;
import android.sdk.iclarity.co.uk.sdk.api.models.AwardType;
import android.sdk.iclarity.co.uk.sdk.api.models.CampaignResponseBody;
import android.sdk.iclarity.co.uk.sdk.api.models.ChangePassword;
import android.sdk.iclarity.co.uk.sdk.api.models.CompletePayment;
import android.sdk.iclarity.co.uk.sdk.api.models.CompletePaymentBody;
import android.sdk.iclarity.co.uk.sdk.api.models.Customer;
import android.sdk.iclarity.co.uk.sdk.api.models.CustomerBody;
import android.sdk.iclarity.co.uk.sdk.api.models.Error;
import android.sdk.iclarity.co.uk.sdk.api.models.ExternalAuthProviderType;
import android.sdk.iclarity.co.uk.sdk.api.models.ForgotPasswordBody;
import android.sdk.iclarity.co.uk.sdk.api.models.GenericAction;
import android.sdk.iclarity.co.uk.sdk.api.models.GenericEventBody;
import android.sdk.iclarity.co.uk.sdk.api.models.GenericEventItem;
import android.sdk.iclarity.co.uk.sdk.api.models.GeoFilter;
import android.sdk.iclarity.co.uk.sdk.api.models.InitiatePayment;
import android.sdk.iclarity.co.uk.sdk.api.models.InitiatePaymentBody;
import android.sdk.iclarity.co.uk.sdk.api.models.LocationBody;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMember;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberOfferSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberPoint;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberPointList;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberPrizeDrawEntry;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberPrizeDrawEntryList;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberPrizeDrawEntrySearch;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberReward;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberRewardList;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberRewardsSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyPointsSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.OfferList;
import android.sdk.iclarity.co.uk.sdk.api.models.OfferSortKey;
import android.sdk.iclarity.co.uk.sdk.api.models.OrderList;
import android.sdk.iclarity.co.uk.sdk.api.models.OrderSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestClusterList;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestClustersSearchCriteria;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestCount;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestCountSearchCriteria;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestList;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestSearchCriteria;
import android.sdk.iclarity.co.uk.sdk.api.models.RewardSearchCriteria;
import android.sdk.iclarity.co.uk.sdk.api.models.SortDirection;
import android.sdk.iclarity.co.uk.sdk.api.models.Store;
import android.sdk.iclarity.co.uk.sdk.api.models.StoreList;
import android.sdk.iclarity.co.uk.sdk.api.models.StorePopularSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.StoreSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.StoreSearchCriteria;
import android.sdk.iclarity.co.uk.sdk.api.models.StoreSortKey;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lantavel.R;
import net.lantavel.utils.SessionProvider;

import okhttp3.ResponseBody;

/**
 * Both the shared instance field and initIClarityAPI are protected, and so is the constructor, so
 * a subclass can reach the instance and change how the SDK is started.
 */
public class IClarityApiClient {

    /**
     * Shared client. createInstance replaces it outright, so calling createInstance again drops
     * the old instance along with its context and session.
     */
    protected static IClarityApiClient instance;
    private static String TAG = "IClarityApiClient";

    /**
     * Taken once when the client object is built. initIClarityApiClient fills it, and the sign-in
     * and token-exchange callbacks update its user token.
     */
    private IClarityAppSettings iClaritySettings = IClarityAppSettings.getInstance();

    private ArrayList<IClarityApiListener<Void>> refreshTokenListeners;
    private boolean isRefreshingAccessToken = false;
    /**
     * Application context stored on first setup. getInstanceForApplication treats null here as not
     * yet initialized, so this field is what triggers the one-time setup.
     */
    private Context context;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    Handler uiHandler;
    /**
     * Persists credentials, and supplies the locale, the saved access token and the legacy GCM
     * token that this client reads.
     */
    private SessionProvider session;

    /**
     * Builds a fresh client even when one already exists. The new client stays uninitialized until
     * getInstanceForApplication sees its null context.
     */
    public static void createInstance() {
        instance = new IClarityApiClient();
    }

    /**
     * Creates the shared client lazily, and runs the setup only while that client's context is
     * still null. Later calls return the same ready instance whatever Context they pass. Example:
     * the first call with context A initializes from A's resources, and a second call with context
     * B returns that same instance unchanged.
     */
    public static IClarityApiClient getInstanceForApplication(Context application) {

        // A null instance is created here, so the context check below always has an object to
        // inspect.
        if ((instance == null))
            createInstance();

        // A new SessionProvider is built from the given context only on this first setup, and the
        // client keeps it for its lifetime.
        if ((instance.context == null))
            instance.initIClarityApiClient(application,  new SessionProvider(application));

        return instance;
    }

    /**
     * Protected, so callers outside the package or a subclass go through getInstanceForApplication
     * rather than building their own client.
     */
    protected IClarityApiClient() {
    }

    /**
     * Order matters here. The context and session are stored before the settings read resource
     * strings and session values, and the SDK is started last, once the settings are filled.
     */
    private void initIClarityApiClient(Context application, SessionProvider sessionProvider) {
        context = application;
        session = sessionProvider;
        uiHandler = new Handler(Looper.getMainLooper());

        // The app id and base URL come from string resources. The locale and any previously saved
        // access token come from the session, so a user who signed in on an earlier run starts
        // with the token already in place.
        iClaritySettings.setAppId(context.getString(R.string.iclarity_id));
        iClaritySettings.setBaseUrl(context.getString(R.string.iclarity_url));
        iClaritySettings.setLanguageCulture(sessionProvider.getLocale());
        iClaritySettings.setUserToken(sessionProvider.getAccessToken());

        // Starts the SDK only after every setting above has been written.
        initIClarityAPI(application);
    }

    /**
     * Builds the SDK with the app's notification icon. It then initializes the SDK with the same
     * URL and app id resources used for the settings, with null as the third argument and a
     * resource error message as the last.
     */
    protected void initIClarityAPI(Context application) {
        IClarity.Builder builder = new IClarity.Builder(application);
        builder.notificationIcon(R.drawable.notification_icon);
        builder.init(application.getString(R.string.iclarity_url), application.getString(R.string.iclarity_id), null, application.getString(R.string.err_msg_500));
    }

    /**
     * Signs in with a username and password. On success the listener gets the SDK's Auth object,
     * and on failure it gets the error code and message.
     */
    public void signIn(final String username, final String password, final IClarityApiListener<Auth> authListener) {
        Log.i(TAG, "Requesting sign in");

        IClarity.signIn(username, password, new ApiManager.OnResponseListener<Auth>() {
            @Override
            public void onResponse(final Auth auth) {
                // The token goes into the SDK settings and the Auth is persisted before the
                // listener runs, so code that reacts to success already sees the signed-in state.
                IClarityApiClient.this.iClaritySettings.setUserToken(auth.getAccessToken());
                IClarityApiClient.this.session.storeApiCredentials(auth);
                Log.i(TAG, "Sign in success");
                if(authListener != null) {
                    authListener.success(auth);
                }
            }

            // A failure passes on the SDK error's code and message rather than the Error object.
            // Every method in this class that has a listener follows this pattern.
            @Override
            public void onError(final Error error) {
                Log.i(TAG, "Sign in error: " + error.toString());
                if(authListener != null) {
                    authListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Clears the SDK's session (its stored tokens and the token in iClaritySettings) and reports
     * success straight away; no network request is made, so the listener can never see a failure.
     * The credentials stored through SessionProvider are left to SessionProvider.logout, which the
     * caller runs on success.
     */
    public void signOut(final IClarityApiListener<Void> responseListener) {
        Log.i(TAG, "Requesting sign out");
        IClarity.sessionProvider.clearProvider();
        if(responseListener != null) {
            responseListener.success(null);
        }
    }

    /**
     * Creates a customer account but does not sign in. No token is stored, and success carries
     * null rather than the created Customer, so the caller must sign in separately to get a
     * session.
     */
    public void signUp(final CustomerBody customerBody, final IClarityApiListener<SignUpResponse> responseListener) {
        Log.i(TAG, "Requesting sign up of a new customer");
        IClarity.createNewCustomer(customerBody, new ApiManager.OnResponseListener<Customer>() {
            @Override
            public void onResponse(Customer customer) {
                Log.i(TAG, "signUp onResponse");

                if(responseListener != null) {
                    // The returned Customer is discarded, so SignUpResponse listeners always
                    // receive null on success.
                    responseListener.success(null);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, error.getMessage());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Uses the same customer-creation call as signUp with socialRegisterCustomer as the body. Like
     * signUp, it reports success with null and stores no credentials.
     */
    public void externalSignUp(final ExternalAuthProviderType providerType, final String token, CustomerBody socialRegisterCustomer, final IClarityApiListener<SignUpResponse> responseListener) {
        Log.i(TAG, "Requesting external sign up of a new customer");

        IClarity.createNewCustomer(socialRegisterCustomer, new ApiManager.OnResponseListener<Customer>() {
            @Override
            public void onResponse(Customer customer) {
                Log.i(TAG, "externalSignUp onResponse");

                if(responseListener != null) {
                    responseListener.success(null);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, error.getMessage());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Exchanges an access token from an external provider for this service's own Auth. On success
     * it updates the settings token and the persisted credentials exactly as signIn does, before
     * the listener is told.
     */
    public void obtainLocalAccessToken(ExternalAuthProviderType providerType, String accessToken, final IClarityApiListener<Auth> responseListener) {
        Log.i(TAG, "Obtain Local Access Token");

        IClarity.obtainLocalAccessToken(providerType, accessToken, new ApiManager.OnResponseListener<Auth>() {
            @Override
            public void onResponse(Auth auth) {
                Log.i(TAG, "Obtain Local Access Token success");

                // The settings are updated before the credentials are stored, the same order
                // signIn uses.
                IClarityApiClient.this.iClaritySettings.setUserToken(auth.getAccessToken());
                IClarityApiClient.this.session.storeApiCredentials(auth);

                if(responseListener != null) {
                    responseListener.success(auth);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "Obtain Local Access Token error: " + error.getMessage());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Asks the service to start a password reset for the given address. The request body wraps
     * only the email, and success passes on the SDK's Void value, which can only be null.
     */
    public void requestPasswordReset(final String emailAddress, final IClarityApiListener<Void> responseListener) {
        Log.i(TAG, "Requesting password reset");

        IClarity.forgotPassword(new ForgotPasswordBody(emailAddress), new ApiManager.OnResponseListener<Void>() {
            @Override
            public void onResponse(Void v) {
                Log.i(TAG, "Requesting password reset success");
                if(responseListener != null) {
                    responseListener.success(v);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "Requesting password reset failure: " + error.getMessage());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Sends the old and new passwords in a ChangePassword body. The listener gets Void on success
     * or the error code and message on failure.
     */
    public void changePassword(final String oldPassword, final String newPassword, String confirmPassword, final IClarityApiListener<Void> responseListener) {
        Log.i(TAG, "Requesting password change");
        IClarity.changePassword(new ChangePassword(oldPassword, newPassword), new ApiManager.OnResponseListener<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                Log.i("SuccessChangePassword", "Success");
                if(responseListener != null) {
                    responseListener.success(aVoid);
                }
            }

            @Override
            public void onError(Error error) {
                Log.i("ErrorChangePassword", error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the signed-in loyalty member and wraps the result in the app's Account model for the
     * listener.
     */
    public void getAccountDetails(final IClarityApiListener<Account> responseListener) {
        Log.i(TAG, "Requesting account details");
        IClarity.fetchLoyaltyMember(new ApiManager.OnResponseListener<LoyaltyMember>() {
            @Override
            public void onResponse(final LoyaltyMember loyaltyMember) {
                Log.i(TAG, "fetchCustomer success");
                if(responseListener != null) {
                    responseListener.success(new Account(loyaltyMember));
                }
            }

            @Override
            public void onError(Error error) {
                Log.i("ErrorCustomer", error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Updates the profile with a CustomerBody built from selected fields of customer. Those fields
     * are first and last name, gender, date of birth, mobile number, town, country, marketing
     * opt-ins as strings, and tags. customer must be non-null, because its getters run before the
     * request is sent.
     */
    public void updateAccountDetails(final Customer customer, final IClarityApiListener<Void> responseListener) {
        Log.i(TAG, "Updating account details");

        // Every other field of the body is null, and the sixth argument is true; the same shape is
        // used by reportCulture. The slot that reportCulture fills with the locale is null here.
        ApiManager.updateCustomer(new CustomerBody(null, null, null, null, null, true, null, null, null, null, customer.getFirstName(),
                null, customer.getLastName(), customer.getGender(), customer.getDateOfBirth(), null,
                customer.getMobileTelephone(), null, null, customer.getTown(), null, null,
                customer.getCountry(), null, customer.getMarketingChannelsOptInAsStrings(), customer.getTags()), new ApiManager.OnResponseListener<Customer>() {
            @Override
            public void onResponse(Customer customerRemote) {
                // The updated customer returned by the server is discarded, and the listener gets
                // null.
                Log.i("SuccessUpdateCustomer", "Success");
                if(responseListener != null) {
                    responseListener.success(null);
                }
            }

            @Override
            public void onError(Error error) {
                Log.i("ErrorUpdateCustomer", error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Loads one page of the member's rewards. rewardSearchCriteria must be non-null, because its
     * store reference and retailer id are read to build the search. rewardListCriteriaShowUsed is
     * passed straight into that search.
     */
    public void getLoyaltyMemberRewards(final RewardSearchCriteria rewardSearchCriteria,
                                        final boolean rewardListCriteriaShowUsed,
                                        final int pageNumber, final int pageSize,
                                        final IClarityApiListener<PagedResult<Reward>> responseListener) {
        Log.i(TAG, String.format("Requesting loyalty member rewards: PageNumber=%s, PageSize=%s", pageNumber, pageSize));

        IClarity.fetchRewards(new LoyaltyMemberRewardsSearch(
                null, null, pageNumber, pageSize, rewardSearchCriteria.getStoreReference(),
                rewardSearchCriteria.getRetailerId(), rewardListCriteriaShowUsed, null),
                new ApiManager.OnResponseListener<LoyaltyMemberRewardList>() {

            @Override
            public void onResponse(LoyaltyMemberRewardList loyaltyMemberRewards) {

                // Mapping happens only when a listener is present. The total count comes from the
                // server, while data holds only this page. Example: with 45 rewards in all and a
                // page size of 20, a full page gives 20 Reward items and a totalCount of 45.
                if(responseListener != null) {
                    PagedResult<Reward> result = new PagedResult<>();

                    Log.i(TAG, "Map LoyaltyMemberRewardList into PagedResult, count: " + loyaltyMemberRewards.getData().size());
                    result.setTotalCount(loyaltyMemberRewards.getTotalCount());

                    // Each SDK reward becomes one app Reward in server order, so the position of
                    // an item in the page is kept.
                    for (LoyaltyMemberReward loyaltyMemberReward : loyaltyMemberRewards.getData()) {
                        result.getData().add(new Reward(loyaltyMemberReward));
                    }
                    responseListener.success(result);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, error.getMessage());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Redeems a reward by its id. Success reports null whatever the SDK returns.
     */
    public void redeemLoyaltyMemberReward(final long rewardId, final IClarityApiListener<Void> responseListener) {
        Log.i(TAG, "Redeeming loyalty member reward: RewardID=" + rewardId);

        IClarity.redeemReward(rewardId, new ApiManager.OnResponseListener<Void>() {
            @Override
            public void onResponse(Void v) {
                if(responseListener != null) {
                    responseListener.success(null);
                }
            }

            @Override
            public void onError(Error error) {
                Log.i("ErrorLMRewardByID", error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }

        });
    }

    /**
     * Loads one page of offers and sends offerSearchCriteria as the request. The criteria object
     * must be non-null, and this method changes it in place.
     */
    public void getLoyaltyMemberOffers(final LoyaltyMemberOfferSearch offerSearchCriteria, final OfferSortKey offerSortKey, final byte offerTypes,
                                       final SortDirection sortDirection, final int pageNumber, final int pageSize,
                                       final IClarityApiListener<PagedResult<Offer>> responseListener) {
        Log.i(TAG, String.format("Requesting loyalty member offers: PageNumber=%s, PageSize=%s", pageNumber, pageSize));

        // The page arguments overwrite any paging the caller set in the criteria. The change stays
        // on that object, so reusing it later keeps this page number and size.
        offerSearchCriteria.setPageNumber(pageNumber);
        offerSearchCriteria.setPageSize(pageSize);

        IClarity.fetchLoyaltyMemberOffers(offerSearchCriteria,
                new ApiManager.OnResponseListener<OfferList>() {

            @Override
            public void onResponse(OfferList offerList) {

                if(responseListener != null) {
                    PagedResult<Offer> result = new PagedResult<>();

                    Log.i(TAG, "Map LoyaltyMemberRewardList into PagedResult, count: " + offerList.getData().size());
                    result.setTotalCount(offerList.getTotalCount());

                    // The SDK's Offer is written out in full because the app-side Offer, from this
                    // package, has the same simple name.
                    for (android.sdk.iclarity.co.uk.sdk.api.models.Offer loyaltyMemberOffer : offerList.getData()) {
                        result.getData().add(new Offer(loyaltyMemberOffer));
                    }
                    responseListener.success(result);
                }
            }

            @Override
            public void onError(Error error) {
                Log.i("ErrorFetchLMOffers", "Success");
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Redeems an offer as the given award type and hands back the reward that results, if there is
     * one.
     */
    public void redeemLoyaltyMemberOffer(final long offerId, AwardType awardType, final IClarityApiListener<Reward> responseListener){
        Log.i(TAG, "Redeeming loyalty member offer: OfferID=" + offerId);

        IClarity.redeemOffer(offerId, awardType, new ApiManager.OnResponseListener<LoyaltyMemberReward>() {
            @Override
            public void onResponse(LoyaltyMemberReward loyaltyMemberReward) {
                if(responseListener != null) {
                    // A null reward from the SDK still counts as success and reaches the listener
                    // as null, so callers must not assume a Reward is present.
                    responseListener.success(loyaltyMemberReward != null ? new Reward(loyaltyMemberReward) : null);
                }
            }

            @Override
            public void onError(Error error) {
                Log.i("ErrorLMRewardByID", error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Loads a page of points history. The two dates and the paging values go into the search, and
     * the other three fields are null.
     */
    public void getLoyaltyMemberPoints(final Date fromDate, final Date toDate, final int pageNumber, final int pageSize,
                                       final IClarityApiListener<PagedResult<PointHistoryItem>> responseListener) {

        Log.i(TAG, String.format("Requesting loyalty member points history: PageNumber=%s, PageSize=%s", pageNumber, pageSize));

        IClarity.fetchPoints(new LoyaltyPointsSearch(null, pageNumber, pageSize, fromDate, toDate, null, null),
                new ApiManager.OnResponseListener<LoyaltyMemberPointList>() {

            @Override
            public void onResponse(LoyaltyMemberPointList loyaltyMemberPointList) {

                Log.i(TAG, "getLoyaltyMemberPoints Success");
                if(responseListener != null) {

                    PagedResult<PointHistoryItem> result = new PagedResult<>();

                    Log.i(TAG, "Map LoyaltyMemberPointList into PagedResult, count: " + loyaltyMemberPointList.getData().size());
                    result.setTotalCount(loyaltyMemberPointList.getTotalCount());

                    // One PointHistoryItem is built per SDK point entry, in the order the server
                    // returned them.
                    for (LoyaltyMemberPoint loyaltyMemberPoint : loyaltyMemberPointList.getData()) {
                        result.getData().add(new PointHistoryItem(loyaltyMemberPoint));
                    }
                    responseListener.success(result);
                }
            }

            @Override
            public void onError(Error error) {
                Log.i("ErrorLMP", "Error Loyalty Member Point");
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Passes the caller's criteria straight to the SDK. The criteria must be non-null, because its
     * paging values are read for the log line before the request.
     */
    public void getPointsOfInterest(final PointOfInterestSearchCriteria searchCriteria,
                                    final IClarityApiListener<PagedResult<PointOfInterest>> responseListener) {

        Log.i(TAG, String.format("Requesting points of interest: PageNumber=%s, PageSize=%s", searchCriteria.getPageNumber(), searchCriteria.getPageSize()));

        IClarity.getPointsOfInterest(searchCriteria, new ApiManager.OnResponseListener<PointOfInterestList>() {
            @Override
            public void onResponse(PointOfInterestList poiList) {
                Log.i(TAG, "getPointsOfInterest success");

                if (responseListener != null) {

                    PagedResult<PointOfInterest> result = new PagedResult<>();

                    Log.i(TAG, "Map PointOfInterestList into PagedResult, count: " + poiList.getData().size());
                    result.setTotalCount(poiList.getTotalCount());

                    // The SDK's PointOfInterest is written out in full because the app-side
                    // PointOfInterest has the same simple name.
                    for (android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterest poi : poiList.getData()) {
                        result.getData().add(new PointOfInterest(poi));
                    }
                    responseListener.success(result);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, error.getMessage());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Requests server-side clusters of points of interest for the given labels, text query,
     * precision and area. The result comes back wrapped in PoiClusteredResult.
     */
    public void getClusteredPointsOfInterest(final GeoFilter geoFilter, final Integer[] labelIds, final String searchQuery,
                                             final Integer precision, final IClarityApiListener<PoiClusteredResult> responseListener) {
        PointOfInterestClustersSearchCriteria searchCriteria;
        // An empty query becomes null, so empty and null queries are sent the same way. A null
        // geoFilter sends neither a bounding box nor a geo shape id. Example: "" gives null and
        // "cafe" stays "cafe". A query of only spaces is kept as it is, because only an exactly
        // empty string is checked.
        searchCriteria = new PointOfInterestClustersSearchCriteria(labelIds,
                searchQuery != null && !searchQuery.equals("") ? searchQuery : null, precision,
                geoFilter != null ? geoFilter.getBoundingBox() : null, geoFilter != null ? geoFilter.getGeoShapeId() : null);

        IClarity.getPointsOfInterestClusters(searchCriteria, new ApiManager.OnResponseListener<PointOfInterestClusterList>() {
            @Override
            public void onResponse(PointOfInterestClusterList poiClusterList) {
                Log.i("POIClusterList:", "Success");
                if(responseListener != null) {
                    // The whole cluster list is wrapped in PoiClusteredResult without any mapping
                    // here.
                    responseListener.success(new PoiClusteredResult(poiClusterList));
                }
            }

            @Override
            public void onError(Error error) {
                Log.i("ErrorPOIClusters", error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Counts points of interest for the same filters as the cluster request, without precision,
     * and wraps the SDK count in the app's Count.
     */
    public void getPointsOfInterestCount(final GeoFilter geoFilter, final Integer[] labelIds, final String searchQuery,
                                         final IClarityApiListener<Count> countListener) {

        // The query and geo filter are normalized exactly as in getClusteredPointsOfInterest, so a
        // count and its clusters describe the same search.
        PointOfInterestCountSearchCriteria searchCriteria = new PointOfInterestCountSearchCriteria(labelIds,
                searchQuery != null && !searchQuery.equals("") ? searchQuery : null, geoFilter != null ? geoFilter.getBoundingBox() : null, geoFilter != null ? geoFilter.getGeoShapeId() : null);

        IClarity.getPointsOfInterestCount(searchCriteria, new ApiManager.OnResponseListener<PointOfInterestCount>() {
            @Override
            public void onResponse(PointOfInterestCount poiCount) {
                Log.i(TAG, "getPointsOfInterestCount success");
                if(countListener != null) {
                    countListener.success(new Count(poiCount));
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, error.toString());
                if(countListener != null) {
                    countListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Fetches one point of interest by id. The request carries only the id, with null for both
     * optional arguments.
     */
    public void getPointOfInterest(final long id, final boolean getLinks,
                                   final IClarityApiListener<PointOfInterest> responseListener) {
        Log.i(TAG, String.format("Requesting point of interest: Id=%d", id));

        IClarity.getPointsOfInterestById(id, null, null, new ApiManager.OnResponseListener<android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterest>() {
            @Override
            public void onResponse(android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterest poi) {
                Log.i(TAG, "getPointOfInterest success");

                if (responseListener != null) {
                    responseListener.success(new PointOfInterest(poi));
                }
            }

            @Override
            public void onError(Error error) {
                Log.i(TAG, error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Runs the same search and mapping as getPointsOfInterest. Unlike that method, it reads
     * nothing from the criteria before the call.
     */
    public void getAllPlaces(final PointOfInterestSearchCriteria searchCriteria, final IClarityApiListener<PagedResult<PointOfInterest>> responseListener) {
        Log.i(TAG, "getAllPlaces");

        IClarity.getPointsOfInterest(searchCriteria, new ApiManager.OnResponseListener<PointOfInterestList>() {
            @Override
            public void onResponse(PointOfInterestList poiList) {
                Log.i(TAG, "getAllPlaces success");
                if (responseListener != null) {

                    PagedResult<PointOfInterest> result = new PagedResult<>();

                    Log.i(TAG, "Map PointOfInterestList into PagedResult, count: " + poiList.getData().size());
                    result.setTotalCount(poiList.getTotalCount());

                    for (android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterest poi : poiList.getData()){
                        result.getData().add(new PointOfInterest(poi));
                    }
                    responseListener.success(result);
                }
            }

            @Override
            public void onError(Error error) {
                Log.i(TAG, error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Fetches a page of popular stores near geoLocation. additionalFields and the paging values
     * are passed through, and two search fields are null.
     */
    public void getMostActivePlaces(final int pageNumber, final int pageSize, final Location geoLocation, final String additionalFields, final IClarityApiListener<PagedResult<PlaceStore>> responseListener) {
        Log.i(TAG, "getMostActivePlaces");

        IClarity.getPopularStores(new StorePopularSearch(geoLocation, null, null, additionalFields, pageNumber, pageSize), new ApiManager.OnResponseListener<StoreList>() {
            @Override
            public void onResponse(StoreList storeList) {
                if (responseListener != null) {

                    PagedResult<PlaceStore> result = new PagedResult<>();

                    Log.i(TAG, "Map StoreList into PagedResult, count: " + storeList.getData().size());
                    result.setTotalCount(storeList.getTotalCount());

                    // Each SDK Store is wrapped in a PlaceStore, the app type used by every store
                    // listing in this class.
                    for (Store store : storeList.getData()) {
                        result.getData().add(new PlaceStore(store));
                    }
                    responseListener.success(result);
                }
            }

            @Override
            public void onError(Error error) {
                Log.i(TAG, error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Fetches a page of the stores linked to the signed-in member. The first argument is null, and
     * the others come from the caller.
     */
    public void getMyPlaces(final int pageNumber, final int pageSize, final String additionalFields, final IClarityApiListener<PagedResult<PlaceStore>> responseListener) {
        Log.i(TAG, "getMyPlaces");

        IClarity.getLoyaltyMemberStores(null, additionalFields, pageNumber, pageSize, new ApiManager.OnResponseListener<StoreList>() {
            @Override
            public void onResponse(StoreList storeList) {
                Log.i(TAG, "getLoyaltyMemberStores success");
                if(responseListener != null) {

                    PagedResult<PlaceStore> result = new PagedResult<>();

                    Log.i(TAG, "Map StoreList into PagedResult, count: " + storeList.getData().size());
                    result.setTotalCount(storeList.getTotalCount());

                    for (Store store : storeList.getData()) {
                        result.getData().add(new PlaceStore(store));
                    }
                    responseListener.success(result);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Looks up a single store by its reference, with both optional arguments null, and wraps the
     * result in a PlaceStore.
     */
    public void getStore(final String storeReference, final IClarityApiListener<PlaceStore> responseListener) {

        IClarity.getStoreReference(storeReference, null, null, new ApiManager.OnResponseListener<Store>() {
            @Override
            public void onResponse(Store store) {
                Log.i(TAG, "getStoreReference success");
                if(responseListener != null) {
                    responseListener.success(new PlaceStore(store));
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Registers this device's push token with the service through ApiManager directly. Success
     * reports null.
     */
    public void storeFcmRegistration(final String token, final IClarityApiListener<Void> responseListener) {
        Log.i(TAG, String.format("Sending FCM registration token: Token=%s", token));

        ApiManager.registerForPush(token, new ApiManager.OnResponseListener<Void>() {
            @Override
            public void onResponse(Void v) {
                Log.i(TAG, "storeFcmRegistration Success");
                if(responseListener != null) {
                    responseListener.success(null);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Unregisters the given push token. Success reports null.
     */
    public void removeFcmRegistration(final String token, final IClarityApiListener<Void> responseListener) {
        Log.i(TAG, "Removing FCM registration token");

        ApiManager.unregisterForPush(token, new ApiManager.OnResponseListener<Void>() {
            @Override
            public void onResponse(Void v) {
                Log.i("UnregisterForPush", "Success");
                Log.i(TAG, "Retry " + "Removing FCM registration token");

                if(responseListener != null) {
                    responseListener.success(null);
                }
            }

            @Override
            public void onError(Error error) {
                Log.i("ErrorUnregisterForPush", error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Unregisters the legacy token kept in the session. The session is created by
     * getInstanceForApplication, so that setup must already have run.
     */
    public void removeDeprecatedGcmRegistration(final IClarityApiListener<Void> responseListener) {
        Log.i(TAG, "Removing deprecated GCM registration token");

        // The token comes from SessionProvider rather than from the caller, so this call needs no
        // argument other than the listener.
        ApiManager.unregisterForPush(session.getGCMToken(), new ApiManager.OnResponseListener<Void>() {
            @Override
            public void onResponse(Void v) {
                Log.i(TAG, "unregisterForPush success");
                if(responseListener != null) {
                    responseListener.success(v);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e("unregisterForPush", error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Reports how the user responded to the campaign identified by activityCode. The response text
     * goes into the body, and two of its fields are null.
     */
    public void reportCampaignResponse(final String activityCode, final String response, final IClarityApiListener<Void> responseListener){
        Log.i(TAG, "Sending campaign response");

        // With a null activityCode nothing is sent and the listener is never called, neither
        // success nor failure. A caller waiting on the listener gets no callback at all.
        if(activityCode != null) {
            IClarity.campaignResponse(new CampaignResponseBody(activityCode, null, response, null), new ApiManager.OnResponseListener<Void>() {
                @Override
                public void onResponse(Void aVoid) {
                    if(responseListener != null) {
                        responseListener.success(aVoid);
                    }
                }

                @Override
                public void onError(Error error) {
                    Log.e(TAG, "campaignResponse:" + error.toString());
                    if(responseListener != null) {
                        responseListener.failure(error.getCode(), error.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Sends the device position and its accuracy. location must be non-null, because it is read
     * for the log line.
     */
    public void reportLocation(final Location location, final IClarityApiListener<Void> responseListener) {
        Log.i(TAG, String.format("Sending location: Latitude=%f, Longitude=%f, Accuracy=%f", location.getLatitude(), location.getLongitude(), location.getAccuracy()));

        // The float goes through its decimal text, which keeps the value as printed instead of
        // widening its binary form. 0.1f becomes 0.1 here, whereas a direct cast would give
        // 0.10000000149011612. Example: an accuracy of 12.5f becomes 12.5.
        Double accuracyMeters = Double.parseDouble(String.valueOf(location.getAccuracy()));

        // Latitude and longitude are already doubles and are sent unchanged.
        IClarity.reportLocation(new LocationBody(location.getLatitude(), location.getLongitude(), accuracyMeters), new ApiManager.OnResponseListener<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                Log.i(TAG, "reportLocation success");
                if(responseListener != null) {
                    responseListener.success(aVoid);
                }
            }

            @Override
            public void onError(Error error) {
                Log.i(TAG, "reportLocation " + error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Records a generic action as an event. action must be non-null, because its code is logged,
     * and only the action goes into the event body.
     */
    public void sendGenericAction(final GenericAction action, final String pincode, final IClarityApiListener<GenericActionResponse> responseListener) {
        Log.i(TAG, "Sending generic action: Code=" + action.getActionCode());

        IClarity.createGenericEvent(new GenericEventBody(action), new ApiManager.OnResponseListener<GenericEventItem>() {
            @Override
            public void onResponse(GenericEventItem genericEventItem) {
                Log.i(TAG, "createGenericEvent Success");
                if(responseListener != null) {
                    // From the SDK's event item, only the flag saying whether the event relates to
                    // a location is kept.
                    responseListener.success(new GenericActionResponse(genericEventItem.getIsRelatedToLocation()));
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "ErrorCreateGenEvent " + error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Resolves an advert link from a scanned code and its barcode symbology. The two trailing
     * arguments are null, and the SDK's AdvertLink is wrapped in the app type of the same name.
     */
    public void getAdvertLink(final String code, final String barcodeSymbology, final IClarityApiListener<AdvertLink> responseListener) {
        Log.i(TAG, "Requesting advert link: Code=" + code);

        IClarity.getAdvertLink(code, barcodeSymbology, null, null, new ApiManager.OnResponseListener<android.sdk.iclarity.co.uk.sdk.api.models.AdvertLink>() {
            @Override
            public void onResponse(android.sdk.iclarity.co.uk.sdk.api.models.AdvertLink advertLink) {
                Log.i(TAG, "Get advert link success");
                if(responseListener != null) {
                    responseListener.success(new AdvertLink(advertLink));
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "getAdvertLink " + error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Loads every label in a single request and presents them as a PagedResult. The request
     * carries no paging arguments.
     */
    public void getLabels(final int pageNumber, final int pageSize, final IClarityApiListener<PagedResult<Label>> responseListener) {
        Log.i(TAG, "Requesting labels");

        IClarity.getLabels(new ApiManager.OnResponseListener<List<android.sdk.iclarity.co.uk.sdk.api.models.Label>>() {
            @Override
            public void onResponse(List<android.sdk.iclarity.co.uk.sdk.api.models.Label> labels) {
                Log.i(TAG, "getLabels success");
                if(responseListener != null) {

                    PagedResult<Label> result = new PagedResult<>();

                    Log.i(TAG, "Map List<Label> into PagedResult, count: " + labels.size());
                    // The total count is the length of the list, so it always equals the number of
                    // items in this result.
                    result.setTotalCount(labels.size());

                    for (android.sdk.iclarity.co.uk.sdk.api.models.Label label : labels) {
                        result.getData().add(new Label(label));
                    }
                    responseListener.success(result);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "getLabels " + error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Makes the same request as getLabels but returns a plain list with no count.
     */
    public void getAllLabels(final IClarityApiListener<List<Label>> responseListener) {
        Log.i(TAG, "Requesting all labels");

        IClarity.getLabels(new ApiManager.OnResponseListener<List<android.sdk.iclarity.co.uk.sdk.api.models.Label>>() {
            @Override
            public void onResponse(List<android.sdk.iclarity.co.uk.sdk.api.models.Label> labels) {
                Log.i(TAG, "getLabels success");
                if(responseListener != null) {
                    List<Label> rLabels = new ArrayList<>();

                    Log.i(TAG, "Map List<Label> into List<Label>, count: " + labels.size());

                    // The app's Label has the same simple name as the SDK type, which is why the
                    // SDK type is written out in full.
                    for (android.sdk.iclarity.co.uk.sdk.api.models.Label label : labels) {
                        rLabels.add(new Label(label));
                    }

                    responseListener.success(rLabels);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "getLabels " + error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Sends the user's locale as a profile update and reports back to no one: there is no
     * listener, and both outcomes are only logged. The CustomerBody carries only the locale and
     * the same true flag that updateAccountDetails uses.
     */
    public void reportCulture(final String locale) {
        Log.i(TAG, "reportCulture " + locale);

        ApiManager.updateCustomer(new CustomerBody(null, null, null, null, null, true, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null,
                locale, null, null), new ApiManager.OnResponseListener<Customer>() {
            @Override
            public void onResponse(Customer customerRemote) {
                Log.i("SuccessUpdateCustomer", "Success");
            }

            @Override
            public void onError(Error error) {
                Log.i("ErrorUpdateCustomer", error.toString());
            }
        });
    }

    /**
     * Loads a page of prize draw entries. prizeDrawSearchCriteriaActive becomes the last search
     * field, after two nulls and the paging values.
     */
    public void getPrizeDrawRewards(final boolean prizeDrawSearchCriteriaActive, final int pageNumber, final int pageSize, final IClarityApiListener<PagedResult<PrizeDraw>> responseListener) {
        Log.i(TAG, String.format("Requesting loyalty member prize draw rewards: PageNumber=%s, PageSize=%s", pageNumber, pageSize));

        IClarity.getPrizeDrawEntries(new LoyaltyMemberPrizeDrawEntrySearch(null, null, pageNumber, pageSize, prizeDrawSearchCriteriaActive), new ApiManager.OnResponseListener<LoyaltyMemberPrizeDrawEntryList>() {
            @Override
            public void onResponse(LoyaltyMemberPrizeDrawEntryList loyaltyMemberPrizeDrawEntryList) {
                Log.i(TAG, "getPrizeDrawEntries Success");
                if (responseListener != null) {

                    PagedResult<PrizeDraw> result = new PagedResult<>();

                    Log.i(TAG, "Map StoreList into PagedResult, count: " + loyaltyMemberPrizeDrawEntryList.getData().size());
                    result.setTotalCount(loyaltyMemberPrizeDrawEntryList.getTotalCount());

                    // Each SDK entry becomes one PrizeDraw, and the server's total count is kept
                    // beside them.
                    for (LoyaltyMemberPrizeDrawEntry loyaltyMemberPrizeDrawEntry : loyaltyMemberPrizeDrawEntryList.getData()) {
                        result.getData().add(new PrizeDraw(loyaltyMemberPrizeDrawEntry));
                    }
                    responseListener.success(result);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "getPrizeDrawEntries " + error.toString());
                if (responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Fetches a CMS page by its title and delivers the body as text.
     */
    public void getContentByTitle(final String title, final IClarityApiListener<String> responseListener) {
        Log.i(TAG, "returnContentOfCmsPageByTitle: " + title);

        IClarity.returnContentOfCmsPageByTitle(title, new ApiManager.OnResponseListener<ResponseBody>() {
            @Override
            public void onResponse(ResponseBody responseBody) {
                Log.i(TAG, "returnContentOfCmsPageByTitle success");

                // content starts empty, so a body that cannot be read still produces a success
                // with an empty string rather than a failure. Callers cannot tell an unreadable
                // page from an empty one.
                String content = "";

                try {
                    // OkHttp's string() reads the whole body and closes it, so the body can be
                    // read only this once.
                    content = responseBody.string();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }

                if (responseListener != null) {
                    responseListener.success(content);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "returnContentOfCmsPageByTitle " + error.toString());
                if(responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Fetches geo shapes for the given ids with the requested fields, and maps each one into the
     * app's GeoShape in the order returned.
     */
    public void getGeoShapes(final String[] ids, final String fields, final IClarityApiListener<List<GeoShape>> responseListener) {
        Log.i(TAG, "Requesting geo shapes");

        IClarity.getGeoShapes(ids, fields, new ApiManager.OnResponseListener<List<android.sdk.iclarity.co.uk.sdk.api.models.GeoShape>>() {
            @Override
            public void onResponse(List<android.sdk.iclarity.co.uk.sdk.api.models.GeoShape> geoShapes) {
                Log.i(TAG, "getGeoShapes success");
                if (responseListener != null) {
                    List<GeoShape> rGeoShapes = new ArrayList<>();

                    Log.i(TAG, "Map List<GeoShape> into List<GeoShape>, count: " + geoShapes.size());

                    for (android.sdk.iclarity.co.uk.sdk.api.models.GeoShape geoShape : geoShapes) {
                        rGeoShapes.add(new GeoShape(geoShape));
                    }
                    responseListener.success(rGeoShapes);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "getGeoShapes " + error.toString());
                if (responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Fetches one geo shape by id. The request carries only the id, and the second argument is
     * null.
     */
    public void getGeoShape(final long id, final String fields, final IClarityApiListener<GeoShape> responseListener) {
        Log.i(TAG, "Requesting geo shape");

        IClarity.getGeoShapesById(id, null, new ApiManager.OnResponseListener<android.sdk.iclarity.co.uk.sdk.api.models.GeoShape>() {
            @Override
            public void onResponse(android.sdk.iclarity.co.uk.sdk.api.models.GeoShape geoShape) {
                Log.i(TAG, "getGeoShape success");
                if (responseListener != null) {
                    responseListener.success(new GeoShape(geoShape));
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "getGeoShape " + error.toString());
                if (responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Lists the payment methods the service offers and maps each one into the app's PaymentMethod.
     */
    public void getPaymentMethods(final IClarityApiListener<List<PaymentMethod>> responseListener) {
        Log.i(TAG, "Requesting payment methods");

        IClarity.getAvailablePaymentMethods(new ApiManager.OnResponseListener<List<android.sdk.iclarity.co.uk.sdk.api.models.PaymentMethod>>() {
            @Override
            public void onResponse(List<android.sdk.iclarity.co.uk.sdk.api.models.PaymentMethod> paymentMethods) {
                Log.i(TAG, "getAvailablePaymentMethods success");
                if (responseListener != null) {
                    List<PaymentMethod> rPaymentMethods = new ArrayList<>();

                    Log.i(TAG, "Map List<PaymentMethod> into List<PaymentMethod>, count: " + paymentMethods.size());

                    for (android.sdk.iclarity.co.uk.sdk.api.models.PaymentMethod paymentMethod : paymentMethods) {
                        rPaymentMethods.add(new PaymentMethod(paymentMethod));
                    }
                    responseListener.success(rPaymentMethods);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "getAvailablePaymentMethods " + error.toString());
                if (responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * The body is sent as is.
     */
    public void initiatePayment(final InitiatePaymentBody paymentBody, final IClarityApiListener<PaymentResponse> responseListener) {
        Log.i(TAG, "Initiating payment");

        IClarity.initiateCustomerPayment(paymentBody, new ApiManager.OnResponseListener<InitiatePayment>() {
            @Override
            public void onResponse(InitiatePayment initiatePayment) {
                Log.i(TAG, "initiateCustomerPayment success");
                if (responseListener != null) {
                    // The SDK's InitiatePayment is wrapped in the app's PaymentResponse before it
                    // reaches the listener.
                    responseListener.success(new PaymentResponse(initiatePayment));
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "initiateCustomerPayment " + error.toString());
                if (responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Completes the customer payment for orderId and reports the outcome as an OrderResponse. The
     * other two fields of the completion body are null.
     */
    public void placeOrder(final long orderId, final IClarityApiListener<OrderResponse> responseListener) {
        Log.i(TAG, "Place order");

        IClarity.completeCustomerPayment(new CompletePaymentBody(orderId, null, null), new ApiManager.OnResponseListener<CompletePayment>() {
            @Override
            public void onResponse(CompletePayment completePayment) {
                Log.i(TAG, "completeCustomerPayment success");
                if (responseListener != null) {
                    responseListener.success(new OrderResponse(completePayment));
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "completeCustomerPayment " + error.toString());
                if (responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Fetches one order by id and wraps it in the app's Order.
     */
    public void fetchOrder(final long id, final IClarityApiListener<Order> responseListener) {
        Log.i(TAG, "Fetch order");

        IClarity.getOrderById(id, new ApiManager.OnResponseListener<android.sdk.iclarity.co.uk.sdk.api.models.Order>() {
            @Override
            public void onResponse(android.sdk.iclarity.co.uk.sdk.api.models.Order order) {
                Log.i(TAG, "getOrderById success");
                if (responseListener != null) {
                    responseListener.success(new Order(order));
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "getOrderById " + error.toString());
                if (responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Searches stores. criteria, sortKey and sortDirection must all be non-null, because they are
     * read or turned into strings before the request.
     */
    public void fetchStores(final StoreSearchCriteria criteria, final StoreSortKey sortKey, final SortDirection sortDirection,
                            final Integer pageNumber, final Integer pageSize,
                            final IClarityApiListener<PagedResult<PlaceStore>> responseListener) {
        Log.i(TAG, "Fetch stores");

        // Sorting goes to the search as the enums' toString text. The boxed page values are passed
        // through unchanged, so they may be null. Two search fields are null.
        IClarity.getStores(new StoreSearch(criteria.getToDistance(), criteria.getKeyWord(), criteria.getTown(),
                criteria.getRetailerId(), null, null, sortKey.toString(), sortDirection.toString(),
                pageNumber, pageSize), new ApiManager.OnResponseListener<StoreList>() {

            @Override
            public void onResponse(StoreList storeList) {
                Log.i(TAG, "getStores Success");

                if (responseListener != null) {

                    PagedResult<PlaceStore> result = new PagedResult<>();

                    Log.i(TAG, "Map StoreList into PagedResult, count: " + storeList.getData().size());
                    result.setTotalCount(storeList.getTotalCount());

                    for (Store store : storeList.getData()) {
                        result.getData().add(new PlaceStore(store));
                    }
                    responseListener.success(result);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "getStores " + error.toString());
                if (responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Loads a page of the member's orders. The boxed page values go into OrderSearch unchanged.
     */
    public void getOrders(final Integer pageNumber, final Integer pageSize, final IClarityApiListener<PagedResult<Order>> responseListener) {
        Log.i(TAG, "Getting order");

        IClarity.getAllOrders(new OrderSearch(pageNumber, pageSize), new ApiManager.OnResponseListener<OrderList>() {
            @Override
            public void onResponse(OrderList orderList) {
                Log.i(TAG, "getStores Success");

                if (responseListener != null) {

                    PagedResult<Order> result = new PagedResult<>();

                    Log.i(TAG, "Map orderList into PagedResult, count: " + orderList.getData().size());
                    result.setTotalCount(orderList.getTotalCount());

                    // Each SDK Order becomes an app Order, and the server's total count is kept
                    // for paging.
                    for (android.sdk.iclarity.co.uk.sdk.api.models.Order order : orderList.getData()) {
                        result.getData().add(new Order(order));
                    }
                    responseListener.success(result);
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "getAllOrders " + error.toString());
                if (responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });

    }

    /**
     * Fetches one offer by id, with both optional arguments null.
     */
    public void getOffer(final long id, final IClarityApiListener<Offer> responseListener) {
        Log.i(TAG, "Getting offer");

        IClarity.fetchOffer(id, null, null, new ApiManager.OnResponseListener<android.sdk.iclarity.co.uk.sdk.api.models.Offer>() {
            @Override
            public void onResponse(android.sdk.iclarity.co.uk.sdk.api.models.Offer offer) {
                Log.i(TAG, "fetchOffer success");
                if (responseListener != null) {
                    responseListener.success(new Offer(offer));
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "fetchOffer " + error.toString());
                if (responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Fetches one reward by id. Unlike redeemLoyaltyMemberOffer there is no null check, so the
     * SDK's result goes straight into the Reward constructor.
     */
    public void getReward(final long id, final IClarityApiListener<Reward> responseListener) {
        Log.i(TAG, "Getting reward");

        IClarity.getRewardById(id, new ApiManager.OnResponseListener<LoyaltyMemberReward>() {
            @Override
            public void onResponse(LoyaltyMemberReward loyaltyMemberReward) {
                Log.i(TAG, "getRewardById success");
                if (responseListener != null) {
                    responseListener.success(new Reward(loyaltyMemberReward));
                }
            }

            @Override
            public void onError(Error error) {
                Log.e(TAG, "getRewardById error: " + error.getMessage());
                if (responseListener != null) {
                    responseListener.failure(error.getCode(), error.getMessage());
                }
            }
        });
    }
}
