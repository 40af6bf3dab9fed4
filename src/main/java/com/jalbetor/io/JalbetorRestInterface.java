/*
 * Declares the Retrofit service for the backend: contacts, invitations, sign-in and sessions,
 * linked services, call and SMS notifications, the phone directory, CRM actions and subscriptions.
 * Methods that return BackendResponse run synchronously and block the calling thread, while void
 * methods that take a Callback run asynchronously and deliver the reply there. Each reply is
 * wrapped in BackendResponse, so callers reach the payload through getData(), which throws
 * BackendException for a non-zero status. In Retrofit 1 a null @Field or @Query value is left out
 * of the request, while primitives are always sent.
 */
package com.jalbetor.io;

import com.jalbetor.io.model.AutoPost;
import com.jalbetor.io.model.Confidence;
import com.jalbetor.io.model.InvitationSummery;
import com.jalbetor.io.model.Revision;
import com.jalbetor.io.model.Skeleton;
import com.jalbetor.io.model.Upload;
import com.jalbetor.io.model.Uploads;
import com.jalbetor.io.model.User;
import com.jalbetor.io.model.contact.contact.Contact;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.profile.PDContact;
import com.jalbetor.io.model.relations.Relation;
import com.jalbetor.profile.loader.model.OpportunityStage;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

public interface JalbetorRestInterface {
    /**
     * Blocking call for the user's contacts above minRevision. For example, userId 7, minRevision
     * 120 and limit 500 become /users/7/contacts?minRevision=120&sortOrder=<sortOrder>&limit=500,
     * and a null sortOrder is dropped from the query.
     */
    @GET("/users/{userId}/contacts")
    public BackendResponse<Revision> getContacts(@Path("userId") long userId,
                                                 @Query("minRevision") long minRevision,
                                                 @Query("sortOrder") String sortOrder,
                                                 @Query("limit") long limit);

    /**
     * Blocking; the Uploads body is written by the RestAdapter's converter, and the header marks
     * it as JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("/users/{userId}/contacts")
    public BackendResponse<List<Upload>> uploadContacts(@Path("userId") long userId,
                                                        @Body Uploads uploads);


    /**
     * Sends the edited RawContact as the body to its item path and gets the server's RawContact
     * back; filteredConfidence goes in the query string, not the body.
     */
    @Headers("Content-Type: application/json")
    @POST("/users/{userId}/contacts/{itemId}")
    BackendResponse<RawContact> updateContact(@Path("userId") long userId,
                                              @Path("itemId") long itemid,
                                              @Query("filteredConfidence") boolean filteredConfidence,
                                              @Body RawContact contact);


    /**
     * Sends a picture file as the raw body; uploadRawContactPictureByteArray posts to the same
     * path with bytes already in memory, so pick the method that matches how the image is held.
     */
    @Headers({"Content-Type: application/octet-stream", "Content-Disposition: image"})
    @POST("/users/{userId}/contacts/{itemId}/pictures")
    BackendResponse<RawContact> uploadRawContactPicture(@Path("userId") long userId,
                                                        @Path("itemId") long itemId,

                                                        @Body TypedFile file);

    @Headers({"Content-Type: application/octet-stream", "Content-Disposition: image"})
    @POST("/users/{userId}/contacts/{itemId}/pictures")
    BackendResponse<RawContact> uploadRawContactPictureByteArray(@Path("userId") long userId,
                                                                 @Path("itemId") long itemId,
                                                                 @Body TypedByteArray file);

    /**
     * Blocking delete of one contact item; the Boolean arrives inside the envelope, so a non-zero
     * status still surfaces as BackendException from getData().
     */
    @DELETE("/users/{userId}/contacts/{itemId}")
    BackendResponse<Boolean> deleteContact(@Path("userId") long userId,
                                           @Path("itemId") long itemId);

    /**
     * sourceId fills a string path segment, and tokens is sent as the q query parameter.
     */
    @GET("/users/{userId}/sources/{sourceId}/contacts/search")
    BackendResponse<List<RawContact>> getContactByNameInSource(@Path("userId") long userId,
                                                          @Path("sourceId") String sourceId,
                                                          @Query("q") String tokens);

    /**
     * PUT on this path; unmergeRawContact sends DELETE on the same path. rcs fills a single path
     * segment, so several items must already be joined into one string by the caller.
     */
    @PUT("/users/{userId}/contacts/groups/{groupId}/items/{items}")
    public BackendResponse<Boolean> mergeRawContact(@Path("userId") long userId,
                                                    @Path("groupId") long groupId,
                                                    @Path("items") String rcs);

    /**
     * rcs is one path segment here too; the reply is a list of raw contacts, not a Boolean.
     */
    @DELETE("/users/{userId}/contacts/groups/{groupId}/items/{items}")
    public BackendResponse<List<RawContact>> unmergeRawContact(@Path("userId") long userId,
                                                               @Path("groupId") long groupId,
                                                               @Path("items") String rcs);

    /**
     * Blocking form post with a long groupId. The overload below sends the same request
     * asynchronously and takes groupId as a String, so Java picks between them by the argument
     * types and by whether a Callback is passed.
     */
    @FormUrlEncoded
    @POST("/users/{userId}/contacts/groups/{groupId}/refresh")
    BackendResponse<Contact> refreshContact(@Path("userId") long userId,
                                            @Path("groupId") long groupId,
                                            @Field("filteredConfidence")boolean filteredConfidence);

    /**
     * Asynchronous twin of the blocking refreshContact; filteredConfidence is a primitive, so it
     * is always in the form.
     */
    @FormUrlEncoded
    @POST("/users/{userId}/contacts/groups/{groupId}/refresh")
    void refreshContact(@Path("userId") long userId,
                        @Path("groupId") String groupId,
                        @Field("filteredConfidence")boolean filteredConfidence,
                        Callback<BackendResponse<Contact>> cb);

    /**
     * Sends one form field, recipient; the InvitationSummery reply reaches cb.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/invite/email")
    void sendInviteEmail(@Field("recipient") String recipient, Callback<BackendResponse<InvitationSummery>> cb);

    /**
     * Same endpoint as sendInviteEmail plus a code field; a null code is dropped, which makes the
     * request identical to sendInviteEmail.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/invite/email")
    void sendInviteEmailWithCode(@Field("recipient") String recipient,
                                 @Field("code") String code,
                                 Callback<BackendResponse<InvitationSummery>> cb);


    /***
     * Auth / Registeration section
     */

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/users")
    BackendResponse<Skeleton> register(
                                @Field("email") String email,
                                @Field("password") String password,
                                @Field("firstName") String firstName,
                                @Field("lastName") String lastName,

                                @Field("pushToken") String pushToken,
                                @Field("pushEnabled") String pushEnabled,

                                @Field("model") String model,
                                @Field("clientId") String clientId,
                                @Field("deviceType") String deviceType,

                                @Field("currentCountry") String currentCountry,
                                @Field("appVersion") String version,
                                @Field("osType") String osType,
                                @Field("osVersion") String osVersion,
                                @Field("locale") String locale,
                                @Field("timeZone") String timezoneName,
                                @Field("autoRequestNonOrganizationUserAccess") boolean autoRequestNonOrganizationUserAccess
    );


    /**
     * Asynchronous sign-in with email and password plus device and locale details, with the
     * Skeleton reply reaching cb; newPassword is an extra field, and when it is null it is left
     * out of the form.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/auth")
    void auth(
              @Field("email") String email,
              @Field("password") String password,
              @Field("newPassword") String newPassword,


              @Field("pushToken") String pushToken,
              @Field("pushEnabled") String pushEnabled,

              @Field("model") String model,
              @Field("clientId") String clientId,
              @Field("deviceType") String deviceType,

              @Field("name") String deviceName,
              @Field("currentCountry") String currentCountry,
              @Field("appVersion") String version,
              @Field("osType") String osType,
              @Field("osVersion") String osVersion,
              @Field("locale") String locale,
              @Field("timeZone") String timezoneName,

              Callback<BackendResponse<Skeleton>> cb
    );

    /**
     * Only the email is sent; the Boolean reply comes back through cb.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/users/resetPassword")
    void resetPassword(
                       @Field("email") String email,

                       Callback<BackendResponse<Boolean>> cb);

    /**
     * GETs the ping endpoint of the user's service serviceId; nothing is sent besides the two path
     * ids.
     */
    @GET("/users/{userId}/services/{serviceId}/ping")
    void checkSalesforce(@Path("userId") long userId,
                           @Path("serviceId") long serviceId,
                           Callback<BackendResponse<Boolean>> cb);

    /**
     * Posts otherId as the only form field to the follow endpoint of the user's service serviceId.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/users/{userId}/services/{serviceId}/follow")
    void followJalbetor(@Path("userId") long userId,
                               @Path("serviceId") long serviceId,
                               @Field("otherId") String otherId,

                               Callback<BackendResponse<Boolean>> cb);

    /**
     * phone and code go into the query string and a String comes back through cb; a null value for
     * either is dropped from the URL.
     */
    @GET("/frontend/url/phone/verified")
    void getVerifyUrl(@Query("phone") String phone,
                           @Query("code") String code,
                           Callback<BackendResponse<String>> cb);

    /**
     * recipient is a long here, unlike the String recipient of sendInviteEmail, so it is always
     * present in the form.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/invite/autoPost")
    void sendAutoPost(@Field("recipient") long recipient,
                           Callback<BackendResponse<AutoPost>> cb);

    /**
     * Both values are path segments.
     */
    @POST("/users/{userId}/invite/device/{extension}")
    void askForExtension(@Path("userId") long userId,
                              @Path("extension") String extension,
                              Callback<BackendResponse<Boolean>> cb);

    /**
     * No parameter names the user; the fixed /users/me path is requested, and the Skeleton reply
     * reaches cb.
     */
    @GET("/users/me")
    void getSkeleton(Callback<BackendResponse<Skeleton>> cb);

    /**
     * Asynchronous post of the current device, push and locale details for userId; the reply is a
     * Skeleton, like the reply of the sign-in calls.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/users/{userId}/session")
    void sendSession(@Path("userId") long userId,
                          @Field("currentCountry") String currentCountry,
                          @Field("locale") String locale,

                          @Field("pushToken") String pushToken,
                          @Field("pushEnabled") String pushEnabled,

                          @Field("deviceType") String deviceType,
                          @Field("model") String model,
                          @Field("clientId") String clientId,
                          @Field("name") String deviceName,

                          @Field("appVersion") String version,
                          @Field("osType") String osType,
                          @Field("osVersion") String osVersion,
                          @Field("timeZone") String timezoneName,

                          Callback<BackendResponse<Skeleton>> cb);

    /**
     * Posts to the same endpoint as addGoogleService and differs only in fields: this one sends
     * the service user id, names, accessToken and secret, where addGoogleService sends an
     * authCode. active is a String, not a boolean, so the caller chooses its text form.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/users/{userId}/services")
    BackendResponse<User> addGeneralService(@Path("userId") long userId,
                                 @Field("applicationId") String applicationId,
                                 @Field("serviceName") String serviceName,
                                 @Field("serviceUserId") String serviceUserId,
                                 @Field("fullName") String fullName,
                                 @Field("vanityName") String vanityName,
                                 @Field("accessToken") String accessToken,
                                 @Field("secret") String secret,
                                 @Field("itemType") String itemType,
                                 @Field("active") String active);


    /**
     * Same endpoint as addGeneralService, with authCode in place of the token, the secret, the
     * full name and the service user id fields.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/users/{userId}/services")
    BackendResponse<User> addGoogleService(@Path("userId") long userId,
                                        @Field("applicationId") String applicationId,
                                        @Field("serviceName") String serviceName,
                                        @Field("vanityName") String vanityName,
                                        @Field("authCode") String authCode,
                                        @Field("itemType") String itemType,
                                        @Field("active") String active);


    /**
     * Blocking sign-in through a linked service; the service path segment picks the URL, while
     * serviceName is sent separately as a form field, so the two are set independently.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/services/{service}/login")
    BackendResponse<Skeleton> loginWithService(@Path("service") String service,

                                        @Field("serviceName") String serviceName,
                                        @Field("serviceUserId") String serviceUserId,
                                        @Field("accessToken") String accessToken,
                                        @Field("vanityName") String vanityName,
                                        @Field("fullName") String fullName,
                                        @Field("applicationId") String applicationId,
                                        @Field("secret") String secret,
                                        @Field("active") String active,
                                        @Field("itemType") String itemType,
                                        @Field("pushToken") String pushToken,
                                        @Field("pushEnabled") String pushEnabled,

                                        @Field("deviceType") String deviceType,
                                        @Field("model") String model,
                                        @Field("clientId") String clientId,
                                        @Field("name") String deviceName,
                                        @Field("currentCountry") String currentCountry,
                                        @Field("appVersion") String version,
                                        @Field("osType") String osType,
                                        @Field("osVersion") String osVersion,
                                        @Field("locale") String locale,
                                        @Field("timeZone") String timezoneName);

    /**
     * Same endpoint as loginWithService, with authCode replacing serviceUserId, accessToken,
     * fullName and secret.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/services/{service}/login")
    BackendResponse<Skeleton> loginWithGooglePlus(@Path("service") String service,

                                           @Field("serviceName") String serviceName,
                                           @Field("authCode") String authCode,
                                           @Field("vanityName") String vanityName,
                                           @Field("applicationId") String applicationId,
                                           @Field("active") String active,
                                           @Field("itemType") String itemType,
                                           @Field("pushToken") String pushToken,
                                           @Field("pushEnabled") String pushEnabled,

                                           @Field("deviceType") String deviceType,
                                           @Field("model") String model,
                                           @Field("clientId") String clientId,
                                           @Field("name") String deviceName,
                                           @Field("currentCountry") String currentCountry,
                                           @Field("appVersion") String version,
                                           @Field("osType") String osType,
                                           @Field("osVersion") String osVersion,
                                           @Field("locale") String locale,
                                           @Field("timeZone") String timezoneName);

    /**
     * Pages through the relations of one source item; offset 40 and pageSize 20, for example, give
     * ?offset=40&pageSize=20.
     */
    @GET("/users/{userId}/sources/{sourceName}/contacts/{sourceItemId}/relations")
    BackendResponse<Relation> getRelations(@Path("userId") long userId,
                                   @Path("sourceName") String sourceName,
                                   @Path("sourceItemId") String sourceItemId,
                                   @Query("offset") long offset,
                                   @Query("pageSize") long pageSize
    );

    /**
     * The callSid parameter fills the {callSid} path segment, so the caller must pass the call's
     * SID value.
     */
    @POST("/users/{userId}/pbx/calls/{callSid}/heartbeat")
    void sendHeartbeatPing(@Path("userId") long userId,
                                       @Path("callSid") String callSid,

                                       Callback<BackendResponse<Boolean>> cb);

    /**
     * sendCrmDebug and extractData post to one endpoint and differ in headers, and this one labels
     * the file as a zip. The {userId} segment is filled from targetId, and requesterEmail goes
     * into the path, not the form.
     */
    @Headers({"Content-Disposition: application/zip"})
    @POST("/users/{userId}/debug/data/submit/{requesterEmail}")
    BackendResponse<Boolean> sendCrmDebug(@Path("userId") long targetId,
                                                @Path("requesterEmail") String email,
                                                @Body TypedFile debugInfo);

    /**
     * The headers declare gzip content and an SQLite file. Nothing in this declaration compresses
     * the body, so the file passed must already be gzip data for the header to hold.
     */
    @Headers({"Content-encoding: gzip", "Content-Disposition: application/x-sqlite3"})
    @POST("/users/{userId}/debug/data/submit/{requesterEmail}")
    BackendResponse<Boolean> extractData(@Path("userId") long targetId,
                                               @Path("requesterEmail") String email,
                                               @Body TypedFile databaseFile);

    /**
     * callType picks the path. callHeartbeatPeriod is always sent because it is a primitive.
     */
    @FormUrlEncoded
    @POST("/users/{userId}/pbx/calls/{callType}")
    void pbxNotification(@Path("userId") long userId,
                                 @Path("callType") String callType,
                                 @Field("phoneNumber") String phoneNumber,
                                 @Field("callSid") String callerSid,
                                 @Field("callState") String callState,
                                 @Field("callHeartbeatPeriod") long callHeartbeatPeriod,

                                 Callback<BackendResponse<Boolean>> cb);

    /**
     * Sends number, smsId and messageText as the phoneNumber, smsSid and smsText form fields; any
     * that are null are left out.
     */
    @FormUrlEncoded
    @POST("/users/{userId}/pbx/sms/incoming")
    void smsNotification(@Path("userId") long userId,
                                 @Field("phoneNumber") String number,
                                 @Field("smsSid") String smsId,
                                 @Field("smsText") String messageText,

                                 Callback<BackendResponse<Boolean>> cb);

    /**
     * Blocking form post whose only field is currentCountry.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/users/{userId}/contacts/syncCompleted")
    BackendResponse<Boolean> sendSyncCompleted(@Path("userId") long userId,
                                                     @Field("currentCountry") String currentCountry);

    /**
     * Asynchronous form post of accountType and billingMode; the updated User reaches cb.
     */
    @FormUrlEncoded
    @POST("/users/{userId}/subscription")
    void subscribe(@Path("userId") long userId,
                                       @Field("accountType") String accountType,
                                       @Field("billingMode") String billingMode,
                                       Callback<BackendResponse<User>> cb);

    /**
     * soft is sent as a query parameter, and because it is a primitive it is always in the URL,
     * for example soft=true.
     */
    @DELETE("/users/{userId}/subscription")
    @FormUrlEncoded
    void unsubscribe(@Path("userId") long userId,
                         @Query("soft") boolean isSoft,
                         Callback<BackendResponse<User>> cb);

    // Start CRM API
    @FormUrlEncoded
    @POST("/services/{serviceName}/auth/credentials")
    void authCredentials(@Path("serviceName") String crmServiceName,
                         @Field("userName") String username,
                         @Field("password") String password,
                         @Field("itemType") String itemType,
                         Callback<BackendResponse<User>> cb);

    /**
     * Asynchronous sign-in for the service serviceType; createIfMissing is a primitive boolean and
     * so always in the form, while a null newPassword is omitted.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/services/{serviceName}/auth/exchange/credentials")
    void authCorporate(@Path("serviceName") String serviceType,

                              @Field("username") String username,
                              @Field("password") String password,
                              @Field("itemType") String itemType,
                              @Field("createIfMissing") boolean createIfMissing,
                              @Field("newPassword") String newPassword,

                              @Field("pushToken") String pushToken,
                              @Field("pushEnabled") String pushEnabled,

                              @Field("model") String model,
                              @Field("clientId") String clientId,
                              @Field("deviceType") String deviceType,

                              @Field("name") String deviceName,
                              @Field("currentCountry") String currentCountry,
                              @Field("appVersion") String version,
                              @Field("osType") String osType,
                              @Field("osVersion") String osVersion,
                              @Field("locale") String locale,
                              @Field("timeZone") String timezoneName,

                              Callback<BackendResponse<Skeleton>> cb
    );

    /**
     * Asynchronous GET of confidence stats for one phone number.
     */
    @GET("/directory/contacts/{phoneNumber}/confidence/stats")
    public void getConfidence(@Path("phoneNumber") String phoneNumber, Callback<BackendResponse<Confidence>> cb);

    /**
     * increaseConfidenceLevel and decreaseConfidenceLevel share this path, with POST here and
     * DELETE in the other; both name the origin and its item in the path and return a PDContact.
     */
    @POST("/directory/contacts/{phoneNumber}/origins/{originName}/{originItemId}/confidence")
    public void increaseConfidenceLevel(@Path("phoneNumber") String phoneNumber, @Path("originName") String origin, @Path("originItemId") String originItemId, Callback<BackendResponse<PDContact>> cb);

    /**
     * DELETE on the same path that increaseConfidenceLevel posts to.
     */
    @DELETE("/directory/contacts/{phoneNumber}/origins/{originName}/{originItemId}/confidence")
    public void decreaseConfidenceLevel(@Path("phoneNumber") String phoneNumber, @Path("originName") String origin, @Path("originItemId") String originItemId, Callback<BackendResponse<PDContact>> cb);

    /**
     * The new name is the only form field; the phone number goes in the path.
     */
    @FormUrlEncoded
    @Headers("Content-type: application/x-www-form-urlencoded")
    @POST("/directory/contacts/{phoneNumber}/origins/crowdsource/name")
    public void renameContactFromPhone(@Path("phoneNumber") String phoneNumber, @Field("name") String name, Callback<BackendResponse<Boolean>> cb);

    /**
     * POST here and DELETE in decreaseSpamCount act on one path; both carry only the number.
     */
    @POST("/directory/{phoneNumber}/spam")
    public void increaseSpamCount(@Path("phoneNumber") String phoneNumber, Callback<BackendResponse<Boolean>> cb);

    @DELETE("/directory/{phoneNumber}/spam")
    public void decreaseSpamCount(@Path("phoneNumber") String phoneNumber, Callback<BackendResponse<Boolean>> cb);

    /**
     * Blocking POST that refreshes the directory entry for key and returns it.
     */
    @POST("/directory/contacts/{key}/refresh")
    public BackendResponse<PDContact> refreshNonContact(@Path("key") String key);

    /**
     * Blocking lookup by key; minConfidence is a String, so a null one is dropped, while the
     * boolean flag is always sent, under the name filteredConfidence.
     */
    @GET("/directory/contacts/{key}")
    public BackendResponse<ArrayList<PDContact>> getGlobalDirectoryByKey(
            @Path("key") String key,
            @Query("target") String target,
            @Query("minConfidence") String minConfidence,
            @Query("filteredConfidence") boolean flag);


    /**
     * Despite the get name, this is a blocking POST to the refresh path, and the phoneNumber
     * parameter fills the {key} segment.
     */
    @POST("/directory/contacts/{key}/origins/{sourceName}/{sourceItemId}/refresh")
    public BackendResponse<RawContact> getSourceRawContactByItemId(
            @Path("key") String phoneNumber, @Path("sourceName") String sourceName,
            @Path("sourceItemId") String sourceItemId);

    /**
     * Looks up by originId and originName as query values rather than path segments.
     */
    @GET("/directory/institutions/search")
    public BackendResponse<PDContact> getGlobalDirectoryByOrigin(
            @Query("originId") String originId,
            @Query("originName") String originName);

    /**
     * Asynchronous GET of the opportunity stages for the user's source sourceName.
     */
    @GET("/users/{userId}/sources/{sourceName}/describe/entity/opportunity/stages")
    public void getCRMStages(@Path("userId") long userId, @Path("sourceName") String sourceName,
                             Callback<BackendResponse<ArrayList<OpportunityStage>>> cb);

    /**
     * The task travels in form fields; callDuration is an int and so always sent, even when it is
     * 0.
     */
    @FormUrlEncoded
    @POST("/users/{userId}/sources/{serviceName}/contacts/{serviceContactId}/tasks")
    public void addCRMTask(@Path("userId") long userId, @Path("serviceName") String serviceName,
                           @Path("serviceContactId") String serviceContactId,
                           @Field("originId") String originId, @Field("subject") String subject,
                           @Field("status") String status, @Field("description") String description,
                           @Field("callDuration") int callDuration,
                           Callback<BackendResponse<Boolean>> cb);

    /**
     * entity fills its own path segment, so one method serves notes on any entity the server
     * accepts; isPrivate is a primitive and always sent.
     */
    @FormUrlEncoded
    @POST("/users/{userId}/sources/{serviceName}/{entity}/{serviceContactId}/notes") // Yes, weird... multi level
    public void addCRMNote(@Path("userId") long userId, @Path("serviceName") String serviceName,
                           @Path("entity") String entity, @Path("serviceContactId") String serviceContactId,
                           @Field("originParentId") String originParentId, @Field("title") String title,
                           @Field("body") String body, @Field("isPrivate") boolean isPrivate,
                           Callback<BackendResponse<Boolean>> cb);

    /**
     * Same fields as addCRMNote, but the opportunities segment is fixed and opportunityId names
     * the item.
     */
    @FormUrlEncoded
    @POST("/users/{userId}/sources/{sourceName}/opportunities/{opportunityId}/notes")
    public void addCRMNoteToOpportunity(@Path("userId") long userId, @Path("sourceName") String sourceName,
                                        @Path("opportunityId") String opportunityId,
                                        @Field("originParentId") String originParentId, @Field("title") String title,
                                        @Field("body") String body, @Field("isPrivate") boolean isPrivate,
                                        Callback<BackendResponse<Boolean>> cb);

    /**
     * PUT with stage as the only form field; contactSourceId and entityId both go in the path.
     */
    @FormUrlEncoded
    @PUT("/users/{userId}/sources/{sourceName}/contacts/{contactSourceId}/opportunities/{entityId}")
    public void changeCRMOpportunityStage(@Path("userId") long userId, @Path("sourceName") String sourceName,
                                          @Path("contactSourceId") String contactSourceId,
                                          @Path("entityId") String entityId, @Field("stage") String stage,
                                          Callback<BackendResponse<Boolean>> cb);

    // end crm api

    @FormUrlEncoded
    @POST("/users/{userId}/services/{serviceId}/post/generic")
    public void shareFeedback(@Path("userId") long userId,
                              @Path("serviceId") long serviceId,
                              @Field("shortMessage") String shortMessage,
                              @Field("longMessage") String longMessage,
                              @Field("postUrl") String postUrl,
                              Callback<BackendResponse<String>> cb
    );

    /**
     * Forwards Google Play purchase fields in the form; purchaseTime and purchaseState are
     * primitives and always sent, while null strings are dropped.
     */
    @FormUrlEncoded
    @POST("/users/{userId}/subscription/googleplay")
    public void makeRealSubscription(
            @Path("userId") long userId,
            @Field("packageName") String packageName,
            @Field("orderId") String orderId,
            @Field("productId") String productId,
            @Field("developerPayload") String developerPayload,
            @Field("purchaseTime") long purchaseTime,
            @Field("purchaseState") int purchaseState,
            @Field("purchaseToken") String purchaseToken,
            @Field("accountType") String accountType,
            Callback<BackendResponse<User>> cb
    );

    // REMOVED SERVICE
    @DELETE("/users/{userId}/services/{serviceId}")
        public void removeService(@Path("userId") long userId,
                                @Path("serviceId") long serviceId,
                                Callback<BackendResponse<User>> cb
    );

    /**
     * POST with no body fields; groupId is a String here, while mergeRawContact takes it as a
     * long.
     */
    @POST("/users/{userId}/contacts/groups/{groupId}/pictures/check")
    public void sendPhotoLoadFailed(@Path("userId") long userId,
                              @Path("groupId") String groupId,
                              Callback<BackendResponse<ArrayList<RawContact>>> cb
    );

}
