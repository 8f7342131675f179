/*
 * Wraps the server calls for the signed-in user: app version lookup, token exchange, contact
 * matching, profile read and edit, and an image upload helper. Each nested request extends
 * CustomSpiceRequest, builds a URI from Tools.getBaseUrl(), sends it through
 * getRestTemplate().exchange with CRM bearer or basic headers, and returns the parsed body from
 * loadDataFromNetwork. The contact and profile requests answer a 401 by calling
 * LoginApi.GlobalLogin(this) and repeating the call once. Results also flow into shared
 * preferences (sync timestamp, bundle flag), the local database through UsersSpice, BundleSpice
 * and model update(), and a local broadcast. All three contact requests post the same "contacts"
 * JSON array to api/me/contacts.
 */
package com.draronia.zipt.networking.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsOAuthSigning;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.database.exception.DBWritingException;
import com.draronia.zipt.database.models.Numbers;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.database.spice.BundleSpice;
import com.draronia.zipt.database.spice.UsersSpice;
import com.draronia.zipt.models.crm.CredentialsVerification;
import com.draronia.zipt.models.crm.MeApiResponse;
import com.draronia.zipt.models.crm.NewVersion;
import com.draronia.zipt.models.crm.WebContactsSync;
import com.draronia.zipt.models.crm.data.WebContactsSyncData;
import com.draronia.zipt.networking.api.chat.UploadFileManagement;
import com.draronia.zipt.networking.spice.CustomSpiceRequest;
import com.draronia.zipt.utils.Tools;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

public class UsersApi {
    /**
     * Hands the file and listener to UploadFileManagement.BackgroundUploader aimed at
     * me/upload-image; the method is void, so the outcome reaches the caller only through
     * listener.
     */
    public static void UploadImage(File file, UploadFileManagement.OnUploadResponse listener, Context ctx){
        final String url = Tools.getBaseUrl() + "me/upload-image";
        new UploadFileManagement.BackgroundUploader(url, file, listener, true, ctx).execute();
    }

    /**
     * Fetches the Android version record with a bodyless GET; it has no 401 retry, so an
     * HttpClientErrorException goes straight to the caller.
     */
    public static class GetVersion extends CustomSpiceRequest<NewVersion> {

        public GetVersion() {
            super(NewVersion.class);
        }

        @Override
        public NewVersion loadDataFromNetwork() throws Exception {
            final String url = Tools.getBaseUrl() + "api/mobileversion/android";
            URI uri = new URI(url);

            // The body is null, so the GET carries only the bearer headers.
            HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(null, getCRMBearerAuthorizationHeaders());

            ResponseEntity<NewVersion> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.GET,
                    requestEntity,
                    NewVersion.class);

            NewVersion data = result.getBody();
            return data;
        }
    }

    /**
     * Exchanges either a phone-login token or a Digits session for server credentials; the
     * constructor used picks the mode, and both modes post a form to oauth/token with the stored
     * phone number as username.
     */
    public static class VerifyDigitsCredentials extends CustomSpiceRequest<CredentialsVerification> {
        private String oAuthToken;
        private String oAuthTokenSecret;
        private String facebookToken;
        private TwitterAuthToken twitterAuthToken;
        /**
         * Set to true only by the single-argument constructor; it selects the first branch in
         * loadDataFromNetwork.
         */
        private boolean isFacebook = false;

        /**
         * twitterAuthToken may be null here; the token is then built from oAuthToken and
         * oAuthTokenSecret when the request runs.
         */
        public VerifyDigitsCredentials(String oAuthToken, String oAuthTokenSecret, TwitterAuthToken twitterAuthToken) {
            super(CredentialsVerification.class);
            this.oAuthToken = oAuthToken;
            this.oAuthTokenSecret = oAuthTokenSecret;
            this.twitterAuthToken = twitterAuthToken;
        }

        public VerifyDigitsCredentials(String facebookAuth) {
            super(CredentialsVerification.class);
            this.isFacebook = true;
            this.facebookToken = facebookAuth;
        }

        @Override
        public CredentialsVerification loadDataFromNetwork() throws Exception {
            final String url = Tools.getBaseUrl() + "oauth/token";
            URI uri = new URI(url);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<>();
            if(isFacebook) {
                postParameters.add("access_token", facebookToken);
                postParameters.add("service_name", "facebookaccountkit");
            } else {
                // Signs OAuth echo headers with the app's Digits config and the user's token, then
                // forwards only the X-Verify-Credentials-Authorization value.
                TwitterAuthConfig authConfig = Digits.getInstance().getAuthConfig();
                if(twitterAuthToken == null) {
                    twitterAuthToken = new TwitterAuthToken(oAuthToken, oAuthTokenSecret);
                }
                DigitsOAuthSigning signing = new DigitsOAuthSigning(authConfig, twitterAuthToken);
                Map<String, String> authHeaders = signing.getOAuthEchoHeadersForVerifyCredentials();

                // If the header map lacks that key, this stays empty and the parameter is still
                // posted with an empty value.
                String x_verify_credentials = "";

                // The key comparison is exact and case-sensitive; if several entries matched, the
                // last one would win.
                for(Map.Entry<String, String> entry : authHeaders.entrySet()) {
                    if(entry.getKey().equals("X-Verify-Credentials-Authorization")){
                        x_verify_credentials = entry.getValue();
                    }
                }
                postParameters.add("X-Verify-Credentials-Authorization", x_verify_credentials);
                postParameters.add("service_name", "digits");
            }

            // Strips formatting but keeps an international prefix, e.g. "+44 (20) 555" has a plus,
            // becomes "4420555", then "+4420555"; a plus anywhere in the string is moved to the
            // front.
            String userPhoneNumber = ZiptApp.getSharedPreferences().getCustomString("my_phone_number");
            boolean plusFound = userPhoneNumber.contains("+");
            userPhoneNumber = Tools.replaceAllNonDigit(userPhoneNumber);
            if (plusFound) {
                userPhoneNumber = "+" + userPhoneNumber;
            }
            postParameters.add("username", userPhoneNumber);
            postParameters.add("grant_type", "password");
            postParameters.add("password", "1234");

            // Uses basic authorization headers, whereas every other request in this class sends
            // bearer headers.
            HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(postParameters, getCRMBasicAuthorizationHeaders());

            ResponseEntity<CredentialsVerification> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.POST,
                    requestEntity,
                    CredentialsVerification.class);

            CredentialsVerification data = result.getBody();
            return data;
        }
    }

    /**
     * Sends every number of every local user and returns the server response as is; the global
     * sync timestamp is recorded only when the response lists at least one entry.
     */
    public static class GetZiptContacts extends CustomSpiceRequest<WebContactsSync> {
        private List<Users> localUsers;
        /**
         * Reused buffer for the outgoing numbers; syncWeb clears it first, so the retry after a
         * 401 does not post each number twice.
         */
        private List<String> localPhoneNumbers = new ArrayList<>();

        public GetZiptContacts(List<Users> localusers) {
            super(WebContactsSync.class);
            this.localUsers = localusers;
        }

        @Override
        public WebContactsSync loadDataFromNetwork() throws Exception {
            WebContactsSync responseValue = null;

            // A 401 triggers one GlobalLogin and a single retry; if the login fails, the original
            // exception is rethrown, as is any other client error.
            try {
                responseValue = syncWeb();
            } catch (HttpClientErrorException e) {
                if(e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if(loginResponse) {
                        responseValue = syncWeb();
                    } else {
                        throw e;
                    }
                } else {
                    throw e;
                }
            }

            // A null response, null data or empty list all count as no result: the timestamp is
            // left unchanged, but the response is still returned.
            boolean isError = (responseValue == null || responseValue.data == null || responseValue.data.size() <= 0);

            if(!isError) {
                ZiptApp.getSharedPreferences().setGlobalSyncDoneTimestamp();
            }

            return responseValue;
        }

        private WebContactsSync syncWeb() throws URISyntaxException {
            localPhoneNumbers.clear();
            if(localUsers != null) {
                for(Users user : localUsers){
                    // Each user's getNumbers() must be non-null, since it is iterated directly.
                    List<Numbers> numbers = user.getNumbers();

                    for(Numbers phoneNumber : numbers){
                        localPhoneNumbers.add(phoneNumber.getNumber());
                    }
                }
            }

            final String url = Tools.getBaseUrl() + "api/me/contacts";
            URI uri = new URI(url);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<>();
            // The whole list goes as one form field, e.g. numbers +1555 and +1666 give
            // contacts=["+1555","+1666"].
            postParameters.add("contacts", new JSONArray(localPhoneNumbers).toString());

            HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(postParameters, getCRMBearerAuthorizationHeaders());

            ResponseEntity<WebContactsSync> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.POST,
                    requestEntity,
                    WebContactsSync.class);

            WebContactsSync data = result.getBody();
            return data;
        }
    }

    /**
     * Matches the server's known numbers back onto the local Users, marks those users and numbers
     * as Zipt, saves them, and returns true when anything failed.
     */
    public static class ContactsSyncWeb extends CustomSpiceRequest<Boolean> {
        private List<Users> localUsers;
        private List<String> localPhoneNumbers = new ArrayList<>();
        /**
         * When true, a successful run still leaves the global sync timestamp untouched, so a
         * partial sync is not recorded as a full one.
         */
        private boolean isSmallSync;

        public ContactsSyncWeb(List<Users> localusers) {
            super(Boolean.class);
            this.localUsers = localusers;
            this.isSmallSync  = false;
        }

        public ContactsSyncWeb(List<Users> localusers, boolean isSmallSync) {
            super(Boolean.class);
            this.localUsers = localusers;
            this.isSmallSync  = isSmallSync;
        }

        @Override
        public Boolean loadDataFromNetwork() throws Exception {
            WebContactsSync responseValue = null;

            // On a 401, logs in once and retries; if login fails the original exception is
            // rethrown.
            try {
                responseValue = syncWeb();
            } catch (HttpClientErrorException e) {
                if(e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if(loginResponse) {
                        responseValue = syncWeb();
                    } else {
                        throw e;
                    }
                }
            }

            boolean isError = false;
            // For each server entry, users are scanned in list order; the first user with a number
            // equal to webItem.phoneNumber gets the photo URL (if non-empty), ziptType 1, and
            // update(), then the scan breaks. If two users share a number, only the first is
            // marked. localUsers must be non-null on this path.
            if(responseValue != null && responseValue.data != null && responseValue.data.size() > 0) {
                for(WebContactsSyncData webItem : responseValue.data){
                    for(int i=0; i<localUsers.size();i++){
                        boolean isUserNoFound = false;
                        Users user = localUsers.get(i);

                        List<Numbers> numbers = user.getNumbers();

                        // All numbers of the matched user are checked, so several matching numbers
                        // are each marked and saved.
                        for(Numbers phoneNumber : numbers){
                            if(phoneNumber.getNumber().equals(webItem.phoneNumber)){
                                if(webItem.images != null && !TextUtils.isEmpty(webItem.images.original)) {
                                    user.setWebPhotoUrl(webItem.images.original);
                                }
                                user.setZiptType(1);
                                phoneNumber.setIsZipt(1);
                                // A failed save is logged and flagged, but the loops keep going so
                                // other records are still written.
                                try {
                                    phoneNumber.update();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isError = true;
                                }
                                isUserNoFound = true;
                            }
                        }
                        if(isUserNoFound){
                            try {
                                user.update();
                            } catch (Exception e) {
                                e.printStackTrace();
                                isError = true;
                            }
                            break;
                        }
                    }
                }
            } else {
                // A missing or empty response is reported as an error.
                Log.d("SINEK","error");
                isError = true;
            }

            if(!isError && !isSmallSync) {
                ZiptApp.getSharedPreferences().setGlobalSyncDoneTimestamp();
            }

            // true means failure; false only when the response had entries and every save
            // succeeded.
            return isError;
        }

        private WebContactsSync syncWeb() throws URISyntaxException {
            localPhoneNumbers.clear();
            if(localUsers != null) {
                for(Users user : localUsers){
                    List<Numbers> numbers = user.getNumbers();

                    for(Numbers phoneNumber : numbers){
                        localPhoneNumbers.add(phoneNumber.getNumber());
                    }
                }
            }

            final String url = Tools.getBaseUrl() + "api/me/contacts";
            URI uri = new URI(url);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<>();
            postParameters.add("contacts", new JSONArray(localPhoneNumbers).toString());

            HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(postParameters, getCRMBearerAuthorizationHeaders());

            ResponseEntity<WebContactsSync> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.POST,
                    requestEntity,
                    WebContactsSync.class);

            WebContactsSync data = result.getBody();
            return data;
        }
    }

    /**
     * Asks the contacts endpoint about a single number and reports true when the response has any
     * entry; the entries themselves are not compared with phoneNumber.
     */
    public static class CheckIsZiptNumber extends CustomSpiceRequest<Boolean>{
        private List<String> localPhoneNumbers = new ArrayList<>();
        private String phoneNumber;

        public CheckIsZiptNumber(String phoneNumber){
            super(Boolean.class);
            this.phoneNumber = phoneNumber;
        }

        @Override
        public Boolean loadDataFromNetwork() throws Exception {
            WebContactsSync responseValue = null;

            // On a 401, logs in once and retries; a failed login or any other client error is
            // rethrown.
            try {
                responseValue = syncWeb();
            } catch (HttpClientErrorException e) {
                if(e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if(loginResponse) {
                        responseValue = syncWeb();
                    } else {
                        throw e;
                    }
                } else {
                    throw e;
                }
            }

            boolean isZipt = false;
            if(responseValue != null && responseValue.data != null && responseValue.data.size() > 0) {
              isZipt = true;
            }

            return isZipt;
        }

        private WebContactsSync syncWeb() throws URISyntaxException {
            localPhoneNumbers.clear();
            // The number is sent as given, without the digit normalization used for the login
            // username.
            localPhoneNumbers.add(phoneNumber);

            final String url = Tools.getBaseUrl() + "api/me/contacts";
            URI uri = new URI(url);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<>();
            postParameters.add("contacts", new JSONArray(localPhoneNumbers).toString());

            HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(postParameters, getCRMBearerAuthorizationHeaders());

            ResponseEntity<WebContactsSync> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.POST,
                    requestEntity,
                    WebContactsSync.class);

            WebContactsSync data = result.getBody();
            return data;
        }
    }

    /**
     * Reads the user's profile, writes it to the local database, then sets the "Bundle purchased"
     * flag and broadcasts the bundle state to in-process listeners.
     */
    public static class GetMyProfile extends CustomSpiceRequest<MeApiResponse> {
        private Context context;

        public GetMyProfile(Context context) {
            super(MeApiResponse.class);
            this.context = context;
        }

        @Override
        public MeApiResponse loadDataFromNetwork() throws Exception {
            MeApiResponse responseValue = null;

            // On a 401, logs in once and retries; a failed login rethrows the original exception.
            try {
                responseValue = getMyProfile();
            } catch (HttpClientErrorException e) {
                if(e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if(loginResponse) {
                        responseValue = getMyProfile();
                    } else {
                        throw e;
                    }
                }
            }
            return responseValue;
        }

        private MeApiResponse getMyProfile() throws URISyntaxException, PackageManager.NameNotFoundException, DBWritingException {
            final String url = Tools.getBaseUrl() + "api/me";
            URI uri = new URI(url);

            HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(null, getCRMBearerAuthorizationHeaders());

            ResponseEntity<MeApiResponse> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.GET,
                    requestEntity,
                    MeApiResponse.class);

            MeApiResponse data = result.getBody();

            if(data != null && data.data != null) {
                // Only the profile fields the response carries are passed; the other positions are
                // given as null, and the image is the original-size URL when images is present.
                UsersSpice.saveMeDataToLocalDB(context, data.data.name, data.data.email, null, null, data.data.nationality, null, null, data.data.isAutoTop, null, data.data.dateOfBirth, data.data.images != null ? data.data.images.original : null,
                        data.data.pushToken, data.data.balance, data.data.chatToken, data.data.ambassadors, data.data.gender);
            }

            // A bundle counts as purchased only when success is true and the bundle id is
            // non-empty. Any other outcome, including a null body, stores false and broadcasts
            // BundleNumber 0, so listeners get a value on every completed fetch.
            if(data != null && data.success && data.data != null && data.data.bundles != null && !TextUtils.isEmpty(data.data.bundles.getId())){
                ZiptApp.getSharedPreferences().setCustomBoolean("Bundle purchased", true);
                Intent inBroadcastFirst = new Intent();
                inBroadcastFirst.setAction("ActionBundleNumberNumber");
                inBroadcastFirst.putExtra("BundleNumber", 1);
                LocalBroadcastManager.getInstance(context).sendBroadcast(inBroadcastFirst);
            } else {
                ZiptApp.getSharedPreferences().setCustomBoolean("Bundle purchased", false);
                Intent inBroadcastFirst = new Intent();
                inBroadcastFirst.setAction("ActionBundleNumberNumber");
                inBroadcastFirst.putExtra("BundleNumber", 0);
                LocalBroadcastManager.getInstance(context).sendBroadcast(inBroadcastFirst);
            }

            return data;
        }
    }

    /**
     * Sends the caller's profile changes with a PUT to api/me, adds platform and app version, and
     * saves the returned profile locally.
     */
    public static class EditMyProfile extends CustomSpiceRequest<MeApiResponse> {
        private Context context;
        /**
         * Owned by the caller and changed in place: platform and version are written into this map
         * and overwrite any keys with the same name.
         */
        private HashMap<String, String> postParams;
        /**
         * Not sent to the server; it only goes into the local save.
         */
        private String balanceAlert;

        public EditMyProfile(Context context, HashMap<String, String> postParams, String balanceAlert) {
            super(MeApiResponse.class);
            this.context = context;
            this.postParams = postParams;
            this.balanceAlert = balanceAlert;
        }

        @Override
        public MeApiResponse loadDataFromNetwork() throws Exception {
            MeApiResponse responseValue = null;

            // On a 401, logs in once and retries; a failed login rethrows the original exception.
            try {
                responseValue = editMyProfile();
            } catch (HttpClientErrorException e) {
                if(e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if(loginResponse) {
                        responseValue = editMyProfile();
                    } else {
                        throw e;
                    }
                }
            }
            return responseValue;
        }

        private MeApiResponse editMyProfile() throws URISyntaxException, PackageManager.NameNotFoundException, DBWritingException {
            final String url = Tools.getBaseUrl() + "api/me";
            URI uri = new URI(url);

            MultiValueMap<String, String > multiValueMap = new LinkedMultiValueMap<>();

            postParams.put("platform", "android");
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Version name and code joined by a space, e.g. name 2.1 and code 40 give "2.1 40".
            String version = String.format("%s %s", pInfo.versionName, pInfo.versionCode);
            postParams.put("version", version);

            // Each key becomes a single form value; HashMap iteration gives no fixed field order.
            for (Map.Entry<String, String> entry : postParams.entrySet()) {
                multiValueMap.add(entry.getKey(), entry.getValue());
            }

            HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(multiValueMap, getCRMBearerAuthorizationHeaders());

            ResponseEntity<MeApiResponse> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.PUT,
                    requestEntity,
                    MeApiResponse.class);

            MeApiResponse data = result.getBody();

            if(data != null && data.data != null) {
                // Same save as in GetMyProfile, except that balanceAlert is passed in place of
                // null.
                UsersSpice.saveMeDataToLocalDB(context, data.data.name, data.data.email, null, null, data.data.nationality, null, null, data.data.isAutoTop, balanceAlert, data.data.dateOfBirth, data.data.images != null ? data.data.images.original : null, data.data.pushToken,
                        data.data.balance, data.data.chatToken, data.data.ambassadors, data.data.gender);
            }

            // Stores the bundle through BundleSpice only when its id is non-empty; unlike
            // GetMyProfile, success is not checked and neither the "Bundle purchased" flag nor a
            // broadcast is touched.
            if(data != null && data.data != null && data.data.bundles != null && !TextUtils.isEmpty(data.data.bundles.getId())) {
                BundleSpice.setBundle(data.data.bundles);
            }

            return data;
        }
    }
}
