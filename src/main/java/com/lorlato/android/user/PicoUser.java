/*
 * Keeps one process-wide record of the device's store user: its installation identifier, access
 * token, store user id and the parsed PCStoreUser. It keeps these in step with the server and with
 * an encrypted profile file. A ping runs fetchInfoFromServer, which reads the file on a background
 * thread and posts back to the main looper. It then either GETs the existing user or POSTs a new
 * one and saves the returned credentials to the file. The _pinging and _connected flags gate later
 * work: metadata updates from the link methods and push-token saves are parked in fields when they
 * cannot be sent yet, and replayed after a successful fetch.
 */
package com.lorlato.android.user;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.lorlato.android.PicoManager;
import com.lorlato.android.data.PCModelObjectParser;
import com.lorlato.android.data.PCStoreUser;
import com.lorlato.android.network.IPicoPingable;
import com.lorlato.android.network.IPicoPinger;
import com.lorlato.android.network.PicoHTTPClient;
import com.lorlato.android.network.PicoNetworkManager;
import com.lorlato.android.utils.PCLogger;
import com.lorlato.android.utils.PicoFileManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.openudid.OpenUDID_manager;

/**
 * Implements IPicoPingable so a pinger can drive it through ping, pinging and connected; the
 * shared instance comes from currentUser.
 */
public class PicoUser implements IPicoPingable {

    /**
     * Passed to PicoFileManager for both encrypting and decrypting the profile file, so the read
     * and the write must use the same value for a saved profile to be read back.
     */
    private static final String PROFILE_ENCRYPTION_PASSPHRASE = "pcusrpass";
    private static final String PROFILE_FILENAME = "pcusr";
    /**
     * Joins installation identifier, access token and store user id in the profile;
     * fetchPersistentData accepts only a three-part split, so a value containing this separator
     * makes the saved profile count as absent.
     */
    private static final String PERSISTENT_DATA_SEPARATOR = ":";
    /**
     * Name of the HTTP client queue used by every request in this class; fetchInfoFromServer
     * clears its cache before each fetch.
     */
    private static final String REQUEST_QUEUE_ID = "com.lorlato.android.PicoUser";

    /**
     * Body key for the push token in the saveGCMRegistrationID POST.
     */
    private static final String PUSH_TOKEN_NAME = "push_token";
    /**
     * Body key wrapping account metadata in the create, push-token and PATCH requests.
     */
    private static final String ACCOUNT_META_NAME = "account_meta";
    /**
     * Key under account_meta that carries the installation identifier when a new user is created.
     */
    private static final String DEVICE_IDENTIFIER_NAME = "device_identifier";

    /**
     * Single shared instance, created lazily by currentUser.
     */
    private static PicoUser _currentUser = null;

    /**
     * Public listeners told whether a profile was found; dispatchPersistentDataFound walks them on
     * every fetch and again after a new profile is saved.
     */
    public List<FoundPersistentDataListener> persistentDataListeners =
            new ArrayList<FoundPersistentDataListener>();
    /**
     * Read from the profile file or, when none is usable, taken from OpenUDID_manager before a
     * user is created.
     */
    String _installationIdentifier;
    /**
     * Comes from the profile or from the latest server response, and is also pushed to
     * PicoHTTPClient for authenticated requests.
     */
    String _accessToken;
    /**
     * Comes from the profile or from a create response; getStoreUserId prefers the parsed
     * storeUser's id over this.
     */
    String _storeUserId;
    /**
     * Pinger from the latest accepted ping; it is told of success or failure when the fetch ends,
     * and may be null.
     */
    IPicoPinger pinger;
    /**
     * UPDATING_INFO while a fetch runs, IDLE once it settles; null until the first fetch.
     */
    private Status _status;
    private PCStoreUser storeUser;
    /**
     * Set true only when a fetch's response was accepted into storeUser;
     * updateStoreUserAccountMetaData sends nothing while this is false.
     */
    boolean _connected = false;
    /**
     * Set by ping and cleared when the fetch ends; while true it blocks a second ping and
     * setStoreUser, and defers metadata updates.
     */
    boolean _pinging = false;
    /**
     * Listener of a metadata update that could not be sent yet; a later deferral replaces it, and
     * resumeUpdateStoreUserWithAccountMetaData replays it.
     */
    UpdateStoreUserAccountMetaDataListener updateStoreUserAccountMetaDataListener  = null;

    /**
     * Push-token save parked by saveGCMRegistrationID while credentials are missing; these three
     * fields are replayed together by fetchInfoFromServer and cleared once the request answers.
     */
    String gcmRegistrationId = null;
    String clientAppUserId = null;
    SaveGCMRegistrationIDListener saveGCMRegistrationIDListener = null;

    /**
     * Attributes gathered by the link methods; entries are never removed, so each PATCH carries
     * every attribute set so far.
     */
    private final AccountMetaData accountMetaData = new AccountMetaData();

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static PicoUser currentUser() {
        if(_currentUser == null) {
            _currentUser = new PicoUser();
        }
        return _currentUser;
    }

    @Override
    public boolean connected() {
        return _connected;
    }

    @Override
    public boolean pinging() {
        return _pinging;
    }

    @Override
    public void ping(IPicoPinger pinger) {
        // Ignores the call while a fetch is running, so the earlier pinger keeps receiving the
        // result.
        if (!_pinging) {
            this.pinger = pinger;
            _pinging = true;
            // The result usually arrives later through pinger; when the shared folder is missing,
            // fetchPersistentData fails the ping before this call returns.
            this.fetchInfoFromServer();
        }
    }

    public void fetchInfoFromServer() {
        PCLogger.d("LorlaToAndroidSDK", "[PicoUser.fetchInfoFromServer]");
        // Status stays UPDATING_INFO until one of the end paths below sets IDLE.
        this.setStatus(Status.UPDATING_INFO);

        // fetch persistent data first
        this.fetchPersistentData(new PersistentDataFoundListener() {
            // fetchPersistentData fills the three credential fields before invoking this callback
            // on the main thread; when the shared folder is missing it fails the ping itself and
            // never calls back.
            @Override
            public void onPersistentDataFound(String installationIdentifier, String userAccessToken) {
                // Both identifier and token must be present; the store user id is not part of this
                // test.
                final boolean dataFound = installationIdentifier != null && userAccessToken != null;
                // HTTP method: 1 = POST (create user), 0 = GET (fetch existing user)
                int method = 1;
                String urlPath;
                if(dataFound) {
                    method = 0;
                    // GET of the current user; the random r value gives each request a distinct
                    // URL.
                    urlPath = "stores/" + PicoManager.getInstance().storeId() + "/store_users/me?r=" + new Random().nextInt();
                    // Uses the token just loaded from the profile so the GET is authenticated.
                    PicoHTTPClient.getInstance().setUserAccessToken(_accessToken);
                    PCLogger.d("LorlaToAndroidSDK", "Existing installation identifier found: " + _installationIdentifier);
                    PCLogger.d("LorlaToAndroidSDK", "Existing user access token found");

                    // Replays a push-token save parked earlier. It is sent only if _storeUserId
                    // was loaded as well; otherwise saveGCMRegistrationID parks the values again.
                    if (gcmRegistrationId != null
                            && clientAppUserId != null
                            && saveGCMRegistrationIDListener != null) {
                        saveGCMRegistrationID(gcmRegistrationId, clientAppUserId, saveGCMRegistrationIDListener);
                    }
                }
                else {
                    // No usable profile, so a new identifier is taken from OpenUDID_manager and
                    // sent with the POST that creates the user.
                    _installationIdentifier = OpenUDID_manager.getOpenUDID();
                    PCLogger.d("LorlaToAndroidSDK", "New installation identifier created: " + _installationIdentifier);
                    PCLogger.d("LorlaToAndroidSDK", "User access token present: " + (_accessToken != null));

                    // POSTing to the collection creates a store user; the response must carry
                    // store_user_id and user_access_token to be accepted below.
                    urlPath = "stores/" + PicoManager.getInstance().storeId() + "/store_users";
                }

                // Listeners hear the lookup result before the request is made; on the create path
                // they get onFail now and onSuccess later if the new profile is saved and parsed.
                dispatchPersistentDataFound(dataFound);

                // Built only on the create path; the GET passes null.
                JSONObject params = null;
                try {
                    if (!dataFound) {
                        // Example body for a new user:
                        // {"account_meta":{"device_identifier":"<id>"}}.
                        params = new JSONObject();
                        JSONObject deviceIdentifierJSON = new JSONObject();
                        deviceIdentifierJSON.put(DEVICE_IDENTIFIER_NAME, _installationIdentifier);
                        params.put(ACCOUNT_META_NAME, deviceIdentifierJSON);
                        PCLogger.d("LorlaToAndroidSDK", "Sending params to server: " + params.toString());
                    }

                    PCLogger.d("LorlaToAndroidSDK", "Base URL: " + PicoHTTPClient.getInstance().baseURL());
                    PCLogger.d("LorlaToAndroidSDK", "Server API path: " + PicoHTTPClient.getInstance().serverAPIPath());
                    PicoHTTPClient client = PicoHTTPClient.getInstance();
                    client.clearRequestQueueCache(REQUEST_QUEUE_ID);
                    // Volley's Method constants use 0 for GET and 1 for POST, matching the method
                    // chosen above.
                    client.makeJSONRequestOnQueue(
                            REQUEST_QUEUE_ID,
                            method,
                            urlPath,
                            params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(final JSONObject response) {
                                    // save installation identifier if it's new
                                    PCLogger.d("LorlaToAndroidSDK", response.toString());

                                    // Create path: the credentials must be written to the profile
                                    // before the user counts as connected.
                                    if (!dataFound) {
                                        if (response.has("store_user_id")
                                                && response.has("user_access_token")) {
                                            PCLogger.d("LorlaToAndroidSDK", "Saving new installation identifier...");
                                            // savePersistentData copies store_user_id and
                                            // user_access_token into the fields, writes them to
                                            // the profile file on a background thread, and answers
                                            // on the main thread.
                                            savePersistentData(response, new PersistentDataSavedListener() {
                                                @Override
                                                public void onPersistentDataSaved(boolean saved) {
                                                    PCLogger.d("LorlaToAndroidSDK", "Received installation identifier saved result: " + saved);
                                                    if (saved) {
                                                        PCLogger.d("LorlaToAndroidSDK", "New installation identifier saved!");
                                                        // Parses the response into storeUser; a false result
                                                        // makes the ping fail.
                                                        boolean connected = updateStoreUserWithJSONString(response.toString());
                                                        _connected = connected;
                                                        if (pinger != null) {
                                                            if (connected) {
                                                                // Listeners that got onFail before the request now
                                                                // learn that a profile exists.
                                                                dispatchPersistentDataFound(true);
                                                                pinger.onPingSuccess(PicoUser.this);
                                                                // Hands any parked metadata update back to
                                                                // updateStoreUserAccountMetaData.
                                                                resumeUpdateStoreUserWithAccountMetaData();
                                                                // The pending push-token save can now go out,
                                                                // because savePersistentData has just set both the
                                                                // token and the store user id.
                                                                if (gcmRegistrationId != null
                                                                        && clientAppUserId != null
                                                                        && saveGCMRegistrationIDListener != null) {
                                                                    saveGCMRegistrationID(gcmRegistrationId, clientAppUserId, saveGCMRegistrationIDListener);
                                                                }
                                                            }
                                                            else {
                                                                pinger.onPingFail(PicoUser.this);
                                                            }
                                                        }
                                                    }
                                                    else {
                                                        PCLogger.d("LorlaToAndroidSDK", "Cannot save new installation identifier!");
                                                        _connected = false;
                                                        if (pinger != null) {
                                                            pinger.onPingFail(PicoUser.this);
                                                        }
                                                    }
                                                    // Both outcomes of the save end the fetch here.
                                                    _pinging = false;
                                                    setStatus(Status.IDLE);
                                                }
                                            });
                                        } else {
                                            // missing store_user_id or user_access_token..
                                            Log.e("LorlaToAndroidSDK", "store_user_id or user_access_token not found!");
                                            // The response lacked one of the required keys, so
                                            // nothing is saved and the ping fails.
                                            _connected = false;
                                            if (pinger != null) {
                                                pinger.onPingFail(PicoUser.this);
                                            }
                                            _pinging = false;
                                            setStatus(Status.IDLE);
                                        }
                                    } else {
                                        // Existing-user path: the response replaces storeUser
                                        // unless its store_user_id differs from the one already
                                        // held.
                                        boolean connected = updateStoreUserWithJSONString(response.toString());
                                        _connected = connected;
                                        // Cleared before the callbacks, because
                                        // updateStoreUserAccountMetaData sends only when not
                                        // pinging and connected, and the resumed update below
                                        // depends on that.
                                        _pinging = false;
                                        setStatus(Status.IDLE);

                                        if (pinger != null) {
                                            if (connected) {
                                                pinger.onPingSuccess(PicoUser.this);
                                                resumeUpdateStoreUserWithAccountMetaData();
                                            }
                                            else {
                                                pinger.onPingFail(PicoUser.this);
                                            }
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Any transport or HTTP error fails the ping and marks the
                                    // user disconnected.
                                    PCLogger.d("LorlaToAndroidSDK", error.toString());
                                    _connected = false;
                                    _pinging = false;
                                    setStatus(Status.IDLE);

                                    // networkResponse is null when no response arrived, so the
                                    // body, headers and status code are logged only when present.
                                    if (error.networkResponse != null) {
                                        PCLogger.d("LorlaToAndroidSDK", new String(error.networkResponse.data));
                                        PCLogger.d("LorlaToAndroidSDK", error.networkResponse.headers.toString());
                                        PCLogger.d("LorlaToAndroidSDK", String.valueOf(error.networkResponse.statusCode));
                                    }

                                    if (pinger != null) {
                                        pinger.onPingFail(PicoUser.this);
                                    }
                                }
                            }
                    );
                } catch (JSONException e) {
                    // A JSON build error ends the fetch here; the pinger is not called on this
                    // path.
                    _connected = false;
                    _pinging = false;
                    setStatus(Status.IDLE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Ignored while a ping is running, so the fetch's own parsed response is not replaced
     * mid-flight.
     */
    public void setStoreUser(PCStoreUser pcStoreUser) {
        if (!_pinging) {
            this.storeUser = pcStoreUser;
        }
    }

    public PCStoreUser getStoreUser() {
        return this.storeUser;
    }

    public Status getStatus() {
        return _status;
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public String getInstallationIdentifier() {
        return _installationIdentifier;
    }

    /**
     * Prefers the id of the parsed store user and falls back to the one read from, or saved to,
     * the profile.
     */
    public String getStoreUserId() {
        if (getStoreUser() != null && getStoreUser().getStore_user_id() != null) {
            return getStoreUser().getStore_user_id();
        }
        return _storeUserId;
    }

    final void setStatus(Status status) {
        this._status = status;
    }

    /**
     * Adds the app user id to the shared metadata and PATCHes it. A null listener makes the call a
     * no-op, and a missing store user or id fails at once. Success may come much later, because
     * the update is parked while a ping runs, while offline, or while not connected.
     */
    public void linkStoreUserWithAppUserId(String appUserId, final LinkStoreUserListener listener) {
        if (listener != null) {
            PCLogger.d("LorlaToAndroidSDK", "store user: " + getStoreUser());
            PCLogger.d("LorlaToAndroidSDK", "clientAppUserId: " + appUserId);
            if (this.getStoreUser() != null && appUserId != null) {
                // Stored before the request, so the value stays in accountMetaData and is resent
                // with later updates even if this one fails.
                accountMetaData.setValueForAttribute(AccountMetaData.CLIENT_APP_USER_ID, appUserId);

                this.updateStoreUserAccountMetaData(new  UpdateStoreUserAccountMetaDataListener() {
                    @Override
                    public void onUpdateSuccess(PicoUser user) {
                        listener.onLinkStoreUserSuccess(user);
                    }

                    @Override
                    public void onUpdateFail(PicoUser user) {
                        listener.onLinkStoreUserFail(user);
                    }
                });
            }
            else {
                listener.onLinkStoreUserFail(this);
            }
        }
    }

    /**
     * Same flow as linkStoreUserWithAppUserId, using the FACEBOOK_ID attribute.
     */
    public void linkStoreUserWithFacebookId(String fbId, final LinkStoreUserWithFacebookIdListener listener) {
        if (listener != null) {
            if (this.getStoreUser() != null && fbId != null) {
                accountMetaData.setValueForAttribute(AccountMetaData.FACEBOOK_ID, fbId);

                this.updateStoreUserAccountMetaData(new  UpdateStoreUserAccountMetaDataListener() {
                    @Override
                    public void onUpdateSuccess(PicoUser user) {
                        listener.onLinkStoreUserSuccess(user);
                    }

                    @Override
                    public void onUpdateFail(PicoUser user) {
                        listener.onLinkStoreUserFail(user);
                    }
                });
            }
            else {
                listener.onLinkStoreUserFail(this);
            }
        }
    }

    /**
     * Same flow as linkStoreUserWithAppUserId, using the TWITTER_ID attribute.
     */
    public void linkStoreUserWithTwitterId(String twId, final LinkStoreUserWithTwitterIdListener listener) {
        if (listener != null) {
            if (this.getStoreUser() != null && twId != null) {
                accountMetaData.setValueForAttribute(AccountMetaData.TWITTER_ID, twId);

                this.updateStoreUserAccountMetaData(new  UpdateStoreUserAccountMetaDataListener() {
                    @Override
                    public void onUpdateSuccess(PicoUser user) {
                        listener.onLinkStoreUserSuccess(user);
                    }

                    @Override
                    public void onUpdateFail(PicoUser user) {
                        listener.onLinkStoreUserFail(user);
                    }
                });
            }
            else {
                listener.onLinkStoreUserFail(this);
            }
        }
    }

    /**
     * Same flow as linkStoreUserWithAppUserId, using the PHONE_NUMBER attribute.
     */
    public void linkStoreUserWithPhoneNumber(String phoneNumber, final LinkStoreUserWithPhoneNumberListener listener) {
        if (listener != null) {
            if (this.getStoreUser() != null && phoneNumber != null) {
                accountMetaData.setValueForAttribute(AccountMetaData.PHONE_NUMBER, phoneNumber);

                this.updateStoreUserAccountMetaData(new  UpdateStoreUserAccountMetaDataListener() {
                    @Override
                    public void onUpdateSuccess(PicoUser user) {
                        listener.onLinkStoreUserSuccess(user);
                    }

                    @Override
                    public void onUpdateFail(PicoUser user) {
                        listener.onLinkStoreUserFail(user);
                    }
                });
            }
            else {
                listener.onLinkStoreUserFail(this);
            }
        }
    }

    /**
     * Same flow as linkStoreUserWithAppUserId, using the EMAIL attribute.
     */
    public void linkStoreUserWithEmail(String email, final LinkStoreUserWithEmailListener listener) {
        if (listener != null) {
            if (this.getStoreUser() != null && email != null) {
                accountMetaData.setValueForAttribute(AccountMetaData.EMAIL, email);

                this.updateStoreUserAccountMetaData(new  UpdateStoreUserAccountMetaDataListener() {
                    @Override
                    public void onUpdateSuccess(PicoUser user) {
                        listener.onLinkStoreUserSuccess(user);
                    }

                    @Override
                    public void onUpdateFail(PicoUser user) {
                        listener.onLinkStoreUserFail(user);
                    }
                });
            }
            else {
                listener.onLinkStoreUserFail(this);
            }
        }
    }

    /**
     * Registers a push token, sending it with a fresh metadata object that holds only the client
     * app user id. Without a saved access token and store user id it parks all three arguments,
     * and fetchInfoFromServer sends them once credentials load. A later parked call replaces an
     * earlier one, and a null listener only logs an error.
     */
    public void saveGCMRegistrationID(String gcmRegistrationID, String clientAppUserId, final SaveGCMRegistrationIDListener listener) {
        if (listener != null) {
            if (this._accessToken != null && this._storeUserId != null) {
                try {
                    String urlPath = "stores/" + PicoManager.getInstance().storeId() + "/store_users/push_token";
                    PicoHTTPClient client = PicoHTTPClient.getInstance();
                    // This local object shadows the accountMetaData field, so attributes from the
                    // link methods are not sent here.
                    AccountMetaData accountMetaData = new AccountMetaData();
                    accountMetaData.setValueForAttribute(AccountMetaData.CLIENT_APP_USER_ID, clientAppUserId);

                    JSONObject params = new JSONObject();
                    params.put(ACCOUNT_META_NAME, accountMetaData.asJSONObject());
                    // Example body: {"account_meta":{"clientapp_user_id":"<app
                    // id>"},"push_token":"<token>"}.
                    params.put(PUSH_TOKEN_NAME, gcmRegistrationID);
                    PCLogger.d("LorlaToAndroidSDK", "[PicoUser.saveGCMRegistrationID]");
                    PCLogger.d("LorlaToAndroidSDK", String.valueOf(params));
                    // Sent on the same queue as the fetch and the metadata updates.
                    client.makeJSONRequestOnQueue(
                            REQUEST_QUEUE_ID,
                            1, // POST
                            urlPath,
                            params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    PCLogger.d("LorlaToAndroidSDK", String.valueOf(response));
                                    listener.onGCMRegistrationIDSaved(true);

                                    // Clears the parked request on both outcomes so that a later
                                    // fetch does not replay it.
                                    gcmRegistrationId  = null;
                                    PicoUser.this.clientAppUserId = null;
                                    saveGCMRegistrationIDListener = null;
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e("LorlaToAndroidSDK", String.valueOf(error));
                                    // networkResponse may be null; any exception thrown while
                                    // logging it is caught, so the listener is still called.
                                    try {
                                        Log.e("LorlaToAndroidSDK", String.valueOf(error.networkResponse.statusCode));
                                        Log.e("LorlaToAndroidSDK", new String(error.networkResponse.data));
                                        Log.e("LorlaToAndroidSDK", error.getMessage());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    listener.onGCMRegistrationIDSaved(false);

                                    gcmRegistrationId  = null;
                                    PicoUser.this.clientAppUserId = null;
                                    saveGCMRegistrationIDListener = null;
                                }
                            }
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The listener hears of failure when the body cannot be built.
                    listener.onGCMRegistrationIDSaved(false);
                }
            }
            else {
                // Parked until fetchInfoFromServer loads or creates credentials; the listener gets
                // no answer until then.
                this.gcmRegistrationId = gcmRegistrationID;
                this.clientAppUserId = clientAppUserId;
                this.saveGCMRegistrationIDListener = listener;
            }
        }
        else {
            Log.e("LorlaToAndroidSDK", "[PicoUser.saveGCMRegistrationID] Listener is null!");
        }
    }

    /**
     * Sends the whole accountMetaData map as account_meta in a PATCH of the current user. Nothing
     * happens, not even a listener call, when the map is empty, storeUser is null or the listener
     * is null. While a ping runs, while not connected or while offline, the listener is parked for
     * resumeUpdateStoreUserWithAccountMetaData instead.
     */
    private void updateStoreUserAccountMetaData(final  UpdateStoreUserAccountMetaDataListener listener) {

        if (this.accountMetaData.getDataMapping() != null
                && this.accountMetaData.getDataMapping().size() > 0
                && this.getStoreUser() != null
                && listener != null) {
            if (!_pinging && _connected) {
                if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
                    String urlPath = "stores/" + PicoManager.getInstance().storeId() + "/store_users/me";

                    try {
                        PicoHTTPClient client = PicoHTTPClient.getInstance();
                        JSONObject params = new JSONObject();
                        params.put(ACCOUNT_META_NAME, accountMetaData.asJSONObject());
                        PCLogger.d("LorlaToAndroidSDK", "[PicoUser.updateStoreUserAccountMetaData]");
                        PCLogger.d("LorlaToAndroidSDK", String.valueOf(params));

                        client.makeJSONRequestOnQueue(
                                REQUEST_QUEUE_ID,
                                7, // PATCH
                                urlPath,
                                params,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // Clears the parked listener before answering, so a later
                                        // resume cannot send the same update again.
                                        PicoUser.this.updateStoreUserAccountMetaDataListener = null;
                                        PCLogger.d("LorlaToAndroidSDK", String.valueOf(response));
                                        // updateStoreUserWithJSONString rejects a response whose
                                        // store_user_id differs from the held one, and that is
                                        // reported as a failed update.
                                        if (updateStoreUserWithJSONString(String.valueOf(response))) {
                                            listener.onUpdateSuccess(PicoUser.this);
                                        }
                                        else {
                                            listener.onUpdateFail(PicoUser.this);
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        PicoUser.this.updateStoreUserAccountMetaDataListener = null;
                                        Log.e("LorlaToAndroidSDK", String.valueOf(error));
                                        try {
                                            Log.e("LorlaToAndroidSDK", String.valueOf(error.networkResponse.statusCode));
                                            Log.e("LorlaToAndroidSDK", new String(error.networkResponse.data));
                                            Log.e("LorlaToAndroidSDK", error.getMessage());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        listener.onUpdateFail(PicoUser.this);
                                    }
                                }
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Offline: parked, to be resumed after a later successful ping.
                    updateStoreUserAccountMetaDataListener = listener;
                }
            }
            else {
                // A ping is running or the user is not connected, so the update is parked the same
                // way.
                updateStoreUserAccountMetaDataListener = listener;
            }
        }
    }

    /**
     * Re-runs a parked metadata update; accountMetaData still holds the attributes, so only the
     * listener needs keeping.
     */
    final void resumeUpdateStoreUserWithAccountMetaData() {
        if (updateStoreUserAccountMetaDataListener != null) {
            updateStoreUserAccountMetaData(updateStoreUserAccountMetaDataListener);
        }
    }

    /**
     * Loads credentials from the encrypted profile into the three fields and reports the
     * identifier and token to the listener. The file read runs on a new thread and the callback is
     * posted to the main looper, so listener code runs on the main thread. A null file name calls
     * back synchronously with nulls; a missing shared folder skips the listener and fails the ping
     * directly.
     */
    private void fetchPersistentData(final PersistentDataFoundListener listener) {
        if (listener != null) {
            final PicoFileManager fileManager = PicoFileManager.getInstance();
            final File directoryForSharedUserInfo = fileManager.getDirectoryForSharedUserInfo();

            if (directoryForSharedUserInfo != null) {
                PCLogger.d("LorlaToAndroidSDK", "[PicoUser.fetchPersistentData] Folder: " + directoryForSharedUserInfo.toString());
                final String profileFileName = getProfileFileName();
                if (profileFileName == null) {
                    listener.onPersistentDataFound(null, null);
                }
                else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This handler on the main looper carries the result back from the
                            // worker thread.
                            final Handler handler = new Handler(Looper.getMainLooper());
                            String infoString = fileManager.decryptStringFromFile(profileFileName, directoryForSharedUserInfo, PROFILE_ENCRYPTION_PASSPHRASE);
                            if (infoString != null) {
                                // The expected form is identifier:token:storeUserId. "a:b:c"
                                // splits into three parts and is accepted, while "a:b" or
                                // "a:b:c:d" clears all three fields.
                                String[] infoArray = infoString.split(PERSISTENT_DATA_SEPARATOR);
                                if (infoArray.length == 3) {
                                    _installationIdentifier = infoArray[0];
                                    _accessToken = infoArray[1];
                                    _storeUserId = infoArray[2];

                                    PCLogger.d("LorlaToAndroidSDK", "Found installation identifier: " + _installationIdentifier);
                                    PCLogger.d("LorlaToAndroidSDK", "Found access token");
                                    PCLogger.d("LorlaToAndroidSDK", "Found store user id: " + _storeUserId);
                                } else {
                                    _installationIdentifier = null;
                                    _accessToken = null;
                                    _storeUserId = null;

                                    PCLogger.d("LorlaToAndroidSDK", "Installation identifier not found!");
                                    PCLogger.d("LorlaToAndroidSDK", "Access token not found!");
                                    PCLogger.d("LorlaToAndroidSDK", "Store user ID not found!");
                                }
                            } else {
                                _installationIdentifier = null;
                                _accessToken = null;
                                _storeUserId = null;

                                PCLogger.d("LorlaToAndroidSDK", "Installation identifier not found!");
                                PCLogger.d("LorlaToAndroidSDK", "Access token not found!");
                                PCLogger.d("LorlaToAndroidSDK", "Store user ID not found!");
                            }

                            // The listener reads the fields inside the posted runnable, after this
                            // thread has set them.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onPersistentDataFound(_installationIdentifier, _accessToken);
                                }
                            });
                        }
                    }).start();
                }
            }
            else {
                // Without the folder nothing can be read or written, so the ping ends as failed
                // here and the listener is not called.
                PCLogger.d("LorlaToAndroidSDK", "[PicoUser.fetchPersistentData] Cannot find public folder!");
                _connected = false;
                _pinging = false;
                setStatus(Status.IDLE);
                if (pinger != null) {
                    pinger.onPingFail(this);
                }
            }
        }
    }

    /**
     * Takes store_user_id and user_access_token from the server response into the fields, writes
     * them encrypted to the profile file on a new thread, and reports the write's outcome on the
     * main thread. It reports false at once when the identifier or JSON is null, the folder is
     * absent, the file name is null or either credential is still null.
     */
    final void savePersistentData(JSONObject persistentDataJSONObject, final PersistentDataSavedListener listener) {
        if (listener != null) {
            if (_installationIdentifier != null && persistentDataJSONObject != null) {
                final PicoFileManager fileManager = PicoFileManager.getInstance();
                final File directoryForSharedUserInfo = fileManager.getDirectoryForSharedUserInfo();

                if (directoryForSharedUserInfo != null) {
                    // The has checks keep the previous value when a key is absent, instead of
                    // replacing it with optString's empty-string default.
                    if (persistentDataJSONObject.has("store_user_id")) {
                        _storeUserId = persistentDataJSONObject.optString("store_user_id");
                    }
                    if (persistentDataJSONObject.has("user_access_token")) {
                        _accessToken = persistentDataJSONObject.optString("user_access_token");
                    }
                    if (_accessToken != null && _storeUserId != null) {
                        PCLogger.d("LorlaToAndroidSDK", "[PicoUser.saveInstallationIdentifier] Folder: " + directoryForSharedUserInfo.toString());
                        PCLogger.d("LorlaToAndroidSDK", "Saving installation identifier: " + _installationIdentifier);
                        PCLogger.d("LorlaToAndroidSDK", "Saving access token");
                        PCLogger.d("LorlaToAndroidSDK", "Saving store user ID: " + _storeUserId);

                        // Example: identifier "abc", token "t1" and store user id "42" become
                        // "abc:t1:42", the form fetchPersistentData splits back into three parts.
                        final String persistentDataStr = _installationIdentifier + PERSISTENT_DATA_SEPARATOR + _accessToken + PERSISTENT_DATA_SEPARATOR + _storeUserId;

                        final String profileFileName = getProfileFileName();
                        if (profileFileName == null) {
                            listener.onPersistentDataSaved(false);
                        }
                        else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    final boolean saved = fileManager.encryptStringAndSaveAsFile(profileFileName, persistentDataStr, directoryForSharedUserInfo, PROFILE_ENCRYPTION_PASSPHRASE);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onPersistentDataSaved(saved);
                                        }
                                    });

                                }
                            }).start();
                        }
                    } else {
                        listener.onPersistentDataSaved(false);
                    }
                }
                else {
                    PCLogger.d("LorlaToAndroidSDK", "[PicoUser.saveInstallationIdentifier] Cannot find public folder!");
                    listener.onPersistentDataSaved(false);
                }
            } else {
                listener.onPersistentDataSaved(false);
            }
        }
    }

    /**
     * Parses a store user JSON string into storeUser, adopts any user_access_token it carries, and
     * returns whether the update was accepted. A held store user with an id must match the
     * response: held "42" with response "43" returns false, and a response without store_user_id
     * yields an empty string and also returns false. An IOException from the model parser or a
     * JSONException returns false and leaves storeUser unchanged.
     */
    final boolean updateStoreUserWithJSONString(String dataString) {
        try {
            PCLogger.d("LorlaToAndroidSDK", "***\n[PicoUser.updateStoreUserWithJSONString]\njson string: " + dataString + "\n***");
            JSONObject jsonObject = new JSONObject(dataString);
            if (this.storeUser != null && this.storeUser.getStore_user_id() != null && !this.storeUser.getStore_user_id().equals(jsonObject.optString("store_user_id"))) {
                Log.w("LorlaToAndroidSDK", "Error in updating store user, user id mismatched!");
                return false;
            }
            else {
                this.storeUser = (PCStoreUser) PCModelObjectParser.objectFromJsonString(dataString, PCStoreUser.class);
                if (jsonObject.has("user_access_token")) {
                    this._accessToken = jsonObject.optString("user_access_token");
                    PCLogger.d("LorlaToAndroidSDK", "New user access token value found");
                    // Keeps the HTTP client's token in step, so later requests use the newest one.
                    PicoHTTPClient.getInstance().setUserAccessToken(this._accessToken);
                }
                return true;
            }
        } catch (IOException e) {
            PCLogger.d("LorlaToAndroidSDK", e.getMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            PCLogger.d("LorlaToAndroidSDK", e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Calls onSuccess or onFail on every non-null listener in list order; null entries are
     * skipped.
     */
    final void dispatchPersistentDataFound(boolean dataFound) {
        if (this.persistentDataListeners != null && this.persistentDataListeners.size() > 0) {
            FoundPersistentDataListener listener;
            for (int i = 0; i < this.persistentDataListeners.size(); i++) {
                listener = this.persistentDataListeners.get(i);
                if (listener != null) {
                    if (dataFound) {
                        listener.onSuccess();
                    }
                    else {
                        listener.onFail();
                    }
                }
            }
        }
    }

    /**
     * Derives the profile file name from the app's package name as Base64 without line breaks; for
     * example, a package name "ab" gives "YWI=". UTF-8 is a charset every Java platform must
     * support, so the null result is not expected in practice.
     */
    private String getProfileFileName() {
        String packageName = PicoManager.getInstance().currentContext().getPackageName();
        String profileFileName = null;
        try {
            profileFileName = Base64.encodeToString(packageName.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return profileFileName;
    }

    /**
     * Inner class holding attribute values keyed by the constants below; it is serialized as the
     * account_meta object.
     */
    public class AccountMetaData {

        Map<String, Object> dataMapping;

        public AccountMetaData() {
            this.dataMapping = new HashMap<String, Object>();
        }

        public Map<String, Object> getDataMapping() {
            return this.dataMapping;
        }

        public void setValueForAttribute(String attribute, Object value) {
            this.dataMapping.put(attribute, value);
        }

        /**
         * Copies each entry into a new JSONObject, so an empty map yields {}. A JSONException from
         * a value the JSON library rejects stops the copy, and the entries copied so far are
         * returned.
         */
        public JSONObject asJSONObject() {
            JSONObject jsonObject = new JSONObject();
            if (this.dataMapping.size() > 0) {
                try {
                    for (String key : this.dataMapping.keySet()) {
                        jsonObject.put(key, this.dataMapping.get(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        }

        @Override
        public String toString() {
            return super.toString() + " Mapping: " + dataMapping;
        }

        /**
         * Attribute keys used by the link methods and by saveGCMRegistrationID.
         */
        public static final String FACEBOOK_ID = "fbuid";
        public static final String TWITTER_ID = "twuid";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String EMAIL = "email";
        public static final String CLIENT_APP_USER_ID = "clientapp_user_id";

    }

    /**
     * Notified by dispatchPersistentDataFound of whether a saved profile exists.
     */
    public interface FoundPersistentDataListener {
        void onSuccess();
        void onFail();
    }

    /**
     * Callbacks for linkStoreUserWithAppUserId, forwarded from the outcome of the metadata update.
     */
    public interface LinkStoreUserListener {
        void onLinkStoreUserSuccess(PicoUser user);
        void onLinkStoreUserFail(PicoUser user);
    }

    public interface LinkStoreUserWithEmailListener {
        void onLinkStoreUserSuccess(PicoUser user);
        void onLinkStoreUserFail(PicoUser user);
    }

    public interface LinkStoreUserWithFacebookIdListener {
        void onLinkStoreUserSuccess(PicoUser user);
        void onLinkStoreUserFail(PicoUser user);
    }

    public interface LinkStoreUserWithPhoneNumberListener {
        void onLinkStoreUserSuccess(PicoUser user);
        void onLinkStoreUserFail(PicoUser user);
    }

    public interface LinkStoreUserWithTwitterIdListener {
        void onLinkStoreUserSuccess(PicoUser user);
        void onLinkStoreUserFail(PicoUser user);
    }

    /**
     * Internal callback from fetchPersistentData carrying the loaded identifier and token; either
     * may be null.
     */
    interface PersistentDataFoundListener {
        void onPersistentDataFound(String installationIdentifier, String userAccessToken);
    }

    /**
     * Internal callback from savePersistentData with the outcome of the file write.
     */
    interface PersistentDataSavedListener {
        void onPersistentDataSaved(boolean saved);
    }

    /**
     * Answered once per sent push-token request; a parked request gets no answer until it is sent.
     */
    public interface SaveGCMRegistrationIDListener {
        void onGCMRegistrationIDSaved(boolean saved);
    }

    /**
     * Fetch progress, reported by getStatus.
     */
    public enum Status {
        IDLE,
        UPDATING_INFO
    }

    /**
     * Outcome of updateStoreUserAccountMetaData; a parked update gets no answer until it is
     * resumed.
     */
    public interface UpdateStoreUserAccountMetaDataListener {
        void onUpdateSuccess(PicoUser user);
        void onUpdateFail(PicoUser user);
    }
}
