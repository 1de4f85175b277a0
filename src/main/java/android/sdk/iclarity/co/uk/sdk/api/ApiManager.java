/*
 * Wraps each ApiService endpoint in a static method that checks required arguments, turns search
 * objects into query values, builds a Retrofit Call and hands it to execute. execute runs the
 * blocking call on a shared cached thread pool. It maps any non-success HTTP status or IOException
 * to an Error and delivers either the body or that Error to an OnResponseListener through
 * Utils.runOnMainUIThread. The two sign-in paths store the returned Auth in
 * IClarity.sessionProvider before the caller's listener hears of it. Many calls read the client id
 * from IClarity.configuration, so that configuration must be in place before they run.
 */
package android.sdk.iclarity.co.uk.sdk.api;

import android.location.Location;
import android.sdk.iclarity.co.uk.sdk.IClarity;
import android.sdk.iclarity.co.uk.sdk.IClarityException;
import android.sdk.iclarity.co.uk.sdk.Utils;
import android.sdk.iclarity.co.uk.sdk.api.models.AdvertLink;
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
import android.sdk.iclarity.co.uk.sdk.api.models.OfferSearch;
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
import android.sdk.iclarity.co.uk.sdk.api.models.PushNotificationRegistration;
import android.sdk.iclarity.co.uk.sdk.api.models.Retailer;
import android.sdk.iclarity.co.uk.sdk.api.models.RetailerList;
import android.sdk.iclarity.co.uk.sdk.api.models.Store;
import android.sdk.iclarity.co.uk.sdk.api.models.StoreList;
import android.sdk.iclarity.co.uk.sdk.api.models.StorePopularSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.StoreSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.Transaction;
import android.sdk.iclarity.co.uk.sdk.api.models.TransactionBody;
import android.text.TextUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This class is the central place for all iClarity API calls
 *
 */
@SuppressWarnings("unused")
public class ApiManager {

    /**
     * Shared by every request in the class. A cached pool reuses an idle thread when one exists
     * and otherwise starts a new one, so concurrent requests are not queued behind each other and
     * nothing caps how many run at once.
     */
    private static Executor executorService = Executors.newCachedThreadPool();

    /**
     * Entry point used by every wrapper below. It returns at once and the outcome arrives later
     * through the listener. A Retrofit Call can be executed only once, so each wrapper builds a
     * fresh Call instead of keeping one for reuse.
     */
    @SuppressWarnings("WeakerAccess")
    public static <T> void execute(final Call<T> call, final OnResponseListener<T> responseListener) {

        // call.execute blocks until the server answers, so it runs inside this pooled task; that
        // keeps it off the caller's thread and lets the wrappers be called from the main thread.
        executorService.execute(new Runnable() {

            @Override
            public void run() {

                // Both start null. After the try block, either response holds a successful reply
                // or error holds the Error to report.
                Response<T> response = null;
                Error error = null;

                try {

                    // Synchronous Retrofit execution. An HTTP error status does not throw here; it
                    // comes back as a response whose isSuccessful is false, which is why status
                    // codes are checked below rather than caught.
                    response = call.execute();
                    // isSuccessful is true for codes 200 to 299; any other code falls into the
                    // switch.
                    if (response != null && !response.isSuccessful()) {
                        // an error has occurred

                        switch (response.code()) {
                            // Only a 400 body is parsed. The raw error body text is read once here
                            // and handed to badRequestHandler to pull out the server's message and
                            // per-field errors.
                            case 400:
                                error = badRequestHandler(response.errorBody().string());
                                break;

                            // 401, 403 and 404 each get a fixed Error and ignore whatever body the
                            // server sent.
                            case 401:
                                error = new Error("unauthorized", "Refresh token has expired. Reauthenticate user using username and password", null);
                                break;

                            case 403:
                                error = new Error("forbidden", "Forbidden", null);
                                break;

                            case 404:
                                error = new Error("not_found", "Not found", null);
                                break;

                            // Every other non-success status, such as 409 or 500, gets the
                            // configurable generic message under the internal_server_error code.
                            default:
                                final String errorMessage = IClarity.configuration.getGenericErrorMessage();
                                error = new Error("internal_server_error", errorMessage, null);
                        }
                    }

                } catch (IOException e) {
                    // A network failure, timeout or failure while reading the error body lands
                    // here. The Error carries the generic message but a null first argument, so
                    // listeners cannot count on that value being present.
                    String errorMessage = IClarity.configuration.getGenericErrorMessage();
                    error = new Error(null, errorMessage, null);
                }

                // notify listener on the main ui thread
                if (response != null && response.isSuccessful()) {
                    // On success the body is forwarded even when it is null, as it is for every
                    // Call<Void> endpoint. Every other outcome goes to onError with the Error
                    // built above.
                    ApiManager.notify(response, responseListener);
                } else {
                    ApiManager.notify(error, responseListener);
                }
            }
        });
    }

    /**
     * Delivers a successful body. The null check runs inside the posted task, so callers may pass
     * a null listener to send a request and ignore its result.
     */
    private static <T> void notify(final Response<T> response, final OnResponseListener<T> responseListener) {
        Utils.runOnMainUIThread(new Runnable() {
            @Override
            public void run() {
                if (responseListener != null)
                    responseListener.onResponse(response.body());
            }
        });
    }

    /**
     * Error counterpart of the method above, with the same null-listener rule. The type of the
     * first argument decides which overload execute calls.
     */
    private static <T> void notify(final Error error, final OnResponseListener<T> responseListener) {
        Utils.runOnMainUIThread(new Runnable() {
            @Override
            public void run() {
                if (responseListener != null)
                    responseListener.onError(error);
            }
        });
    }

    /**
     * Used for date filters sent as query values. A null date yields null, so an unset end of a
     * range reaches ApiService as null rather than as text. A fresh SimpleDateFormat is built on
     * each call because the class keeps mutable parsing state, and building one per call means no
     * instance is shared across threads.
     */
    public static String formatDate(Date date) {
        if (date == null)
            return  null;
        // Seven fractional-second digits are written, but Date holds only milliseconds, so the
        // milliseconds are followed by four zeros: 12:30:05.123 becomes 12:30:05.1230000. No time
        // zone is written, so the device's local time is sent.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000'", Locale.getDefault());
        return df.format(date);
    }

    /**
     * Builds an Error from a 400 response body, with a fallback at each step. Worked example:
     * {"message":"","error_description":"Invalid grant","error":"invalid_grant"} gives error
     * invalid_grant, message Invalid grant and no field map. Text that does not parse as a JSON
     * object gives bad_request and Bad request.
     */
    private static Error badRequestHandler(String errorBody) {
        try {
            final JSONObject jsonObject = new JSONObject(errorBody);
            // API error message handler:
            //primary: message
            String error;
            // optString returns an empty string for a missing key, so an empty result here means
            // absent or empty. The message falls back from message to error_description and then
            // to the literal Bad request.
            String errorMessage = jsonObject.optString("message");
            if (errorMessage.equals("")) {
                if (!jsonObject.optString("error_description").equals("")){
                    errorMessage = jsonObject.optString("error_description");
                } else {
                    errorMessage = "Bad request";
                }
            }

            // The error code follows the same empty-means-missing rule and defaults to
            // bad_request.
            if (!jsonObject.optString("error").equals("")) {
                error = jsonObject.optString("error");
            } else {
                error = "bad_request";
            }

            // The map stays null unless the raw text contains the word modelState anywhere. If the
            // word appears but the object has no modelState key, an empty map is returned instead
            // of null.
            Map<String, String> fieldErrors = null;
            if (errorBody.contains("modelState")) {
                fieldErrors = new HashMap<>();
                if (jsonObject.has("modelState")) {
                    // If modelState is not an object, or one of its values is not an array,
                    // getJSONObject or getJSONArray throws JSONException. The whole result then
                    // falls to the generic Error at the bottom, dropping the message and code
                    // already found.
                    final JSONObject modelStateObject = jsonObject.getJSONObject("modelState");
                    final Iterator<String> it = modelStateObject.keys();

                    while (it.hasNext()) {
                        final String key = it.next();
                        final JSONArray value = modelStateObject.getJSONArray(key);

                        // Each key maps to its JSON array text with the outer brackets cut off.
                        // Example: "Email":["Email is required","Email is invalid"] becomes the
                        // text "Email is required","Email is invalid", with the quote marks and
                        // the comma kept.
                        fieldErrors.put(key, value.toString().substring(1, value.toString().length() - 1));
                    }
                }
            }

            return new Error(error, errorMessage, fieldErrors);
        } catch (JSONException e) {
            // Reached for unparseable bodies or wrongly typed modelState entries; the message and
            // code found so far are not kept.
            return new Error("bad_request", "Bad request", null);
        }
    }

    /**
     * Performs no argument checks, so a null body goes straight to ApiService.
     */
    @SuppressWarnings("unused")
    public static void updateCustomer(CustomerBody customer, OnResponseListener<Customer> listener) {
        ApiService apiService = ApiFactory.getApiService();
        Call<Customer> call = apiService.updateCustomer(customer);
        execute(call, listener);
    }

    /**
     * Registration with the configured client id attached. Unlike signIn, it stores no Auth; the
     * listener only receives the Customer.
     */
    @SuppressWarnings("unused")
    public static void createNewCustomer(CustomerBody customer, OnResponseListener<Customer> listener) {
        ApiService apiService = ApiFactory.getApiService();
        Call<Customer> call = apiService.createNewCustomer(customer, IClarity.configuration.getiClarityClientId());
        execute(call, listener);
    }

    /**
     * External-provider variant of registration. It likewise only reports the Customer and does
     * not sign in.
     */
    @SuppressWarnings("unused")
    public static void registerCustomerWithExternalProvider(CustomerBody customer, OnResponseListener<Customer> listener) {
        ApiService apiService = ApiFactory.getApiService();
        Call<Customer> call = apiService.registerCustomerWithExternalProvider(customer, IClarity.configuration.getiClarityClientId());
        execute(call, listener);

    }

    /**
     * Exchanges an external provider's token for an Auth. Both checks throw IClarityException on
     * the calling thread before any request is made, so callers see validation errors
     * synchronously and network or server errors through onError.
     */
    @SuppressWarnings("unused")
    public static void obtainLocalAccessToken(final ExternalAuthProviderType externalAuthProvider, final String externalAccessToken, final OnResponseListener<Auth> responseListener) {
        if(externalAuthProvider == null)
            throw new IClarityException("ExternalAuthProvider is required!");

        if(TextUtils.isEmpty(externalAccessToken))
            throw new IClarityException("ExternalAccessToken is required!");

        final ApiService apiService = ApiFactory.getApiService();
        // The provider enum is sent as its toString text, with the configured client id.
        final Call<Auth> call = apiService.obtainLocalAccessToken(externalAuthProvider.toString(), externalAccessToken, IClarity.configuration.getiClarityClientId());
        execute(call, new OnResponseListener<Auth>() {
            @Override
            public void onResponse(Auth response) {
                // Runs on the thread notify posts to. The session is updated before the caller's
                // onResponse, so code in that callback can already rely on the stored Auth. An
                // error leaves the stored session unchanged.
                IClarity.sessionProvider.storeAuth(response);
                if (responseListener != null)
                    responseListener.onResponse(response);
            }

            @Override
            public void onError(Error error) {
                if (responseListener != null)
                    responseListener.onError(error);
            }
        });
    }

    /**
     * Takes no arguments and sends no client id; the Customer body goes straight to the listener.
     */
    @SuppressWarnings("unused")
    public static void fetchCustomer(OnResponseListener<Customer> listener) {
        ApiService apiService = ApiFactory.getApiService();
        Call<Customer> call = apiService.fetchCustomer();
        execute(call, listener);
    }

    /**
     * Only a null body is rejected; the fields inside it are not checked here.
     */
    @SuppressWarnings("unused")
    public static void forgotPassword(ForgotPasswordBody forgotPasswordBody, OnResponseListener<Void> responseListener) {
        if (forgotPasswordBody == null)
            throw new IClarityException("Email is required!");

        ApiService apiService = ApiFactory.getApiService();
        Call<Void> call =  apiService.forgotPassword(forgotPasswordBody, IClarity.configuration.getiClarityClientId());
        execute(call, responseListener);
    }

    /**
     * Each of the three checks throws before any request. TextUtils.isEmpty treats null and ""
     * alike, so a password of either kind is refused.
     */
    @SuppressWarnings("unused")
    public static void changePassword(ChangePassword changePassword, OnResponseListener<Void> responseListener) {
        if (changePassword == null)
            throw new IClarityException("Response is required!");

        if (TextUtils.isEmpty(changePassword.getCurrentPassword()))
            throw new IClarityException("Current password is required!");

        if (TextUtils.isEmpty(changePassword.getNewPassword()))
            throw new IClarityException("New password is required!");

        ApiService apiService = ApiFactory.getApiService();
        Call<Void> call =  apiService.changePassword(changePassword);
        execute(call, responseListener);
    }

    /**
     * Both CMS lookups return the raw ResponseBody, so the listener receives unparsed content and
     * must read it itself. The title or URL is passed unchecked.
     */
    @SuppressWarnings("unused")
    public static void returnContentOfCmsPageByTitle(String cmsPageTitle, OnResponseListener<ResponseBody> responseListener) {
        ApiService apiService = ApiFactory.getApiService();
        Call<ResponseBody> call = apiService.returnContentOfCmsPageByTitle(cmsPageTitle, IClarity.configuration.getiClarityClientId());
        execute(call, responseListener);
    }

    @SuppressWarnings("unused")
    public static void returnContentOfCmsPageByFriendlyUrl(String cmsPageFriendlyUrl, OnResponseListener<ResponseBody> responseListener) {
        ApiService apiService = ApiFactory.getApiService();
        Call<ResponseBody> call = apiService.returnContentOfCmsPageByFriendlyUrl(cmsPageFriendlyUrl, IClarity.configuration.getiClarityClientId());
        execute(call, responseListener);
    }

    /**
     * A null or empty registration id throws before any request.
     */
    public static void registerForPush(String registrationId, OnResponseListener<Void> listener) {
        if (TextUtils.isEmpty(registrationId)) {
            throw new IClarityException("Registration id is required!");
        }

        ApiService apiService = ApiFactory.getApiService();
        // The provider type is fixed to FCM for both registration and removal.
        Call<Void> call = apiService.registerForPush(new PushNotificationRegistration("FCM", registrationId));
        execute(call, listener);
    }

    /**
     * Mirror of registerForPush. It sends the same FCM-tagged body to the removal endpoint, with
     * the same empty-id check.
     */
    public static void unregisterForPush(String registrationId, OnResponseListener<Void> listener) {
        if (TextUtils.isEmpty(registrationId)) {
            throw new IClarityException("Registration id is required!");
        }

        ApiService apiService = ApiFactory.getApiService();
        Call<Void> call = apiService.unregisterForPush(new PushNotificationRegistration("FCM", registrationId));
        execute(call, listener);
    }

    /**
     * Requires a body and a non-empty event code; every other field goes through unchecked.
     */
    @SuppressWarnings("unused")
    public static void createGenericEvent(GenericEventBody genericEventBody, OnResponseListener<GenericEventItem> listener) {
        if (genericEventBody == null) {
            throw new IClarityException("Generic event is required!");
        }

        if (TextUtils.isEmpty(genericEventBody.getEventCode())) {
            throw new IClarityException("Event code is required!");
        }

        ApiService apiService = ApiFactory.getApiService();
        Call<GenericEventItem> call = apiService.createGenericEvent(genericEventBody);
        execute(call, listener);
    }

    /**
     * offerSearch must not be null, because it is read before any request. A location is sent as
     * latitude,longitude, so 51.5 and -0.12 become "51.5,-0.12"; with no location the value passed
     * is null. The remaining criteria pass through unchanged.
     */
    @SuppressWarnings("unused")
    public static void fetchLoyaltyMemberOffers(LoyaltyMemberOfferSearch offerSearch, OnResponseListener<OfferList> listener) {

        String location = null;
        if (offerSearch.getLocation() != null)
            location =  offerSearch.getLocation().getLatitude() + "," + offerSearch.getLocation().getLongitude();

        ApiService apiService = ApiFactory.getApiService();
        Call<OfferList> call = apiService.fetchLoyaltyMemberOffers(location, offerSearch.getFields(), offerSearch.getSortKey(), offerSearch.getSortDirection(), offerSearch.getPageNumber(), offerSearch.getPageSize(), offerSearch.getStoreReference(), offerSearch.getRetailerId(), offerSearch.getOnlyAllowRedeem(), offerSearch.getOnlyNotReachLimit(), offerSearch.getHasEnoughPoints(), offerSearch.getIgnoreTarget(), offerSearch.getToDistance(), offerSearch.getQuery(), offerSearch.getLabelIds(), offerSearch.getAwardTypes(), offerSearch.getRewardTypes());
        execute(call, listener);
    }

    /**
     * Public offer search. It uses the same location formatting and null rule as the member offer
     * search, with fewer criteria, and offerSearch must again be non-null.
     */
    @SuppressWarnings("unused")
    public static void searchLiveOffers(OfferSearch offerSearch, OnResponseListener<OfferList> listener) {

        String location = null;
        if (offerSearch.getLocation() != null) {
            location =  offerSearch.getLocation().getLatitude() + "," + offerSearch.getLocation().getLongitude();
        }

        ApiService apiService = ApiFactory.getApiService();
        Call<OfferList> call = apiService.searchLiveOffers(offerSearch.getQuery(), offerSearch.getAwardTypes(), location, offerSearch.getFields(), offerSearch.getSortKey(), offerSearch.getSortDirection(), offerSearch.getPageNumber(), offerSearch.getPageSize());
        execute(call, listener);
    }

    /**
     * Only the id is required; location and fields may be null.
     */
    @SuppressWarnings("unused")
    public static void fetchOffer(Long id, String location, String fields, OnResponseListener<Offer> listener) {

        if (id == null) {
            throw new IClarityException("Offer id is required!");
        }

        ApiService apiService = ApiFactory.getApiService();

        // A null location leaves the parameter out of the request.
        Call<Offer> call = apiService.fetchOffer(id, location, fields);
        execute(call, listener);
    }

    /**
     * Needs a body with a non-empty campaign activity code and non-empty response text. Each
     * missing piece throws its own IClarityException.
     */
    @SuppressWarnings("unused")
    public static void campaignResponse(CampaignResponseBody response, OnResponseListener<Void> listener) {

        if (response == null) {
            throw new IClarityException("Campaign response is required!");
        }

        if (TextUtils.isEmpty(response.getCampaignActivityCode())) {
            throw new IClarityException("Campaign activity code is required!");
        }

        if (TextUtils.isEmpty(response.getResponse())) {
            throw new IClarityException("Response is required!");
        }

        ApiService apiService = ApiFactory.getApiService();

        Call<Void> call = apiService.campaignResponse(response);
        execute(call, listener);
    }

    /**
     * Takes no arguments; the LoyaltyMember body is passed to the listener as returned.
     */
    @SuppressWarnings("unused")
    public static void fetchLoyaltyMember(OnResponseListener<LoyaltyMember> listener) {
        ApiService apiService = ApiFactory.getApiService();

        Call<LoyaltyMember> call = apiService.fetchLoyaltyMember();
        execute(call, listener);
    }

    /**
     * Here location is already a string and is passed through as given, with no latitude,longitude
     * formatting.
     */
    @SuppressWarnings("unused")
    public static void getLoyaltyMemberStores(String location, String fields, Integer pageNumber, Integer pageSize, OnResponseListener<StoreList> listener) {

        ApiService apiService = ApiFactory.getApiService();

        Call<StoreList> call = apiService.getLoyaltyMemberStores(location, fields, pageNumber, pageSize);
        execute(call, listener);
    }

    /**
     * request must not be null. Location, retailer id and onlyActive are turned into text only
     * when present, so a missing one stays null. For example, retailer id 42 becomes "42" and
     * Boolean.TRUE becomes "true".
     */
    @SuppressWarnings("unused")
    public static void fetchRewardList(LoyaltyMemberRewardsSearch request, OnResponseListener<LoyaltyMemberRewardList> listener) {

        String location = null;
        if (request.getLocation() != null)
            location =  request.getLocation().getLatitude() + "," + request.getLocation().getLongitude();

        String retailerId = null;
        if (request.getRetailerId() != null)
            retailerId = request.getRetailerId().toString();

        String onlyActive = null;
        if (request.getOnlyActive() != null)
            onlyActive = request.getOnlyActive().toString();

        ApiService apiService = ApiFactory.getApiService();

        Call<LoyaltyMemberRewardList> call = apiService.fetchRewards(location, request.getFields(), request.getPageNumber(), request.getPageSize(), request.getStoreReference(), retailerId, onlyActive);
        execute(call, listener);
    }

    /**
     * The balance arrives as a Double body. A null type id throws before any request.
     */
    @SuppressWarnings("unused")
    public static void getCurrentPointBalanceByType(Long pointTypeId, OnResponseListener<Double> listener) {

        if (pointTypeId == null) {
            throw new IClarityException("Point type id is required!");
        }

        ApiService apiService = ApiFactory.getApiService();

        Call<Double> call = apiService.getCurrentPointBalanceByType(pointTypeId);
        execute(call, listener);
    }

    /**
     * A null reward id throws before any request.
     */
    @SuppressWarnings("unused")
    public static void getRewardById(Long rewardId, OnResponseListener<LoyaltyMemberReward> listener) {

        if (rewardId == null) {
            throw new IClarityException("Reward id is required!");
        }

        ApiService apiService = ApiFactory.getApiService();

        Call<LoyaltyMemberReward> call = apiService.getRewardById(rewardId);
        execute(call, listener);
    }

    /**
     * A null id throws. Because this is a Call<Void>, a successful redemption reaches the listener
     * as onResponse(null).
     */
    @SuppressWarnings("unused")
    public static void redeemReward(Long rewardId, OnResponseListener<Void> listener) {

        if (rewardId == null) {
            throw new IClarityException("Reward id is required!");
        }

        ApiService apiService = ApiFactory.getApiService();

        Call<Void> call = apiService.redeemReward(rewardId);
        execute(call, listener);
    }

    /**
     * request must not be null. Both dates go through formatDate, so an unset end of the range is
     * sent as null, and the retailer id becomes text only when present.
     */
    @SuppressWarnings("unused")
    public static void fetchPoints(LoyaltyPointsSearch request, OnResponseListener<LoyaltyMemberPointList> listener) {
        String retailerId = null;
        if (request.getRetailerId() != null)
            retailerId = request.getRetailerId().toString();

        ApiService apiService = ApiFactory.getApiService();

        Call<LoyaltyMemberPointList> call = apiService.fetchPoints(request.getPageNumber(), request.getPageSize(), formatDate(request.getDateFrom()), formatDate(request.getDateTo()), request.getStoreReference(), retailerId);
        execute(call, listener);
    }

    /**
     * The award type picks the endpoint. For PrizeDraw the listener's onResponse receives null
     * instead of a LoyaltyMemberReward. Any other type, including a null awardType, uses the
     * endpoint that returns the reward.
     */
    @SuppressWarnings("unused")
    public static void redeemOffer(Long offerId, AwardType awardType, final OnResponseListener<LoyaltyMemberReward> listener) {

        if (offerId == null) {
            throw new IClarityException("Offer id is required!");
        }

        ApiService apiService = ApiFactory.getApiService();
        if (awardType == AwardType.PrizeDraw) {

            // prize draw redemption returns no body
            Call<Void> call = apiService.redeemOfferNoResponse(offerId);
            execute(call, new OnResponseListener<Void>() {
                @Override
                public void onResponse(Void response) {
                    if (listener != null) {
                        // The Void body is dropped and null is passed on, which adapts the Void
                        // call to the listener's LoyaltyMemberReward type.
                        listener.onResponse(null);
                    }
                }

                @Override
                public void onError(Error error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });

        } else {

            Call<LoyaltyMemberReward> call = apiService.redeemOffer(offerId);
            execute(call, listener);
        }

    }

    /**
     * Unlike most by-id methods here, there is no id check, so a null id is passed to ApiService.
     */
    @SuppressWarnings("unused")
    public static void getGeoShapesById(Long id, String fields, OnResponseListener<GeoShape> listener) {

        ApiService apiService = ApiFactory.getApiService();

        Call<GeoShape> call = apiService.getGeoShapesById(id, fields);
        execute(call, listener);
    }

    /**
     * categories and fields go through as given; the listener receives a plain List.
     */
    @SuppressWarnings("unused")
    public static void getGeoShapes(String[] categories, String fields, OnResponseListener<List<GeoShape>> listener) {

        ApiService apiService = ApiFactory.getApiService();

        Call<List<GeoShape>> call = apiService.getGeoShapes(categories, fields);
        execute(call, listener);
    }

    /**
     * Takes no arguments; the label list is passed to the listener as returned.
     */
    @SuppressWarnings("unused")
    public static void getLabels(OnResponseListener<List<Label>> listener) {

        ApiService apiService = ApiFactory.getApiService();

        Call<List<Label>> call = apiService.getLabels();
        execute(call, listener);
    }

    /**
     * Only a null body is rejected; otherwise the body is sent unchanged.
     */
    @SuppressWarnings("unused")
    public static void reportLocation(LocationBody location, OnResponseListener<Void> listener) {

        if (location == null) {
            throw new IClarityException("Location is required!");
        }

        ApiService apiService = ApiFactory.getApiService();

        Call<Void> call = apiService.reportLocation(location);
        execute(call, listener);
    }

    /**
     * Password sign-in. Empty credentials throw before any request. On success the Auth is stored
     * in the session before the listener is told, in the same order as obtainLocalAccessToken, and
     * a failed sign-in leaves the stored session as it was.
     */
    @SuppressWarnings("unused")
    public static void signIn(String username, String password, final OnResponseListener<Auth> responseListener) {

        if(TextUtils.isEmpty(username)) {
            throw new IClarityException("Username is required!");
        }

        if(TextUtils.isEmpty(password)) {
            throw new IClarityException("Password is required!");
        }

        ApiService apiService = ApiFactory.getApiService();
        Call<Auth> call = apiService.authenticate("password", username, password, IClarity.configuration.getiClarityClientId());
        execute(call, new OnResponseListener<Auth>() {
            @Override
            public void onResponse(Auth response) {
                IClarity.sessionProvider.storeAuth(response);
                if (responseListener != null)
                    responseListener.onResponse(response);
            }

            @Override
            public void onError(Error error) {
                if (responseListener != null)
                    responseListener.onError(error);
            }
        });
    }

    /**
     * The location, when given, is formatted as latitude,longitude. The other arguments, including
     * the advert link code, pass through unchecked.
     */
    @SuppressWarnings("unused")
    public static void getAdvertLink(String advertLinkCode, String barcodeSymbology, Location location, String customerReference, OnResponseListener<AdvertLink> responseListener) {

        String locationStr = null;
        if (location != null)
            locationStr =  location.getLatitude() + "," + location.getLongitude();

        ApiService apiService = ApiFactory.getApiService();
        Call<AdvertLink> call = apiService.getAdvertLink(advertLinkCode, barcodeSymbology, locationStr, customerReference);
        execute(call, responseListener);
    }

    /**
     * Needs only the configured client id.
     */
    @SuppressWarnings("unused")
    public static void getAvailablePaymentMethods(OnResponseListener<List<PaymentMethod>> responseListener) {

        ApiService apiService = ApiFactory.getApiService();
        Call<List<PaymentMethod>> call = apiService.getAvailablePaymentMethods(IClarity.configuration.getiClarityClientId());
        execute(call, responseListener);
    }

    /**
     * The initiate step sends the client id and the complete step below does not. Neither checks
     * its body before sending.
     */
    @SuppressWarnings("unused")
    public static void initiateCustomerPayment(InitiatePaymentBody initiatePaymentBody, OnResponseListener<InitiatePayment> responseListener) {

        ApiService apiService = ApiFactory.getApiService();
        Call<InitiatePayment> call = apiService.initiateCustomerPayment(initiatePaymentBody, IClarity.configuration.getiClarityClientId());
        execute(call, responseListener);
    }

    @SuppressWarnings("unused")
    public static void completeCustomerPayment(CompletePaymentBody completePaymentBody, OnResponseListener<CompletePayment> responseListener) {

        ApiService apiService = ApiFactory.getApiService();
        Call<CompletePayment> call = apiService.completeCustomerPayment(completePaymentBody);
        execute(call, responseListener);
    }

    /**
     * A null order id throws before any request.
     */
    @SuppressWarnings("unused")
    public static void getOrderById(Long id, OnResponseListener<Order> responseListener) {

        if(id == null) {
            throw new IClarityException("Order id is required!");
        }

        ApiService apiService = ApiFactory.getApiService();
        Call<Order> call = apiService.getOrderById(id);
        execute(call, responseListener);
    }

    /**
     * orderSearch must not be null; only its page number and page size are sent.
     */
    @SuppressWarnings("unused")
    public static void getAllOrders(OrderSearch orderSearch, OnResponseListener<OrderList> responseListener) {

        ApiService apiService = ApiFactory.getApiService();
        Call<OrderList> call = apiService.getAllOrders(orderSearch.getPageNumber(), orderSearch.getPageSize());
        execute(call, responseListener);
    }

    /**
     * Here location is a ready string, unlike getPointsOfInterest, which derives it from the
     * criteria object.
     */
    @SuppressWarnings("unused")
    public static void getPointsOfInterestById(Long id, String location, String fields, OnResponseListener<PointOfInterest> responseListener) {

        if(id == null) {
            throw new IClarityException("Id is required!");
        }

        ApiService apiService = ApiFactory.getApiService();
        Call<PointOfInterest> call = apiService.getPointsOfInterestById(id, location, fields);
        execute(call, responseListener);
    }

    @SuppressWarnings("unused")
    public static void getPointsOfInterest(PointOfInterestSearchCriteria pointOfInterestSearchCriteria,  OnResponseListener<PointOfInterestList> responseListener) {

        String location = null;
        if (pointOfInterestSearchCriteria.getLocation() != null) {
            // Uses the location object's own toString rather than the latitude,longitude
            // concatenation built for offers and store references, so the query text depends on
            // that type.
            location =  pointOfInterestSearchCriteria.getLocation().toString();
        }

        ApiService apiService = ApiFactory.getApiService();
        Call<PointOfInterestList> call = apiService.getPointsOfInterest(pointOfInterestSearchCriteria.getLabelIds(), pointOfInterestSearchCriteria.getQuery(), location, pointOfInterestSearchCriteria.getSortKey(), pointOfInterestSearchCriteria.getSortDirection(), pointOfInterestSearchCriteria.getColourBoost(), pointOfInterestSearchCriteria.getPageNumber(), pointOfInterestSearchCriteria.getPageSize(), pointOfInterestSearchCriteria.getBoundingBox(), pointOfInterestSearchCriteria.getGeoShapeId());
        execute(call, responseListener);
    }

    /**
     * Sends no location and no paging. The criteria object must not be null.
     */
    @SuppressWarnings("unused")
    public static void getPointsOfInterestCount(PointOfInterestCountSearchCriteria pointOfInterestCountSearchCriteria, OnResponseListener<PointOfInterestCount> responseListener) {

        ApiService apiService = ApiFactory.getApiService();
        Call<PointOfInterestCount> call = apiService.getPointsOfInterestCount(pointOfInterestCountSearchCriteria.getLabelIds(), pointOfInterestCountSearchCriteria.getQuery(), pointOfInterestCountSearchCriteria.getBoundingBox(), pointOfInterestCountSearchCriteria.getGeoShapeId());
        execute(call, responseListener);
    }

    /**
     * Like the count query, but it also sends a precision value. The criteria object must not be
     * null.
     */
    @SuppressWarnings("unused")
    public static void getPointsOfInterestClusters(PointOfInterestClustersSearchCriteria pointOfInterestClustersSearchCriteria, OnResponseListener<PointOfInterestClusterList> responseListener) {

        ApiService apiService = ApiFactory.getApiService();
        Call<PointOfInterestClusterList> call = apiService.getPointsOfInterestClusters(pointOfInterestClustersSearchCriteria.getLabelIds(), pointOfInterestClustersSearchCriteria.getQuery(), pointOfInterestClustersSearchCriteria.getPrecision(), pointOfInterestClustersSearchCriteria.getBoundingBox(), pointOfInterestClustersSearchCriteria.getGeoShapeId());
        execute(call, responseListener);
    }

    /**
     * isActive becomes text only when set. The location is passed exactly as the search object
     * returns it, and the search object must not be null.
     */
    @SuppressWarnings("unused")
    public static void getPrizeDrawEntries(LoyaltyMemberPrizeDrawEntrySearch loyaltyMemberPrizeDrawEntrySearch, OnResponseListener<LoyaltyMemberPrizeDrawEntryList> responseListener) {

        String isActive = null;
        if(loyaltyMemberPrizeDrawEntrySearch.getIsActive() != null) {
            isActive = loyaltyMemberPrizeDrawEntrySearch.getIsActive().toString();
        }

        ApiService apiService = ApiFactory.getApiService();
        Call<LoyaltyMemberPrizeDrawEntryList> call = apiService.getPrizeDrawEntries(loyaltyMemberPrizeDrawEntrySearch.getLocation(), loyaltyMemberPrizeDrawEntrySearch.getFields(), loyaltyMemberPrizeDrawEntrySearch.getPageNumber(), loyaltyMemberPrizeDrawEntrySearch.getPageSize(), isActive);
        execute(call, responseListener);
    }

    /**
     * A null retailer id throws; fields may be null.
     */
    @SuppressWarnings("unused")
    public static void getRetailerById(Long id, String fields, OnResponseListener<Retailer> responseListener) {

        if(id == null) {
            throw new IClarityException("Retailer id is required!");
        }

        ApiService apiService = ApiFactory.getApiService();
        Call<Retailer> call = apiService.getRetailerById(id, fields);
        execute(call, responseListener);
    }

    /**
     * Every filter passes straight through, and any that are null reach ApiService as null.
     */
    @SuppressWarnings("unused")
    public static void getRetailers(String fields, Integer pageNumber, Integer pageSize, String name, Boolean enabled, OnResponseListener<RetailerList> responseListener) {

        ApiService apiService = ApiFactory.getApiService();
        Call<RetailerList> call = apiService.getRetailers(fields, pageNumber, pageSize, name, enabled);
        execute(call, responseListener);
    }

    /**
     * No argument is checked, the reward code included.
     */
    @SuppressWarnings("unused")
    public static void getLoyaltyMemberRewardByCode(String fields, String storeReference, Long retailerId, String rewardCode, OnResponseListener<LoyaltyMemberReward> responseListener) {

        ApiService apiService = ApiFactory.getApiService();
        Call<LoyaltyMemberReward> call = apiService.getLoyaltyMemberRewardByCode(fields, storeReference, retailerId, rewardCode);
        execute(call, responseListener);
    }

    /**
     * The location is optional and is formatted as latitude,longitude when present.
     */
    @SuppressWarnings("unused")
    public static void getStoreReference(String reference, Location location, String fields, OnResponseListener<Store> responseListener) {

        String locationStr = null;
        if (location != null)
            locationStr =  location.getLatitude() + "," + location.getLongitude();

        ApiService apiService = ApiFactory.getApiService();
        Call<Store> call = apiService.getStoreReference(reference, locationStr, fields);
        execute(call, responseListener);
    }

    /**
     * Builds the location with the same toString approach as getPointsOfInterest. storeSearch must
     * not be null.
     */
    @SuppressWarnings("unused")
    public static void getStores(StoreSearch storeSearch, OnResponseListener<StoreList> responseListener) {

        String location = null;
        if (storeSearch.getLocation() != null) {
            location =  storeSearch.getLocation().toString();
        }

        ApiService apiService = ApiFactory.getApiService();
        Call<StoreList> call = apiService.getStores(location, storeSearch.getFields(), storeSearch.getSortKey(), storeSearch.getSortDirection(), storeSearch.getPageNumber(), storeSearch.getPageSize(), storeSearch.getToDistance(), storeSearch.getKeyWord(), storeSearch.getTown(), storeSearch.getRetailerId());
        execute(call, responseListener);
    }

    /**
     * Combines the toString-based location with formatDate for both ends of the date range.
     */
    @SuppressWarnings("unused")
    public static void getPopularStores(StorePopularSearch storePopularSearch, OnResponseListener<StoreList> responseListener) {

        String location = null;
        if (storePopularSearch.getLocation() != null) {
            location =  storePopularSearch.getLocation().toString();
        }

        ApiService apiService = ApiFactory.getApiService();
        Call<StoreList> call = apiService.getPopularStores(location, formatDate(storePopularSearch.getDateFrom()), formatDate(storePopularSearch.getDateTo()), storePopularSearch.getFields(), storePopularSearch.getPageNumber(), storePopularSearch.getPageSize());
        execute(call, responseListener);
    }

    /**
     * The transaction body is sent unchecked.
     */
    @SuppressWarnings("unused")
    public static void createTransaction(TransactionBody transactionBody, OnResponseListener<Transaction> responseListener) {

        ApiService apiService = ApiFactory.getApiService();
        Call<Transaction> call = apiService.createTransaction(transactionBody);
        execute(call, responseListener);
    }


    /**
     * Callback contract for every method here. Each request that execute completes ends in a call
     * to one of these two methods, posted through Utils.runOnMainUIThread. Argument-check failures
     * never arrive here because they throw before execute runs.
     */
    public abstract static class OnResponseListener<T> {
        /**
         * May receive null: for Void endpoints, for prize-draw redemptions, or when a success
         * carries no body.
         */
        public abstract void onResponse(T response);
        /**
         * The field-error map inside error is non-null only when a 400 body mentions modelState,
         * and its first argument is null after an IOException.
         */
        public abstract void onError(Error error);
    }

}
