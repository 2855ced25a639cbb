/*
 * Declares the REST endpoints as a Retrofit interface. ApiClient and PostApiClient each call
 * retrofit.create on it, so every method can run against either client's base URL and header
 * interceptor. Relative paths have no leading slash, so they are appended after the base URL's
 * /api/1.0/ segment rather than replacing it. Responses are parsed into the model classes by the
 * Gson converter that both clients install, and a RestCallBack can be passed to enqueue to split
 * results into onSuccess and onError.
 */
package com.belbera.retrofit;

import com.belbera.models.AskPojo;
import com.belbera.models.Comment;
import com.belbera.models.ContentPurchase.PurchaseResponse;
import com.belbera.models.CustomerBucket;
import com.belbera.models.GetLikes;
import com.belbera.models.GreetingsList;
import com.belbera.models.GreetingsQuota;
import com.belbera.models.HelpSupport.CaptureConfigData;
import com.belbera.models.HelpSupport.HelpSupport;
import com.belbera.models.HomeModel;
import com.belbera.models.HomePageResponse;
import com.belbera.models.Likes;
import com.belbera.models.Login;
import com.belbera.models.MenuBucket;
import com.belbera.models.MenuBucket2;
import com.belbera.models.MobileVerify;
import com.belbera.models.Notification;
import com.belbera.models.PrivateCallListModel;
import com.belbera.models.PurchaseContentHistory;
import com.belbera.models.PurchaseRewardHistory;
import com.belbera.models.RequestGreeting;
import com.belbera.models.RequestPrivateCallModel;
import com.belbera.models.ResponseBean;
import com.belbera.models.TopFanBean;
import com.belbera.models.UserStats;
import com.belbera.models.WardrobeResponse;
import com.belbera.models.agoramodel.AgoraMain;
import com.belbera.models.coinpackages.Coins;
import com.belbera.models.coinpackages.CoinsAllPackages;
import com.belbera.models.coinpackages.InAppOrderStatus;
import com.belbera.models.gifts.GiftsAllPackages;
import com.belbera.models.ledger.Ledger;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Each method only describes a request: invoking it returns a Call that does nothing until execute
 * or enqueue. A Call can run only once, so clone it to retry.
 */
public interface API {

    @GET("homepage")
    Call<HomeModel> getHome(@Query("page") int page,
                            @Query("platform") String platform,
                            @Query("v") String version,
                            @Query("artist_id") String artist_id);


    /**
     * Sends only the version, with no Authorization header, artist id or platform.
     */
    @GET("getconfigdata")
    Call<CaptureConfigData> getConfigData(@Query("v") String version);

    /**
     * artist_id fills the path segment and is percent-encoded, so a slash in it cannot add a path
     * level. A null value makes Retrofit throw instead of omitting it.
     */
    @GET("customers/asktoartist/{artist_id}")
    Call<AskPojo> getArtistQuestions(@Path("artist_id") String artistId,
                                     @Query("platform") String platform,
                                     @Query("page") int pageNo,
                                     @Query("v") String version);

    /**
     * The leaderboards argument becomes the last path segment, and the trailing ? opens the query
     * that platform and v are appended to.
     */
    @GET("artists/leaderboards/{leaderboards}?")
    Call<TopFanBean> getLeaderboards(@Path("leaderboards") String leaderboards,
                                     @Query("platform") String platform,
                                     @Query("v") String version);

    /**
     * Authorization is passed per call. Retrofit leaves the header out when the token is null, so
     * the request goes out without it rather than failing locally.
     */
    @GET("customers/passbook?")
    Call<Ledger> getPassbook(@Header("Authorization") String authToken,
                             @Query("artist_id") String artistId,
                             @Query("page") int page,
                             @Query("platform") String platform,
                             @Query("v") String version,
                             @Query("txn_type") String txnType);


    /**
     * Sends only the token and page, with no version or platform parameter.
     */
    @GET("videocall/list")
    Call<PrivateCallListModel> getPrivateCallList(@Header("Authorization") String authToken,
                                                  @Query("page") int pageNo);

    /**
     * The channel and the customer and artist ids go in the query of a GET, and any null one is
     * omitted instead of sent empty.
     */
    @GET("accounts/agora/dynamickey?")
    Call<AgoraMain> getAgoraKey(@Header("Authorization") String authToken,
                                @Query("channel") String channel,
                                @Query("customer_id") String customer_id,
                                @Query("artist_id") String artist_id,
                                @Query("platform") String platform,
                                @Query("v") String version);

    @POST("videocall/request")
    @FormUrlEncoded
    Call<RequestPrivateCallModel> requestVideoCall(@Header("Authorization") String authToken,
                                                   @FieldMap HashMap<String, Object> params);

    /**
     * This public list is keyed by the artist in the path and sends no Authorization header.
     * getGreetingList below needs the token and takes the artist as a query value.
     */
    @GET("celebyte/artist/public/greetings/{artist_id}")
    Call<GreetingsList> getArtistGreetingList(@Path("artist_id") String artistId,
                                              @Query("platform") String platform,
                                              @Query("v") String version,
                                              @Query("page") int pageNo);



    @GET("shoutouts/greetings")
    Call<GreetingsList> getGreetingList(@Header("Authorization") String authToken,
                                        @Query("artist_id") String artistId,
                                        @Query("platform") String platform,
                                        @Query("v") String version,
                                        @Query("txn_type") String txn_type,
                                        @Query("page") int pageNo);

    /**
     * page and perpage are ints, so they are always sent, and only v can be dropped by passing
     * null.
     */
    @GET("customers/purchases?")
    Call<Coins> getCoinsHistory(@Header("Authorization") String authToken,
                                @Query("page") int page,
                                @Query("perpage") int perPage,
                                @Query("v") String version);

    /**
     * Returns the same Coins model as getCoinsHistory, but from a different path.
     */
    @GET("customers/getcoinsxp?")
    Call<Coins> getCoinsAndXp(@Header("Authorization") String authToken,
                              @Query("v") String version);

    /**
     * type and live_type select the list, and any null one is omitted from the query.
     */
    @GET("gifts/lists?")
    Call<GiftsAllPackages> getGoodies(@Query("artist_id") String artistId,
                                      @Query("platform") String platform,
                                      @Query("type") String type,
                                      @Query("live_type") String liveType,
                                      @Query("v") String version);


    /**
     * Reads the store orders path into WardrobeResponse, the model makePurchase also returns.
     */
    @GET("products/store/orders?")
    Call<WardrobeResponse> getRecentGreetings(@Header("Authorization") String authToken,
                                              @Query("artist_id") String artistId,
                                              @Query("platform") String platform,
                                              @Query("v") String version,
                                              @Query("page") int page);


    /**
     * Ask Question API
     **/
    @POST("customers/asktoartist?")
    @FormUrlEncoded
    Call<Comment> askQuestion(@Header("Authorization") String authToken,
                              @FieldMap HashMap<String, String> params,
                              @Query("v") String version);

    /**
     * The version goes in a v request header here, as in the direct-line methods, rather than in
     * the query.
     */
    @POST("products/store/purchase")
    @FormUrlEncoded
    Call<WardrobeResponse> makePurchase(@Header("Authorization") String authToken,
                                        @Header("v") String version,
                                        @FieldMap HashMap<String, String> params);


    /**
     * Parsed into MenuBucket2, while the contents lists below are parsed into MenuBucket.
     */
    @GET("buckets/lists?")
    Call<MenuBucket2> getMenuBucketList(@Query("artist_id") String artistId,
                                        @Query("platform") String platform,
                                        @Query("v") String version);



    /**
     * Sends no Authorization header, so the quota is looked up by artist_id, platform and v alone.
     */
    @GET("shoutouts/greetings/usage")
    Call<GreetingsQuota> getGreetingsQuota(@Query("artist_id") String artist_id,
                                           @Query("platform") String platform,
                                           @Query("v") String version);


    @POST("customers/passbook/puchasestickers?")
    Call<ResponseBean> purchaseStickers(@Header("Authorization") String authToken,
                                @Query("v") String version);

    /**
     * Takes no token: all sign-in data goes in params and the version in the query.
     */
    @POST("customers/sociallogin?")
    @FormUrlEncoded
    Call<Login> socialLogin(@FieldMap HashMap<String, String> params,
                            @Query("v") String version);

    /**
     * OTP request data is sent as form fields from params, whereas verifyOtp and verifyLoginOtp
     * send a JSON body.
     */
    @POST("customers/requestotp")
    @FormUrlEncoded
    Call<Login> requestOtp(@Header("Authorization") String authToken,
                           @FieldMap HashMap<String, String> params);

    /**
     * The MobileVerify body is serialised to JSON by the client's Gson converter, and a null body
     * makes Retrofit throw.
     */
    @POST("customers/verifyotp")
    Call<Login> verifyOtp(@Header("Authorization") String authToken,
                           @Body MobileVerify body);

    /**
     * Same body and model as verifyOtp, so the two differ only by path.
     */
    @POST("customers/login/verifyotp")
    Call<Login> verifyLoginOtp(@Header("Authorization") String authToken,
                          @Body MobileVerify body);

    /**
     * Each RequestBody becomes a part with its annotated name. pic must be a MultipartBody.Part
     * carrying its own name, and a null pic adds no part.
     */
    @POST("customers/updateprofile?")
    @Multipart
    Call<Login> updateProfile(@Header("Authorization") String apiKey,
                              @Part("first_name") RequestBody firstName,
                              @Part("last_name") RequestBody lastName,
                              @Part("platform") RequestBody platform,
                              @Part("mobile") RequestBody mobile,
                              @Part("gender") RequestBody gender,
                              @Part MultipartBody.Part pic ,
                              @Query("v") String version);

    /**
     * Object values let params hold numbers and flags, and each is sent as its toString text.
     */
    @POST("shoutouts/greetings/request")
    @FormUrlEncoded
    Call<RequestGreeting> requestGreeting(@Header("Authorization") String authToken,
                                          @FieldMap HashMap<String, Object> params);

    @POST("customers/updatedeviceinfo?")
    @FormUrlEncoded
    Call<Likes> updateDeviceInfo(@Header("Authorization") String authToken,
                                 @FieldMap HashMap<String, String> params,
                                 @Query("v") String version);

    /**
     * Takes no token and returns the same Login model as socialLogin and registerUser.
     */
    @POST("customers/auth/login?")
    @FormUrlEncoded
    Call<Login> login(@FieldMap HashMap<String, String> params,
                      @Query("v") String version);

    /**
     * Replies for one comment_id are paged with page and perpage, and both ints are always sent.
     */
    @GET("commentreplies/lists?")
    Call<Comment> getCommentReplies(@Query("artist_id") String artistId,
                                    @Query("platform") String platform,
                                    @Query("comment_id") String commentId,
                                    @Query("page") int pageNo,
                                    @Query("perpage") int perpage,
                                    @Query("v") String version);

    /**
     * Same query as getCoinsPackages but a different path, and both are parsed into
     * CoinsAllPackages.
     */
    @GET("paytmpackages/lists?")
    Call<CoinsAllPackages> getInAppCoinsPackages(@Query("artist_id") String artistId,
                                                 @Query("platform") String platform,
                                                 @Query("v") String version);

    @GET("packages/lists?")
    Call<CoinsAllPackages> getCoinsPackages(@Query("artist_id") String artistId,
                                            @Query("platform") String platform,
                                            @Query("v") String version);

    /**
     * Comment data goes in params, while replies use addReplies on its own path with the same
     * shape.
     */
    @POST("customers/savecomment?")
    @FormUrlEncoded
    Call<ResponseBean> addComments(@Header("Authorization") String authToken,
                                   @FieldMap HashMap<String, String> params,
                                   @Query("v") String version);

    @POST("customers/replyoncomment?")
    @FormUrlEncoded
    Call<ResponseBean> addReplies(@Header("Authorization") String authToken,
                                  @FieldMap HashMap<String, String> params,
                                  @Query("v") String version);

    /**
     * Form map in the body and version in the query, with the answer parsed as HomePageResponse.
     */
    @POST("customers/deactivate")
    @FormUrlEncoded
    Call<HomePageResponse> deactivateAccount(@Header("Authorization") String authToken,
                                             @FieldMap HashMap<String, String> params,
                                             @Query("v") String version);

    /**
     * The email and both passwords are sent in the form body; only the version is in the query.
     */
    @POST("customers/changepassword?")
    @FormUrlEncoded
    Call<ResponseBean> changePassword(@Header("Authorization") String authToken,
                                      @Field("email") String email,
                                      @Field("old_password") String oldPw,
                                      @Field("new_password") String newPw,
                                      @Query("v") String version);

    /**
     * Paged with page and perpage like getCoinsHistory and getPurchaseHistory, but from the
     * rewards path.
     */
    @GET("customers/rewards?")
    Call<PurchaseRewardHistory> getPurchaseRewardHistory(@Header("Authorization") String authToken,
                                                         @Query("page") int page,
                                                         @Query("perpage") int perPage,
                                                         @Query("v") String version);

    /**
     * Same path as getContentList, differing only by the parent_id query value. When parentId is
     * null it is omitted, and the two requests become identical.
     */
    @GET("contents/lists?")
    Call<MenuBucket> getMoreApexContentList(@Query("artist_id") String artistId,
                                            @Query("platform") String platform,
                                            @Query("bucket_id") String bucketId,
                                            @Query("parent_id") String parentId,
                                            @Query("page") int pageNo,
                                            @Query("perpage") int perpage,
                                            @Query("v") String version);

    @GET("contents/lists?")
    Call<MenuBucket> getContentList(@Query("artist_id") String artistId,
                                    @Query("platform") String platform,
                                    @Query("bucket_id") String bucketId,
                                    @Query("page") int pageNo,
                                    @Query("perpage") int perpage,
                                    @Query("v") String version);

    /**
     * Both ids are path segments and must be non-null. The token is a header, and platform and v
     * are query values.
     */
    @GET("customers/bucket/{customer_id}/{artist_id}?")
    Call<CustomerBucket> getCustoomerBucketList(@Path("customer_id") String customerId, @Path("artist_id") String artistId,
                                                @Header("Authorization") String authToken, @Query("platform") String platform, @Query("v") String version);

    /**
     * content_id is a path segment, and the result is parsed into the Notification model.
     */
    @GET("content/detail/{content_id}?")
    Call<Notification> getContentDetail(@Path("content_id") String contentId,
                                        @Query("artist_id") String artistId,
                                        @Query("platform") String platform,
                                        @Query("v") String version);

    /**
     * One page of comments for a content_id, with perpage setting the page size.
     */
    @GET("comments/lists?")
    Call<Comment> getComments(@Query("artist_id") String artistId,
                              @Query("platform") String platform,
                              @Query("content_id") String contentId,
                              @Query("page") int pageNo,
                              @Query("perpage") int perpage,
                              @Query("v") String version);

    @GET("customers/content/likes?")
    Call<GetLikes> getContentLikes(@Query("artist_id") String artistId,
                                   @Query("platform") String platform,
                                   @Query("content_id") String contentId,
                                   @Query("page") int pageNo,
                                   @Query("perpage") int perpage,
                                   @Query("v") String version);

    @GET("customers/metaids?")
    Call<UserStats> getUserMetaStats(@Header("Authorization") String authToken,
                                     @Query("artist_id") String artistId,
                                     @Query("platform") String platform,
                                     @Query("v") String version);

    /**
     * like is sent as the text true or false. This is a bodyless POST, like submitPollResult and
     * recordContentView.
     */
    @POST("customers/like?")
    Call<Likes> postLikes(@Header("Authorization") String authToken,
                          @Query("content_id") String contentId,
                          @Query("like") boolean isLike,
                          @Query("v") String version);

    @GET("products/lists?")
    Call<WardrobeResponse> getWardrobeList(@Query("artist_id") String artistId,
                                           @Query("platform") String platform,
                                           @Query("v") String version,
                                           @Query("page") int page,
                                           @Query("type") String type);

    /**
     * getUserProfileV2 reads the profilev2 path with the same parameters and model.
     */
    @GET("customers/profile?")
    Call<Login> getUserProfile(@Header("Authorization") String authToken,
                               @Query("v") String version);

    @GET("customers/profilev2")
    Call<Login> getUserProfileV2(@Header("Authorization") String authToken,
                                 @Query("v") String version);

    /**
     * Creates a room from only the token and a v header, and the reply is parsed as HomeModel.
     */
    @POST("directline/createroom")
    Call<HomeModel> createDirectLineRoom(@Header("Authorization") String authToken,
                                         @Header("v") String version);

    /**
     * Text fields come from the part map keyed by part name. A null value in the map throws, while
     * a null pic is skipped.
     */
    @POST("customers/updateprofilev2")
    @Multipart
    Call<Login> updateProfileV2(@Header("Authorization") String apiKey,
                              @PartMap Map<String, RequestBody> parts,
                              @Part MultipartBody.Part pic);

    /**
     * Sends a text-only message as form fields. sendDirectLineMessageWithFile posts to the same
     * path as multipart when a media part is attached.
     */
    @FormUrlEncoded
    @POST("directline/sendmessage")
    Call<HomeModel> sendDirectLineMessage(@Header("Authorization") String authToken,
                                                    @Header("v") String version,
                                                    @FieldMap HashMap<String, String> params);

    @Multipart
    @POST("directline/sendmessage")
    Call<HomeModel> sendDirectLineMessageWithFile(@Header("Authorization") String authToken,
                                                  @Header("v") String version,
                                                  @PartMap Map<String, RequestBody> textParts,
                                                  @Part MultipartBody.Part media);

    /**
     * Paging and any other filters come through the QueryMap, where a null value throws, and no
     * Authorization header is sent.
     */
    @GET("directline/messagehistory/{room_id}")
    Call<HomeModel> getDirectLineHistory(@Path("room_id") String roomId,
                                         @QueryMap HashMap<String, String> params);

    /**
     * Takes a lang query value and no version, unlike most GET calls here.
     */
    @GET("lives/upcoming")
    Call<HomePageResponse> getUpcomingLives(@Query("artist_id") String artistId,
                                            @Query("platform") String platform,
                                            @Query("lang") String lang);

    /**
     * All data is in the query, and Retrofit sends an empty body for this POST.
     */
    @POST("customers/content/view")
    Call<HomePageResponse> recordContentView(@Header("Authorization") String authToken,
                                         @Query("artist_id") String artistId,
                                         @Query("platform") String platform,
                                         @Query("content_id") String contentId);

    /**
     * The poll choice is sent as content_id and option_id in the query of a bodyless POST.
     */
    @POST("polls/submitresult?")
    Call<ResponseBean> submitPollResult(@Header("Authorization") String authToken,
                                     @Query("content_id") String contentId,
                                     @Query("option_id") String optionId,
                                     @Query("v") String version);

    /**
     * The order-capture calls send an Object-valued form map via toString and put the version in
     * the query. captureAndroidOrder below uses a v2 path.
     */
    @FormUrlEncoded
    @POST("customers/passbook/capturepaytmorder?")
    Call<InAppOrderStatus> capturePaytmOrder(@Header("Authorization") String authToken,
                                             @FieldMap HashMap<String, Object> params,
                                             @Query("v") String version);

    @FormUrlEncoded
    @POST("customers/passbook/captureandroidorder/v2?")
    Call<InAppOrderStatus> captureAndroidOrder(@Header("Authorization") String authToken,
                                             @FieldMap HashMap<String, Object> params,
                                             @Query("v") String version);


    /**
     * Returns PurchaseResponse from the nested ContentPurchase model. makeLivePurchase takes no
     * version and returns HomePageResponse.
     */
    @FormUrlEncoded
    @POST("customers/passbook/purchasecontent?")
    Call<PurchaseResponse> makeContentPurchase(@Header("Authorization") String authToken,
                                                              @FieldMap HashMap<String, String> params,
                                                              @Query("v") String version);

    @FormUrlEncoded
    @POST("customers/passbook/purchaselive")
    Call<HomePageResponse> makeLivePurchase(@Header("Authorization") String authToken,
                                            @FieldMap HashMap<String, String> params);

    /**
     * Gift sends return GiftsAllPackages. The two sendsticker paths below start with passbook
     * rather than customers/passbook and take no version.
     */
    @FormUrlEncoded
    @POST("customers/passbook/sendgift?")
    Call<GiftsAllPackages> sendGiftToArtistLive(@Header("Authorization") String authToken,
                                                @FieldMap HashMap<String, String> params,
                                                @Query("v") String version);

    @FormUrlEncoded
    @POST("passbook/sendsticker/comment?")
    Call<GiftsAllPackages> sendGiftRoomLive(@Header("Authorization") String authToken,
                                                @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("passbook/sendsticker/replyoncomment?")
    Call<GiftsAllPackages> sendReplyGiftRoomLive(@Header("Authorization") String authToken,
                                                @FieldMap HashMap<String, String> params);

    @GET("customers/spendings?")
    Call<PurchaseContentHistory> getPurchaseHistory(@Header("Authorization") String authToken,
                                                    @Query("page") int page,
                                                    @Query("perpage") int perPage,
                                                    @Query("v") String version);

    @GET("customers/artistconfig?")
    Call<Login> artistConfigDetail(@Query("artist_id") String artistId,
                                   @Query("platform") String platform,
                                   @Query("v") String version);

    /**
     * This and the two feedback posts below share the form-map-plus-version shape and differ by
     * path and response model.
     */
    @FormUrlEncoded
    @POST("support/customer/feedback")
    Call<ResponseBean> submitSupportFeedback(@Header("Authorization") String authToken,
                                                @FieldMap HashMap<String, String> params,
                                                @Query("v") String version);

    /**
     * Sends only the token and a form map, with no version.
     */
    @POST("lives/video/request")
    @FormUrlEncoded
    Call<Login> submitOnLiveRequest(@Header("Authorization") String authToken,
                                              @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("support/customer/feedback/general")
    Call<HomePageResponse> submitGeneralFeedback(@Header("Authorization") String authToken,
                                           @FieldMap HashMap<String, String> params,
                                           @Query("v") String version);

    @FormUrlEncoded
    @POST("support/customer/feedback/live")
    Call<HomePageResponse> submitLiveFeedback(@Header("Authorization") String authToken,
                                                  @FieldMap HashMap<String, String> params,
                                                  @Query("v") String version);

    /**
     * Sends no Authorization header, and the path is captures directly under the base URL.
     */
    @FormUrlEncoded
    @POST("captures")
    Call<HelpSupport> sendCaptureDataIo(@FieldMap HashMap<String, String> params,
                                        @Query("v") String version);

    /** ------Authentication APIs------*/

    /**
     * Register a User
     */
    @POST("customers/register?")
    @FormUrlEncoded
    Call<Login> registerUser(@FieldMap HashMap<String, String> params,
                             @Query("v") String version);


    /**
     * The email goes in the query of a POST with no body, whereas changePassword sends it as a
     * form field.
     */
    @POST("customers/forgetpassword?")
    Call<ResponseBean> forgotPassword(@Query("email") String email,
                            @Query("v") String version);

}
