package com.draronia.zipt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Me;
import com.draronia.zipt.networking.spice.OfflineService;
import com.draronia.zipt.networking.spice.SpringService;
import com.draronia.zipt.stub.ChatServer;
import com.draronia.zipt.stub.CrmServer;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the zipt app against its back-end stand-ins: the CRM API, reached through the zipt.baseUrl
 * setting that Tools.getBaseUrl() reads, and the chat server on the chat hosts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ZiptTestBase {

    protected CrmServer crm;
    protected ChatServer chat;

    @Before
    public void startBackEnds() throws Exception {
        crm = CrmServer.start(0);
        System.setProperty("zipt.baseUrl", crm.baseUrl());
        chat = ChatServer.start(crm);
        // RoboSpice binds its request services; Robolectric hands bindService the binder of a created one
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> c : Arrays.asList(SpringService.class, OfflineService.class)) {
            Service service = Robolectric.buildService(c).create().get();
            Intent intent = new Intent(app, c);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), service.onBind(intent));
        }
    }

    @After
    public void stopBackEnds() {
        chat.stop();
        crm.stop();
    }

    /** What sign-up leaves behind for a user who signed up earlier: the preferences, the tokens and the Me row. */
    protected Me signedUp(String phone, String name) {
        String chatToken = chat.signIn(phone, name);
        ZiptApp.getSharedPreferences().setCustomString("my_phone_number", phone);
        ZiptApp.getSharedPreferences().setCustomString("crm_access_token", crm.token(phone));
        ZiptApp.getSharedPreferences().setCustomBoolean("is_registered", true);
        ZiptApp.getSharedPreferences().setCustomBoolean("IsUserCreateDone", true);
        Me me = new Me();
        me.setName(name);
        me.setMyPhoneNumber(phone);
        me.setChatToken(chatToken);
        me.setBalance("1.00");
        me.setTimeStamp(System.currentTimeMillis());
        me.setRegistrationTimestamp(String.valueOf(System.currentTimeMillis() - 1));
        me.save();
        GlobalMe.setMe();
        return me;
    }

    /** Runs the main looper until the condition holds; the app's requests answer on it. */
    protected static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
