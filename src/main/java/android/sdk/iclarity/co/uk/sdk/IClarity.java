/*
 * Gives apps one static entry point to the SDK. Builder.init fills three shared static fields and
 * the process-wide IClarityAppSettings. Every other method passes its arguments unchanged to an
 * ApiManager method of the same purpose, returns nothing and leaves the outcome to the listener.
 * init has to run before the first API call, because ApiFactory builds its client once, from the
 * base URL init sets, and reads the session and configuration from here whenever it renews an
 * expired token. Calling init again replaces the three fields but keeps any token or language
 * already held in memory.
 */
package android.sdk.iclarity.co.uk.sdk;

import android.content.Context;
import android.location.Location;
import android.sdk.iclarity.co.uk.sdk.api.ApiManager;
import android.sdk.iclarity.co.uk.sdk.api.ApiManager.OnResponseListener;
import android.sdk.iclarity.co.uk.sdk.api.models.AdvertLink;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;
import android.sdk.iclarity.co.uk.sdk.api.models.AwardType;
import android.sdk.iclarity.co.uk.sdk.api.models.CampaignResponseBody;
import android.sdk.iclarity.co.uk.sdk.api.models.ChangePassword;
import android.sdk.iclarity.co.uk.sdk.api.models.CompletePayment;
import android.sdk.iclarity.co.uk.sdk.api.models.CompletePaymentBody;
import android.sdk.iclarity.co.uk.sdk.api.models.Customer;
import android.sdk.iclarity.co.uk.sdk.api.models.CustomerBody;
import android.sdk.iclarity.co.uk.sdk.api.models.ExternalAuthProviderType;
import android.sdk.iclarity.co.uk.sdk.api.models.ForgotPasswordBody;
import android.sdk.iclarity.co.uk.sdk.api.models.GenericEventBody;
import android.sdk.iclarity.co.uk.sdk.api.models.GenericEventItem;
import android.sdk.iclarity.co.uk.sdk.api.models.GeoShape;
import android.sdk.iclarity.co.uk.sdk.api.models.InitiatePayment;
import android.sdk.iclarity.co.uk.sdk.api.models.InitiatePaymentBody;
import android.sdk.iclarity.co.uk.sdk.api.models.Label;
import android.sdk.iclarity.co.uk.sdk.api.models.LocationBody;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMember;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberOfferSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberPointList;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberPrizeDrawEntryList;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberPrizeDrawEntrySearch;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberReward;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberRewardList;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberRewardsSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyPointsSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.Offer;
import android.sdk.iclarity.co.uk.sdk.api.models.OfferList;
import android.sdk.iclarity.co.uk.sdk.api.models.Order;
import android.sdk.iclarity.co.uk.sdk.api.models.OrderList;
import android.sdk.iclarity.co.uk.sdk.api.models.OrderSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.PaymentMethod;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterest;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestClusterList;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestClustersSearchCriteria;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestCount;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestCountSearchCriteria;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestList;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestSearchCriteria;
import android.sdk.iclarity.co.uk.sdk.api.models.Store;
import android.sdk.iclarity.co.uk.sdk.api.models.StoreList;
import android.sdk.iclarity.co.uk.sdk.api.models.StorePopularSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.StoreSearch;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * The SDK's entry point: set it up once through Builder, then call the API through the static
 * methods, which hand each request to ApiManager.
 */
public class IClarity {

    /**
     * Null until Builder.init runs; ApiFactory.refreshAccessToken reads the client id from it each
     * time it asks the server for a new token, so a 401 arriving before init has no configuration
     * to read.
     */
    public static Configuration configuration;
    /**
     * The persisted session, null before init: ApiFactory.refreshAccessToken reads its refresh
     * token, stores the renewed Auth in it, or clears it when the server refuses the refresh.
     */
    public static AuthSession sessionProvider;
    /**
     * Icon and colour for campaign notifications, built from the Builder's icon and init's colour
     * argument; null before init.
     */
    public static NotificationConfig notificationConfig;

    /**
     * Collects optional settings and then applies them in init; a value set on the Builder after
     * init is not picked up, because init copies it into new objects at the moment it runs.
     */
    public static class Builder {

        /**
         * Used only by init, to open the private SharedPreferences file that AuthSession keeps the
         * tokens and language in.
         */
        private final Context mContext;
        /**
         * Stays 0 unless notificationIcon is called before init, since init copies whatever value
         * is here into NotificationConfig.
         */
        private int mNotificationIcon;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Returns this so the call chains into init, as in new
         * Builder(context).notificationIcon(icon).init(url, id, null, message).
         */
        public Builder notificationIcon(int drawableResId) {
            mNotificationIcon = drawableResId;
            return this;
        }

        /**
         * Points the SDK at baseUrl, identifies the app by clientId and restores the stored session.
         * A null notificationColor leaves campaign notifications in the system's colour.
         */
        public void init(String baseUrl, String clientId, Integer notificationColor, String genericErrorMessage) {
            // Each init replaces these three objects; the new AuthSession opens the same
            // preferences file, so tokens stored earlier carry over.
            configuration = new Configuration(clientId, genericErrorMessage);
            notificationConfig = new NotificationConfig(mNotificationIcon, notificationColor);
            sessionProvider = new AuthSession(mContext);

            IClarityAppSettings settings = IClarityAppSettings.getInstance();
            // Takes effect only while the API service has not been built: ApiFactory.getApiService
            // reads the base URL on its first call and reuses that Retrofit afterwards, so a later
            // init with another URL changes nothing.
            settings.setBaseUrl(baseUrl);
            // A token already in memory wins over the stored one, so a repeat init does not put
            // back a token that has since been refreshed; in a fresh process memory is empty and
            // the stored access token is restored, or null when signed out.
            if (settings.getUserToken() == null)
                settings.setUserToken(sessionProvider.getAccessToken());
            // Same rule for the language; when none was stored it stays null, and ApiFactory then
            // sends requests without an Accept-Language header.
            if (settings.getLanguageCulture() == null)
                settings.setLanguageCulture(sessionProvider.getLanguage());
        }
    }

    /**
     * This method itself does not put the returned Auth into sessionProvider; the Auth only
     * reaches the listener.
     */
    public static void signIn(String username, String password, OnResponseListener<Auth> listener) {
        ApiManager.signIn(username, password, listener);
    }

    public static void createNewCustomer(CustomerBody customer, OnResponseListener<Customer> listener) {
        ApiManager.createNewCustomer(customer, listener);
    }

    /**
     * provider and accessToken form the external sign-in being exchanged; the Auth comes back
     * through the listener, as with signIn.
     */
    public static void obtainLocalAccessToken(ExternalAuthProviderType provider, String accessToken, OnResponseListener<Auth> listener) {
        ApiManager.obtainLocalAccessToken(provider, accessToken, listener);
    }

    /**
     * A Void listener means only success or failure is reported, with no body to read;
     * changePassword, redeemReward, campaignResponse and reportLocation work the same way.
     */
    public static void forgotPassword(ForgotPasswordBody body, OnResponseListener<Void> listener) {
        ApiManager.forgotPassword(body, listener);
    }

    public static void changePassword(ChangePassword changePassword, OnResponseListener<Void> listener) {
        ApiManager.changePassword(changePassword, listener);
    }

    public static void fetchLoyaltyMember(OnResponseListener<LoyaltyMember> listener) {
        ApiManager.fetchLoyaltyMember(listener);
    }

    /**
     * Delegates to ApiManager.fetchRewardList, the only method here whose ApiManager counterpart
     * has a different name.
     */
    public static void fetchRewards(LoyaltyMemberRewardsSearch search, OnResponseListener<LoyaltyMemberRewardList> listener) {
        ApiManager.fetchRewardList(search, listener);
    }

    public static void redeemReward(Long rewardId, OnResponseListener<Void> listener) {
        ApiManager.redeemReward(rewardId, listener);
    }

    public static void fetchLoyaltyMemberOffers(LoyaltyMemberOfferSearch search, OnResponseListener<OfferList> listener) {
        ApiManager.fetchLoyaltyMemberOffers(search, listener);
    }

    /**
     * The award type travels unchanged beside the offer id; the AwardType constant names are the
     * values the API uses.
     */
    public static void redeemOffer(Long offerId, AwardType awardType, OnResponseListener<LoyaltyMemberReward> listener) {
        ApiManager.redeemOffer(offerId, awardType, listener);
    }

    public static void fetchPoints(LoyaltyPointsSearch search, OnResponseListener<LoyaltyMemberPointList> listener) {
        ApiManager.fetchPoints(search, listener);
    }

    public static void getPointsOfInterest(PointOfInterestSearchCriteria criteria, OnResponseListener<PointOfInterestList> listener) {
        ApiManager.getPointsOfInterest(criteria, listener);
    }

    public static void getPointsOfInterestClusters(PointOfInterestClustersSearchCriteria criteria, OnResponseListener<PointOfInterestClusterList> listener) {
        ApiManager.getPointsOfInterestClusters(criteria, listener);
    }

    public static void getPointsOfInterestCount(PointOfInterestCountSearchCriteria criteria, OnResponseListener<PointOfInterestCount> listener) {
        ApiManager.getPointsOfInterestCount(criteria, listener);
    }

    /**
     * location is a String here, while getStoreReference and getAdvertLink take an android
     * Location; fields is passed on exactly as given.
     */
    public static void getPointsOfInterestById(Long id, String location, String fields, OnResponseListener<PointOfInterest> listener) {
        ApiManager.getPointsOfInterestById(id, location, fields, listener);
    }

    public static void getPopularStores(StorePopularSearch search, OnResponseListener<StoreList> listener) {
        ApiManager.getPopularStores(search, listener);
    }

    /**
     * The paging values are boxed, so a null page number or size reaches ApiManager unchanged
     * instead of failing here.
     */
    public static void getLoyaltyMemberStores(String location, String fields, Integer pageNumber, Integer pageSize, OnResponseListener<StoreList> listener) {
        ApiManager.getLoyaltyMemberStores(location, fields, pageNumber, pageSize, listener);
    }

    /**
     * Takes a Location object, unlike the String location of getPointsOfInterestById and
     * fetchOffer.
     */
    public static void getStoreReference(String reference, Location location, String fields, OnResponseListener<Store> listener) {
        ApiManager.getStoreReference(reference, location, fields, listener);
    }

    public static void campaignResponse(CampaignResponseBody response, OnResponseListener<Void> listener) {
        ApiManager.campaignResponse(response, listener);
    }

    /**
     * Sends the LocationBody it is given; it does not read the location held in
     * IClarityAppSettings.
     */
    public static void reportLocation(LocationBody location, OnResponseListener<Void> listener) {
        ApiManager.reportLocation(location, listener);
    }

    public static void createGenericEvent(GenericEventBody body, OnResponseListener<GenericEventItem> listener) {
        ApiManager.createGenericEvent(body, listener);
    }

    public static void getAdvertLink(String code, String symbology, Location location, String customerReference, OnResponseListener<AdvertLink> listener) {
        ApiManager.getAdvertLink(code, symbology, location, customerReference, listener);
    }

    /**
     * The listener receives a plain List of Label rather than a list model such as OfferList;
     * getGeoShapes and getAvailablePaymentMethods do the same.
     */
    public static void getLabels(OnResponseListener<List<Label>> listener) {
        ApiManager.getLabels(listener);
    }

    public static void getPrizeDrawEntries(LoyaltyMemberPrizeDrawEntrySearch search, OnResponseListener<LoyaltyMemberPrizeDrawEntryList> listener) {
        ApiManager.getPrizeDrawEntries(search, listener);
    }

    /**
     * The listener gets the raw OkHttp ResponseBody, not a parsed model, and as with any OkHttp
     * body the receiver must close it once it has been read.
     */
    public static void returnContentOfCmsPageByTitle(String title, OnResponseListener<ResponseBody> listener) {
        ApiManager.returnContentOfCmsPageByTitle(title, listener);
    }

    /**
     * categories is an array handed on unchanged, so a null or empty array reaches ApiManager as
     * it is.
     */
    public static void getGeoShapes(String[] categories, String fields, OnResponseListener<List<GeoShape>> listener) {
        ApiManager.getGeoShapes(categories, fields, listener);
    }

    public static void getGeoShapesById(Long id, String fields, OnResponseListener<GeoShape> listener) {
        ApiManager.getGeoShapesById(id, fields, listener);
    }

    public static void getAvailablePaymentMethods(OnResponseListener<List<PaymentMethod>> listener) {
        ApiManager.getAvailablePaymentMethods(listener);
    }

    public static void initiateCustomerPayment(InitiatePaymentBody body, OnResponseListener<InitiatePayment> listener) {
        ApiManager.initiateCustomerPayment(body, listener);
    }

    public static void completeCustomerPayment(CompletePaymentBody body, OnResponseListener<CompletePayment> listener) {
        ApiManager.completeCustomerPayment(body, listener);
    }

    public static void getOrderById(Long id, OnResponseListener<Order> listener) {
        ApiManager.getOrderById(id, listener);
    }

    public static void getStores(StoreSearch search, OnResponseListener<StoreList> listener) {
        ApiManager.getStores(search, listener);
    }

    public static void getAllOrders(OrderSearch search, OnResponseListener<OrderList> listener) {
        ApiManager.getAllOrders(search, listener);
    }

    /**
     * Same id, String location and fields arguments as getPointsOfInterestById.
     */
    public static void fetchOffer(Long id, String location, String fields, OnResponseListener<Offer> listener) {
        ApiManager.fetchOffer(id, location, fields, listener);
    }

    public static void getRewardById(Long rewardId, OnResponseListener<LoyaltyMemberReward> listener) {
        ApiManager.getRewardById(rewardId, listener);
    }
}
