/*
 * Exercises each push type end to end under Robolectric. An intent shaped like a Play services
 * delivery is handed to ZiptGcmListenerService, and the posted notification is read back from the
 * shadow NotificationManager. Its content intent is then fired to start HomeActivity, whose extras
 * lead on to the push's screen. The @Before method signs a user up and reports the screen as off;
 * tests that need the app in sight set it back to interactive. push clears all notifications and
 * then requires exactly one, while open and await follow the chain of started activities.
 * Localytics pushes go through CustomLocalyticsReceiver rather than the service.
 */
package com.draronia.zipt.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;

import com.draronia.zipt.ChatActivity;
import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.ZiptTestBase;
import com.draronia.zipt.ambassadors.AskActivity;
import com.draronia.zipt.ambassadors.DiscoverActivity;
import com.draronia.zipt.ambassadors.ProfileActivity;
import com.draronia.zipt.ambassadors.QuestionsAndNewsActivity;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.dialogs.GetBonusDialog;
import com.draronia.zipt.fragments.typeHome.ContactsFragmentTest;
import com.draronia.zipt.receivers.CustomLocalyticsReceiver;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Each push type as it arrives while the screen is off: the GCM listener service hands it to
 * PushHandle, which posts a notification; its PendingIntent opens Home, and Home's extras open the
 * push's screen. A bonus push while Home is in sight shows at once, without a notification; chat
 * pushes then get their notifications from the open screen.
 */
public class PushTest extends ZiptTestBase {

    /**
     * The Robolectric application, set before each test. It supplies the system services and its
     * shadow's queue of started activities.
     */
    private Application app;

    @Before
    public void signedUpWithTheScreenOff() {
        app = RuntimeEnvironment.getApplication();
        signedUp("+15550101", "Ada");
        // Reports the screen as off for every test. The tests that need Home in sight turn it back
        // on.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
    }

    @Test
    public void aChatMessageOpensItsChat() throws Exception {
        String room = chat.createRoom("Trip plans", "+15550101", "+15550102");
        chat.sendMessage(room, "+15550102", "See you at eight");
        // Type 1 carries the sender, the room id and the text, and "created" is stamped with the
        // current time.
        Notification n = push("1", "{\"created\":" + System.currentTimeMillis() + ",\"type\":1,\"userID\":\"+15550102\",\"roomID\":\"" + room + "\",\"message\":\"See you at eight\"}");
        assertTrue(text(n).endsWith("See you at eight"));

        // Home, opened from the notification, goes on to start ChatActivity. That intent is used
        // to build the chat, which must hold the same room id.
        Intent chatIntent = shadowOf(open(n)).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        final ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        assertEquals(room, chatActivity.getChatRoomId());
    }

    @Test
    public void aTextPushOpensHome() throws Exception {
        Notification n = push("100", "{\"text\":\"Calls to India are half price today\"}");
        assertEquals("Calls to India are half price today", text(n));
        HomeActivity home = open(n);
        // A text push stops at Home: nothing further is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aBonusPushAddsToTheBalanceAndShowsTheBonus() throws Exception {
        Notification n = push("101", "{\"bonusValue\":\"0.5\",\"bonusType\":1}");
        // The bonus is added when the push arrives, before any tap, so 1.00 + 0.5 reads 1.50.
        assertEquals("1.50", GlobalMe.getMe().getBalance());
        HomeActivity home = open(n);
        // Home opened from the notification shows the bonus dialog, found by its tag.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(GetBonusDialog.TAG));
    }

    @Test
    public void aBonusPushWhileHomeIsInSightShowsTheBonusAtOnce() throws Exception {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // service is used instead of push because push requires exactly one notification, and here
        // none is expected. With Home built and the screen on, 1.00 + 2 reads 3.00 and the dialog
        // is shown directly.
        service("101", "{\"bonusValue\":\"2\",\"bonusType\":7}");
        shadowOf(getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
        assertEquals("3.00", GlobalMe.getMe().getBalance());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(GetBonusDialog.TAG));
    }

    @Test
    public void aBonusPushOnAPhoneThatWritesDecimalCommasIsAdded() throws Exception {
        Locale locale = Locale.getDefault();
        // German writes decimals with a comma, so this checks that "0.5" still adds half a unit
        // (1.00 + 0.5 = 1.50). The finally block restores the saved default so later tests see the
        // usual locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            push("101", "{\"bonusValue\":\"0.5\",\"bonusType\":3}");
            assertEquals("1.50", GlobalMe.getMe().getBalance());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void chatPushesWhileTheAppIsInSightEachOpenTheirOwnRoom() throws Exception {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        String trip = chat.createRoom("Trip plans", "+15550101", "+15550102");
        String ski = chat.createRoom("Ski club", "+15550101", "+15550102");
        // Two chat pushes for different rooms arrive while Home is open. Each is looked up under
        // its own room id as the tag with id 999, so the second does not replace the first.
        service("1", "{\"created\":" + System.currentTimeMillis() + ",\"type\":1,\"userID\":\"+15550102\",\"roomID\":\"" + trip + "\",\"message\":\"See you at eight\"}");
        service("1", "{\"created\":" + System.currentTimeMillis() + ",\"type\":1,\"userID\":\"+15550102\",\"roomID\":\"" + ski + "\",\"message\":\"Fresh snow\"}");
        shadowOf(getMainLooper()).idle();

        // Fires the trip room's notification directly. It must start ChatActivity with roomId set
        // to trip, not to the later ski room.
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(trip, 999).contentIntent.send();
        Intent chatIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        assertEquals(trip, chatIntent.getStringExtra("roomId"));
    }

    @Test
    public void questionPushesOpenTheirAmbassador() throws Exception {
        // Follows ambassador 3 through the CRM first, since the question pushes below name that
        // ambassador.
        follow("3");
        // Push types 102, 103 and 105 must each reach QuestionsAndNewsActivity with the
        // ambassador's data in the extras.
        for (String type : new String[] {"102", "103", "105"}) {
            Notification n = push(type, "{\"ambassadorId\":\"3\"}");
            Intent intent = await(open(n), QuestionsAndNewsActivity.class);
            assertNotNull(intent.getExtras().get("AmbassadorsData"));
        }
    }

    @Test
    public void aNewAmbassadorPushOpensDiscover() throws Exception {
        Notification n = push("104", "{}");
        // Type 104, with an empty body, leads from Home to DiscoverActivity.
        await(open(n), DiscoverActivity.class);
    }

    @Test
    public void aNewContactPushNamesTheContactWhoJoined() throws Exception {
        // Stores a phone-book contact named Grace under the number that later joins.
        ContactsFragmentTest.contact(7, "Grace", "+15550102", false);
        // A number that is not in the phone book shows nothing.
        service("106", "{\"phoneNumber\":\"+15550199\"}");
        assertTrue(notifications().isEmpty());

        Notification n = push("106", "{\"phoneNumber\":\"+15550102\"}");
        assertTrue(text(n).startsWith("Grace "));
        // Besides the notification, the push marks the stored contact as a Zipt user.
        assertTrue(ContactsFragmentTest.stored("Grace").isZipt());
        assertNull(shadowOf(open(n)).getNextStartedActivity());
    }

    @Test
    public void aLocalyticsPushOpensTheAmbassadorOrAsksThem() throws Exception {
        // Two pushes before the user looks: the notification shown is the last one, and opens its own screen.
        localytics("zipt://open?screen=4&ambassadorId=3");
        // Both calls post under id 0 (see localytics), so the second replaces the first. The one
        // opened is the ask=1 link for ambassador 7.
        Notification n = localytics("zipt://open?screen=4&ambassadorId=7&ask=1");
        Intent ask = await(open(n), AskActivity.class);
        assertEquals("Bruno Costa", ((Ambassador) ask.getParcelableExtra("AmbassadorModel")).getName());

        // The same screen=4 link without ask opens ProfileActivity for ambassador 3.
        await(open(localytics("zipt://open?screen=4&ambassadorId=3")), ProfileActivity.class);
    }

    @Test
    public void aLocalyticsPushWithoutAScreenShowsNothing() {
        // A deeplink with no screen parameter must post nothing.
        new CustomLocalyticsReceiver().onReceive(app, localyticsPush("zipt://open"));
        assertTrue(notifications().isEmpty());
    }

    private Intent localyticsPush(String deeplink) {
        // Builds the intent with the extras CustomLocalyticsReceiver reads: "ll", the message text
        // and the deeplink.
        return new Intent("com.localytics.push.RECEIVE").putExtra("ll", "{}").putExtra("message", "Meet our ambassadors").putExtra("deeplink", deeplink);
    }

    private Notification localytics(String deeplink) {
        new CustomLocalyticsReceiver().onReceive(app, localyticsPush(deeplink));
        // Reads the notification posted with id 0 and no tag, and checks that its text is the
        // message.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Meet our ambassadors", text(n));
        return n;
    }

    /** Hands the push to the GCM listener service as Play services would. */
    private void service(String pushType, String message) {
        // The receive action and the from, pushType and message extras match a GCM delivery.
        Intent c2dm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender").putExtra("pushType", pushType).putExtra("message", message);
        // create runs onCreate, and startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1, which delivers the intent.
        Robolectric.buildService(ZiptGcmListenerService.class, c2dm).create().startCommand(0, 1);
    }

    private Notification push(String pushType, String message) {
        // Clears earlier notifications so that the count below sees only this push.
        app.getSystemService(NotificationManager.class).cancelAll();
        service(pushType, message);
        // Exactly one notification is required. On failure the message names the push type.
        assertEquals("notifications for push " + pushType, 1, notifications().size());
        return notifications().get(0);
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into "null" instead of throwing, so a check such as
        // endsWith fails as an assertion instead of erroring.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Taps the notification: Home opens with the intent its PendingIntent starts. */
    private HomeActivity open(Notification n) throws Exception {
        // Sending the PendingIntent records the started activity on the application's shadow,
        // where it is read back and must be Home.
        n.contentIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent);
        // Builds Home with that exact intent so its extras reach onCreate. setup carries it
        // through to resumed.
        return home.setup().get();
    }

    /** Runs Home's requests until it starts the screen. */
    private Intent await(final Activity from, Class<?> screen) throws Exception {
        final Intent[] started = new Intent[1];
        // Each poll takes the next started intent off the activity's shadow. The first one started
        // is therefore the one checked against screen.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Follows the ambassador through the CRM API, as the discover screen does. */
    private void follow(String ambassadorId) throws Exception {
        // Posts to the CRM's follow endpoint with the saved crm_access_token as a bearer token.
        // Anything but 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(crm.baseUrl() + "api/me/follow/" + ambassadorId).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + com.draronia.zipt.ZiptApp.getSharedPreferences().getCustomString("crm_access_token"));
        assertEquals(200, c.getResponseCode());
    }
}
