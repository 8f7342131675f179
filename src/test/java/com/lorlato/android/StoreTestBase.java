package com.lorlato.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlato.android.candystore.CandyStore;
import com.lorlato.android.candystore.CandyStoreClient;
import com.lorlato.android.stub.StoreServer;
import com.lorlato.android.user.PicoUser;
import com.lorlato.android.utils.PicoFileManager;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the SDK against the store stand-in, registered with the app's store id and key
 * (MessageActivity.registerPicoStore). The SDK's singletons outlive a test, so each test starts its
 * store user afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {

    protected StoreServer server;

    @Before
    public void registerStore() throws Exception {
        server = StoreServer.start();
        // The test fetches what the SDK's timed pings would: a ping running when a test ends loses its
        // answer with the test's main looper and stays "pinging" for good
        PicoManager.setConnectAutomatically(false);
        PicoManager.getInstance().registerStore(RuntimeEnvironment.getApplication(), "YOUR_PICO_STORE_ID", "YOUR_PICO_STORE_SECRET");
        // Each test is a fresh install: it forgets the store user that a former test saved and holds
        final PicoUser user = PicoUser.currentUser();
        for (File saved : PicoFileManager.getInstance().getDirectoryForSharedUserInfo().listFiles()) saved.delete();
        user.setStoreUser(null);
        user.fetchInfoFromServer();
        CandyStoreClient.getInstance().fetchStoreInfo(CandyStore.getInstance());
        await(() -> user.getStatus() == PicoUser.Status.IDLE && user.connected() && CandyStore.getInstance().getStoreInfo() != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; the SDK's requests answer on it. */
    protected static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
