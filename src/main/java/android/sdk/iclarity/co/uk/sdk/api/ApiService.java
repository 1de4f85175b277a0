/*
 * Declares the iClarity REST endpoints as a Retrofit service interface, so Retrofit generates the
 * implementation at runtime. Each method only builds a Call, and no request is sent until the
 * caller executes or enqueues it. The annotations decide where each argument goes: a form field, a
 * query parameter, a path segment, a header or a JSON body. Because every path starts with a
 * slash, it resolves against the host root of the configured base URL, and any path already in
 * that URL is dropped. Methods that declare the X-iClarity-Api-Key header take the key as an
 * argument, while the rest declare no header of their own.
 */
package android.sdk.iclarity.co.uk.sdk.api;

import android.sdk.iclarity.co.uk.sdk.api.models.AdvertLink;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;
import android.sdk.iclarity.co.uk.sdk.api.models.AwardType;
import android.sdk.iclarity.co.uk.sdk.api.models.CampaignResponseBody;
import android.sdk.iclarity.co.uk.sdk.api.models.ChangePassword;
import android.sdk.iclarity.co.uk.sdk.api.models.CompletePayment;
import android.sdk.iclarity.co.uk.sdk.api.models.CompletePaymentBody;
import android.sdk.iclarity.co.uk.sdk.api.models.Customer;
import android.sdk.iclarity.co.uk.sdk.api.models.CustomerBody;
import android.sdk.iclarity.co.uk.sdk.api.models.ForgotPasswordBody;
import android.sdk.iclarity.co.uk.sdk.api.models.GenericEventBody;
import android.sdk.iclarity.co.uk.sdk.api.models.GenericEventItem;
import android.sdk.iclarity.co.uk.sdk.api.models.GeoShape;
import android.sdk.iclarity.co.uk.sdk.api.models.InitiatePayment;
import android.sdk.iclarity.co.uk.sdk.api.models.InitiatePaymentBody;
import android.sdk.iclarity.co.uk.sdk.api.models.Label;
import android.sdk.iclarity.co.uk.sdk.api.models.LocationBody;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMember;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberPointList;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberPrizeDrawEntryList;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberReward;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberRewardList;
import android.sdk.iclarity.co.uk.sdk.api.models.Offer;
import android.sdk.iclarity.co.uk.sdk.api.models.OfferList;
import android.sdk.iclarity.co.uk.sdk.api.models.Order;
import android.sdk.iclarity.co.uk.sdk.api.models.OrderList;
import android.sdk.iclarity.co.uk.sdk.api.models.PaymentMethod;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterest;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestClusterList;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestCount;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestList;
import android.sdk.iclarity.co.uk.sdk.api.models.PushNotificationRegistration;
import android.sdk.iclarity.co.uk.sdk.api.models.Retailer;
import android.sdk.iclarity.co.uk.sdk.api.models.RetailerList;
import android.sdk.iclarity.co.uk.sdk.api.models.RewardType;
import android.sdk.iclarity.co.uk.sdk.api.models.Store;
import android.sdk.iclarity.co.uk.sdk.api.models.StoreList;
import android.sdk.iclarity.co.uk.sdk.api.models.Transaction;
import android.sdk.iclarity.co.uk.sdk.api.models.TransactionBody;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * This interface specifies all of the iClarity API calls in one place so they can be referenced
 * from anywhere within the SDK.  Each method corresponds to a specific API call and each argument
 * corresponds to a specific request parameter or request body.
 */

@SuppressWarnings("WeakerAccess")
public interface ApiService {
    // This class in generated dynamically - calls to it's methods return Calls that
    // can be enqueued or executed.

    // Auth.
    @FormUrlEncoded
    @POST("/token") Call<Auth> authenticate(@Field("grant_type") String grantType, @Field("username") String userName, @Field("password") String password, @Field("client_id") String clientId);
    @FormUrlEncoded
    @POST("/token") Call<Auth> refreshToken(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken, @Field("client_id") String clientId);

    // Campaign Responses.
    @POST("/api/campaignResponse") Call<Void> campaignResponse(@Body CampaignResponseBody body);

    // Home Locations.
    @POST("/api/location") Call<Void> reportLocation(@Body LocationBody body);

    // Push Notifications.
    @POST("/api/pushNotificationRegistrations") Call<Void> registerForPush(@Body PushNotificationRegistration body);
    @HTTP(method = "DELETE", path = "/api/pushNotificationRegistrations", hasBody = true) Call<Void> unregisterForPush(@Body PushNotificationRegistration body);

    // Generic Events.
    @POST("/api/genericEvents") Call<GenericEventItem> createGenericEvent(@Body GenericEventBody body);

    // Customers.
    @GET("/api/customers/obtainLocalAccessToken") Call<Auth> obtainLocalAccessToken(@Query("externalAuthProvider") String externalAuthProvider, @Query("externalAccessToken") String externalAccessToken, @Header("X-iClarity-Api-Key") String apiKey);
    /**
     * Retrofit leaves a header out of the request when its value is null, so a null apiKey sends
     * no X-iClarity-Api-Key header at all.
     */
    @POST("/api/customers") Call<Customer> createNewCustomer(@Body CustomerBody body, @Header("X-iClarity-Api-Key") String apiKey);
    /**
     * Takes no parameters and declares no header, so it relies on whatever the client already
     * sends with each request to identify the current customer.
     */
    @GET("/api/customers/current") Call<Customer> fetchCustomer();
    /**
     * Uses the same method, path, body type and header as createNewCustomer, so the two build
     * identical requests, and only the CustomerBody the caller fills in tells them apart.
     */
    @POST("/api/customers") Call<Customer> registerCustomerWithExternalProvider(@Body CustomerBody body, @Header("X-iClarity-Api-Key") String apiKey);
    /**
     * Updates through a PUT on the same /api/customers path that creation posts to, and it takes
     * no API key argument.
     */
    @PUT("/api/customers") Call<Customer> updateCustomer(@Body CustomerBody body);
    /**
     * Needs the API key header, while changePassword below does not.
     */
    @POST("/api/customers/forgotPassword") Call<Void> forgotPassword(@Body ForgotPasswordBody body, @Header("X-iClarity-Api-Key") String apiKey);
    /**
     * Returns Call<Void>, so any response body is discarded and success can only be read from the
     * HTTP status.
     */
    @PUT("/api/customers/changePassword") Call<Void> changePassword(@Body ChangePassword body);
    /**
     * Fetches the loyalty member record, which sits at a separate path from the customer record.
     */
    @GET("/api/loyaltyMember") Call<LoyaltyMember> fetchLoyaltyMember();

    // Offers.
    @GET("/api/loyaltyMember/offers") Call<OfferList> fetchLoyaltyMemberOffers(@Query("location") String location, @Query("fields") String fields, @Query("sortKey") String sortKey, @Query("sortDirection") String sortDirection, @Query("pageNumber") Integer pageNumber, @Query("pageSize") Integer pageSize, @Query("storeReference") String storeReference, @Query("retailerId") Long retailerId, @Query("onlyAllowRedeem") Boolean onlyAllowRedeem, @Query("onlyNotReachLimit") Boolean onlyNotReachLimit, @Query("hasEnoughPoints") Boolean hasEnoughPoints, @Query("ignoreTarget") Boolean ignoreTarget, @Query("toDistance") Double toDistance, @Query("query") String query, @Query("labelIds") Integer[] labels, @Query("awardTypes") ArrayList<AwardType> awardTypes, @Query("rewardTypes") ArrayList<RewardType> rewardTypes);
    @GET("/api/loyaltyMember/offers/{id}") Call<Offer> fetchOffer(@Path("id") Long id, @Query("location") String location, @Query("fields") String fields);
    /**
     * Sends the same PUT as redeemOfferNoResponse, but this version parses the response into a
     * LoyaltyMemberReward.
     */
    @PUT("/api/loyaltyMember/offers/{id}") Call<LoyaltyMemberReward> redeemOffer(@Path("id") Long id);
    /**
     * Sends the same request as redeemOffer, but the Void type makes Retrofit discard the response
     * body.
     */
    @PUT("/api/loyaltyMember/offers/{id}") Call<Void> redeemOfferNoResponse(@Path("id") Long id);

    // Points.
    @GET("/api/loyaltyMember/points") Call<LoyaltyMemberPointList> fetchPoints(@Query("pageNumber") Integer pageNumber, @Query("pageSize") Integer pageSize, @Query("dateFrom") String dateFrom, @Query("dateTo") String dateTo, @Query("storeReference") String storeReference, @Query("retailerID") String retailerID);

    // Rewards.
    @GET("/api/loyaltyMember/rewards") Call<LoyaltyMemberRewardList> fetchRewards(@Query("location") String location, @Query("fields") String fields, @Query("pageNumber") Integer pageNumber, @Query("pageSize") Integer pageSize, @Query("storeReference") String storeReference, @Query("retailerId") String retailerId, @Query("onlyActive") String onlyActive);
    /**
     * Shares its path with redeemReward, and the two differ only in using GET here and PUT there.
     */
    @GET("/api/loyaltyMember/rewards/{id}") Call<LoyaltyMemberReward> getRewardById(@Path("id") Long rewardId);
    /**
     * The Void result means any reward body the server returns is not parsed.
     */
    @PUT("/api/loyaltyMember/rewards/{id}") Call<Void> redeemReward(@Path("id") Long id);
    /**
     * This variant takes retailerId as a Long, whereas fetchRewards takes it as a String, so
     * callers must convert between the two.
     */
    @GET("/api/loyaltyMember/rewards/code") Call<LoyaltyMemberReward> getLoyaltyMemberRewardByCode(@Query("fields") String fields, @Query("storeReference") String storeReference, @Query("retailerId") Long retailerId, @Query("rewardCode") String rewardCode);

    // PrizeDraw Entries.
    @GET("/api/loyaltyMember/prizeDrawEntries") Call<LoyaltyMemberPrizeDrawEntryList> getPrizeDrawEntries(@Query("location") String location, @Query("fields") String fields, @Query("pageNumber") Integer pageNumber, @Query("pageSize") Integer pageSize, @Query("isActive") String isActive);

    // Balances.
    @GET("/api/loyaltyMember/balance/{pointTypeId}") Call<Double> getCurrentPointBalanceByType(@Path("pointTypeId") Long pointTypeId);

    // Transactions.
    @POST("/api/transactions") Call<Transaction> createTransaction(@Body TransactionBody body);

    // Linked Stores.
    @GET("/api/loyaltyMember/stores") Call<StoreList> getLoyaltyMemberStores(@Query("location") String location, @Query("fields") String fields, @Query("pageNumber") Integer pageNumber, @Query("pageSize") Integer pageSize);

    // Search Live Offers.
    @GET("/api/offers/live") Call<OfferList> searchLiveOffers(@Query("query") String query, @Query("awardTypes") ArrayList<AwardType> awardTypes, @Query("location") String location, @Query("fields") String fields, @Query("sortKey") String sortKey, @Query("sortDirection") String sortDirection, @Query("pageNumber") Integer pageNumber, @Query("pageSize") Integer pageSize);

    // Labels.
    @GET("/api/labels") Call<List<Label>> getLabels();

    // Stores.
    @GET("/api/stores") Call<StoreList> getStores(@Query("location") String location, @Query("fields") String fields, @Query("sortKey") String sortKey, @Query("sortDirection") String sortDirection, @Query("pageNumber") Integer pageNumber, @Query("pageSize") Integer pageSize, @Query("toDistance") Double toDistance, @Query("keyWord") String keyWord, @Query("town") String town, @Query("retailerId") Long retailerId);
    /**
     * Passes dateFrom and dateTo through as raw strings, so the client does not check their
     * format.
     */
    @GET("/api/stores/popular") Call<StoreList> getPopularStores(@Query("location") String location, @Query("dateFrom") String dateFrom, @Query("dateTo") String dateTo, @Query("fields") String fields, @Query("pageNumber") Integer pageNumber, @Query("pageSize") Integer pageSize);
    /**
     * Returns a single Store rather than a StoreList, and each query value is optional because
     * Retrofit drops nulls.
     */
    @GET("/api/stores/reference") Call<Store> getStoreReference(@Query("reference") String reference, @Query("location") String location, @Query("fields") String fields);

    // Advert Links.
    @GET("/api/advertLinks/view") Call<AdvertLink> getAdvertLink(@Query("advertLinkCode") String advertLinkCode, @Query("barcodeSymbology") String barcodeSymbology, @Query("location") String location, @Query("customerReference") String customerReference);

    // Retailers.
    @GET("/api/retailers") Call<RetailerList> getRetailers(@Query("fields") String fields, @Query("pageNumber") Integer pageNumber, @Query("pageSize") Integer pageSize, @Query("name") String name, @Query("enabled") Boolean enabled);
    /**
     * Needs a non-null id for the path, and fields is optional.
     */
    @GET("/api/retailers/{id}") Call<Retailer> getRetailerById(@Path("id") Long id, @Query("fields") String fields);

    // PointsOfInterest.
    @GET("/api/pointsOfInterest") Call<PointOfInterestList> getPointsOfInterest(@Query("labelIds") Integer[] labelIds, @Query("query") String query, @Query("location") String location, @Query("sortKey") String sortKey, @Query("sortDirection") String sortDirection, @Query("colourBoost") String[] colourBoost, @Query("pageNumber") Integer pageNumber, @Query("pageSize") Integer pageSize, @Query("boundingBox") String boundingBox, @Query("geoShapeId") Long geoShapeId);
    /**
     * Looks up one point of interest, with the id placed in the path and location and fields sent
     * as optional queries.
     */
    @GET("/api/pointsOfInterest/{id}") Call<PointOfInterest> getPointsOfInterestById(@Path("id") Long id, @Query("location") String location, @Query("fields") String fields);
    @GET("/api/pointsOfInterest/geoclusters") Call<PointOfInterestClusterList> getPointsOfInterestClusters(@Query("labelIds") Integer[] labelIds, @Query("query") String query, @Query("precision") Integer precision, @Query("boundingBox") String boundingBox, @Query("geoShapeId") Long geoShapeId);
    /**
     * Takes the same filters as the cluster call without precision and returns only a count object
     * rather than the points themselves.
     */
    @GET("/api/pointsOfInterest/count") Call<PointOfInterestCount> getPointsOfInterestCount(@Query("labelIds") Integer[] labelIds, @Query("query") String query, @Query("boundingBox") String boundingBox, @Query("geoShapeId") Long geoShapeId);

    // Orders.
    @GET("/api/orders") Call<OrderList> getAllOrders(@Query("pageNumber") Integer pageNumber, @Query("pageSize") Integer pageSize);
    /**
     * Fetches one order by the id in its path, while getAllOrders pages through the list.
     */
    @GET("/api/orders/{id}") Call<Order> getOrderById(@Path("id") Long id);

    // Geo Fences.
    @GET("/api/geoShapes") Call<List<GeoShape>> getGeoShapes(@Query("categories") String[] categories, @Query("fields") String fields);
    /**
     * Unlike getGeoShapes, which returns a List, this returns one GeoShape, and the id must be
     * non-null for the path.
     */
    @GET("/api/geoShapes/{id}") Call<GeoShape> getGeoShapesById(@Path("id") Long id, @Query("fields") String fields);

    // Payments.
    @POST("/api/checkout/payment") Call<InitiatePayment> initiateCustomerPayment(@Body InitiatePaymentBody body, @Header("X-iClarity-Api-Key") String apiKey);
    /**
     * Finishes a payment started by initiateCustomerPayment, and it declares no API key header,
     * unlike the initiate call.
     */
    @POST("/api/checkout") Call<CompletePayment> completeCustomerPayment(@Body CompletePaymentBody body);
    /**
     * Uses GET on the same /api/checkout/payment path that initiateCustomerPayment posts to, and
     * it returns the list of payment methods instead.
     */
    @GET("/api/checkout/payment") Call<List<PaymentMethod>> getAvailablePaymentMethods(@Header("X-iClarity-Api-Key") String apiKey);

    // CmsPages.
    @GET("/api/cmsPages/content") Call<ResponseBody> returnContentOfCmsPageByTitle(@Query("title") String title, @Header("X-iClarity-Api-Key") String apiKey);
    /**
     * Returns a raw OkHttp ResponseBody, so the caller reads the page content directly and must
     * close the body. Retrofit URL-encodes path values by default, so a slash inside friendlyUrl
     * is sent as %2F and not as a path separator.
     */
    @GET("/api/cmsPages/content/{friendlyUrl}") Call<ResponseBody> returnContentOfCmsPageByFriendlyUrl(@Path("friendlyUrl") String friendlyUrl, @Header("X-iClarity-Api-Key") String apiKey);
}
