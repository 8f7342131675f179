/*
 * Turns the JSON payload of each kind of push into either an in-app local broadcast or a system
 * notification, after side effects such as preference updates, balance changes or a chat sync.
 * Each handler parses its own fields, swallows parse errors and keeps its defaults, then asks
 * isAppActive and isScreenActive. Only when both are true does it broadcast to the running
 * screens. Otherwise it builds a HomeActivity intent with the same extras and passes it to
 * showNotification. showNotification picks a builder path by API level and posts under the push
 * type as id, or under the room id as tag for chats.
 */
package com.draronia.zipt.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.database.models.Chat;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Message;
import com.draronia.zipt.database.spice.ChatSpice;
import com.draronia.zipt.database.spice.UsersSpice;
import com.draronia.zipt.models.chat.GetNewMessagesModel;
import com.draronia.zipt.networking.api.chat.ConversationApi;
import com.draronia.zipt.networking.api.chat.MessagesApi;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.networking.spice.CustomSpiceManager;
import com.draronia.zipt.networking.spice.SpringService;
import com.draronia.zipt.utils.Tools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses push data and shows notification
 */
public class PushHandle {

	/**
	 * Reads created, type, userID and roomID in one try block, so a missing key leaves it and
	 * every field after it at its default. For example, a payload without userID still sets
	 * created and type, but userId and roomId stay null, and the whole push is then dropped
	 * because roomId is empty. The optional message key is read separately so that its absence
	 * does not affect the others.
	 */
	public static void handlePushNewMessageNotification(String content, Context contextMessage) {
		String messageId = null;
		String userId = null;
		String roomId = null;
		long created = 0;
		int type = 0;

		ZiptApp.tracker().send(new HitBuilders.EventBuilder("Chat", "Receive Message").build());

		// The database layer is initialised before the ChatSpice lookup further down, which reads
		// it.
		FlowManager.init(contextMessage);

		// Starting from an empty object lets the message lookup below run without failing even
		// when content is not valid JSON, because has() is then simply false.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(content);
			created = jsonObject.getLong("created");
			type = jsonObject.getInt("type");
			userId = jsonObject.getString("userID");
			roomId = jsonObject.getString("roomID");
		} catch (JSONException e) {}

		try {
			if (jsonObject.has("message")) {
				messageId = jsonObject.getString("message");
			}
		} catch (JSONException e) {}

		// Without a room id, nothing is broadcast, shown or synced.
		if (!TextUtils.isEmpty(roomId)) {
			// With the app in front and the screen on, the open screens get the raw message id
			// through a local broadcast, and no notification is posted.
			if (isAppActive(contextMessage) && isScreenActive(contextMessage)) {
				Intent intentBroadcast = new Intent();
				intentBroadcast.setAction("action_push_new_message_intent");
				intentBroadcast.putExtra("roomId", roomId);
				intentBroadcast.putExtra("userId", userId);
				intentBroadcast.putExtra("type", type);
				intentBroadcast.putExtra("message", messageId);
				intentBroadcast.putExtra("created", created);
				LocalBroadcastManager.getInstance(contextMessage).sendBroadcast(intentBroadcast);
			} else {
				// messageId is replaced by the display text built by Tools, so the notification
				// and the intent's message extra carry that text rather than the raw id, and the
				// emptiness check below tests the text.
				messageId =
						Tools.getPushMessageText(contextMessage, messageId, type, userId);
				Intent intent = new Intent(contextMessage, HomeActivity.class);
				intent.putExtra("from_push_message", true);
				intent.putExtra("roomId", roomId);
				intent.putExtra("userId", userId);
				intent.putExtra("type", type);
				intent.putExtra("message", messageId);
				intent.putExtra("created", created);

				// Passing the room id makes showNotification post with the room id as tag and the
				// fixed id 999, so a new push for the same room replaces that room's notification
				// instead of adding another.
				showNotification(contextMessage, intent, messageId, 999, roomId);

				if (!TextUtils.isEmpty(messageId)) {
					// A spice manager is created and started for each push, and every path below
					// stops it: directly when there is nothing to request, or in both listener
					// callbacks once the request ends.
					final CustomSpiceManager spiceManager = new CustomSpiceManager(SpringService.class);
					spiceManager.start(contextMessage);

					Chat chat = ChatSpice.getChatByRoomId(roomId);

					// check if we have chat else download this conversation
					if (chat != null) {
						// GetNewMessages is given the last stored message's id. When the chat has
						// no last message there is no id to pass, so the manager is stopped
						// without a request.
						Message lastMessage = chat.getLastMessage();
						if (lastMessage != null) {
							MessagesApi.GetNewMessages getNewMessages = new MessagesApi.GetNewMessages(lastMessage.getMessageId(), chat, false);
							spiceManager.execute(getNewMessages, new CustomSpiceListener<GetNewMessagesModel>(null, false) {

								@Override
								public void onRequestFailure(SpiceException spiceException) {
									super.onRequestFailure(spiceException);
									// The isStarted check means shouldStop is called only while
									// the manager is still running.
									if (spiceManager.isStarted()) {
										spiceManager.shouldStop();
									}
								}

								@Override
								public void onRequestSuccess(GetNewMessagesModel getNewMessagesModel) {
									super.onRequestSuccess(getNewMessagesModel);
									if (spiceManager.isStarted()) {
										spiceManager.shouldStop();
									}
								}
							});
						} else {
							spiceManager.shouldStop();
						}
					} else {
						// When the room is not stored locally, the conversation detail is
						// requested by room id instead.
						ConversationApi.GetConversationDetail getConversationDetail = new ConversationApi.GetConversationDetail(roomId);
						spiceManager.execute(getConversationDetail, new CustomSpiceListener<Chat>(null, false) {

							@Override
							public void onRequestFailure(SpiceException spiceException) {
								super.onRequestFailure(spiceException);
								if (spiceManager.isStarted()) {
									spiceManager.shouldStop();
								}
							}

							@Override
							public void onRequestSuccess(Chat chat) {
								super.onRequestSuccess(chat);
								if (spiceManager.isStarted()) {
									spiceManager.shouldStop();
								}

							}
						});
					}
				}
			}
		}
	}

	/**
	 * Reads bonusValue and bonusType, updates the per-type preference totals, the overall earnings
	 * total and the user's balance, then either broadcasts or notifies. On a parse failure
	 * bonusValue stays empty and bonusType stays 0, which matches no case. The empty string also
	 * fails Float.valueOf, so value stays 0 and the totals and balance gain nothing.
	 */
	public static void handlePushBonusNotification(String content, Context contextBonus) {
		String bonusValue = "";
		int bonusType = 0;

		try {
			JSONObject object = new JSONObject(content);
			bonusValue = object.getString("bonusValue");
			bonusType = object.getInt("bonusType");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		float value = 0.0f;
		try {
			value = Float.valueOf(bonusValue);
		} catch (Exception e) {
			// do nothing
		}
		boolean shouldShowSplashScreen = false;
		float currentValue;

		// Totals are rounded to one decimal through this formatter, and the US symbols keep '.' as
		// the separator so Float.parseFloat can read the text in any device locale. For example,
		// 2.25 + 1.5 gives 3.75, which is stored as 3.8.
		DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
		switch (bonusType) {
			// Cases 1, 2 and 7 always mark the bonus complete, set their flag, and overwrite their
			// stored sum with this push's value rather than adding to it.
			case 1: { // login loyalty
				shouldShowSplashScreen = true;
				ZiptApp.getSharedPreferences().setCustomFloat("Login Loyalty sum", value);
				ZiptApp.getSharedPreferences().setCustomBoolean("Login Loyalty", true);
			}
			break;

			case 2: { // first bundle
				shouldShowSplashScreen = true;
				ZiptApp.getSharedPreferences().setCustomFloat("First bundle sum", value);
				ZiptApp.getSharedPreferences().setCustomBoolean("First bundle", true);
			}
			break;

			case 3: { // custom register
				// Custom register bonuses accumulate, and completion is reached once the unrounded
				// running sum is at least 1. For example, a stored 0.5 plus a push of 0.5 gives
				// 1.0 and sets the flag.
				currentValue = ZiptApp.getSharedPreferences().getCustomFloat("Custom register sum") + value;
				ZiptApp.getSharedPreferences().setCustomFloat("Custom register sum", Float.parseFloat(df.format(currentValue)));
				if (currentValue >= 1) {
					shouldShowSplashScreen = true;
				}
			}
			break;

			case 7: { // First TopUp
				shouldShowSplashScreen = true;
				ZiptApp.getSharedPreferences().setCustomFloat("First top up sum", value);
				ZiptApp.getSharedPreferences().setCustomBoolean("First top up", true);
			}
			break;

			// Types 4 to 6 share one running top-up total, which completes at 10. For example, a
			// stored 8.5 plus 2 gives 10.5 and sets the flag.
			case 4:
			case 5:
			case 6: { // Top up
				currentValue = ZiptApp.getSharedPreferences().getCustomFloat("Top up bonus sum") + value;
				ZiptApp.getSharedPreferences().setCustomFloat("Top up bonus sum", Float.parseFloat(df.format(currentValue)));
				if (currentValue >= 10) {
					shouldShowSplashScreen = true;
				}
			}
			break;

			default:
				break;
		}

		// Runs after the switch, so every bonus, including an unknown type, is added to the
		// overall total. If the formatted text cannot be parsed, the stored total is left
		// unchanged.
		currentValue = ZiptApp.getSharedPreferences().getCustomFloat("Total invite and earn") + value;
		try {
			ZiptApp.getSharedPreferences().setCustomFloat("Total invite and earn", Float.parseFloat(df.format(currentValue)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The balance is held as a string. The bonus is added, and the sum is rounded half-up to
		// two decimals through its Float.toString form. For example, "12.5" plus 0.25 gives 12.75
		// and is saved as "12.75".
		currentValue = Float.valueOf(GlobalMe.getMe().getBalance()) + value;
		BigDecimal bd = new BigDecimal(Float.toString(currentValue));
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		GlobalMe.getMe().setBalance(bd.toString());
		GlobalMe.getMe().save();

		// Both the broadcast and the notification intent carry the raw bonusValue string and the
		// completion flag.
		if (isAppActive(contextBonus) && isScreenActive(contextBonus)) {
			Intent intentUpdate = new Intent();
			intentUpdate.setAction("action_push_bonus_intent");
			intentUpdate.putExtra("bonus_type", bonusType);
			intentUpdate.putExtra("bonus_value", bonusValue);
			intentUpdate.putExtra("bonus_completed", shouldShowSplashScreen);
			LocalBroadcastManager.getInstance(contextBonus).sendBroadcast(intentUpdate);
		} else {
			String oldContentPush = contextBonus.getString(R.string.bonus_push_text);

			Intent intentOldPush = new Intent(contextBonus, HomeActivity.class);
			intentOldPush.putExtra("from_push_bonus", true);
			intentOldPush.putExtra("bonus_type", bonusType);
			intentOldPush.putExtra("bonus_value", bonusValue);
			intentOldPush.putExtra("bonus_completed", shouldShowSplashScreen);

			// The bonus type doubles as the notification id, so a later bonus of the same type
			// replaces the earlier notification.
			showNotification(contextBonus, intentOldPush, oldContentPush, bonusType);
		}
	}

	/**
	 * Shows the payload's text field as a notification whether or not the app is in front, with
	 * empty text on a parse error. It shares id 100 with the missed-call notification, so these
	 * replace one another.
	 */
	public static void handleDefaultPushNotification(String content, Context contextDefault) {
		String oldContentPush = "";

		try {
			JSONObject jsonObject;
			jsonObject = new JSONObject(content);
			oldContentPush = jsonObject.getString("text");
		} catch (JSONException e) {
			// do nothing
		}

		Intent intentOldPush = new Intent(contextDefault, HomeActivity.class);
		showNotification(contextDefault, intentOldPush, oldContentPush, 100);
	}

	public static void handleMissedCallNotification(Context contextMissedCall, String phoneNumber) {
		Intent intentOldPush = new Intent(contextMissedCall, HomeActivity.class);
		intentOldPush.putExtra("from_push_missed_call", true);
		// The text is the missed_call_from string, a space, then the number.
		String oldContentPush = String.format("%s %s", contextMissedCall.getString(R.string.missed_call_from), phoneNumber);

		showNotification(contextMissedCall, intentOldPush, oldContentPush, 100);
	}

	/**
	 * The handlers for push codes 102, 103 and 105 differ only in that code and the notification
	 * text. In front, each sends two broadcasts to refresh the ambassador screens. Otherwise each
	 * notifies, using the code both as the pushType extra and as the notification id.
	 */
	public static void handleAmbassadorQNANotification(String content, Context contextQNA) {
		String ambassadorId = "";

		try {
			JSONObject jsonObject;
			jsonObject = new JSONObject(content);
			ambassadorId = jsonObject.getString("ambassadorId");
		} catch (JSONException e) {
			// do nothing
		}

		if (isAppActive(contextQNA) && isScreenActive(contextQNA)) {
			Intent intentUpdate = new Intent();
			intentUpdate.setAction("action_push_ambassadors_intent");
			// ambassadorId is sent even when parsing failed and left it empty.
			intentUpdate.putExtra("AmbassadorId", ambassadorId);
			intentUpdate.putExtra("pushType", 102);
			LocalBroadcastManager.getInstance(contextQNA).sendBroadcast(intentUpdate);
			Intent intentBroadcast = new Intent("RefreshQuestionInFollowingListActivity");
			intentBroadcast.putExtra("AmbassadorId", ambassadorId);
			LocalBroadcastManager.getInstance(contextQNA).sendBroadcast(intentBroadcast);
		} else {
			Intent intentAmbassadorQNA = new Intent(contextQNA, HomeActivity.class);
			// The action name is used here as a boolean extra key, which marks the HomeActivity
			// launch as coming from an ambassador push.
			intentAmbassadorQNA.putExtra("action_push_ambassadors_intent", true);
			intentAmbassadorQNA.putExtra("AmbassadorId", ambassadorId);
			intentAmbassadorQNA.putExtra("pushType", 102);
			String oldContentPush = contextQNA.getString(R.string.your_question_has_been_approved);

			showNotification(contextQNA, intentAmbassadorQNA, oldContentPush, 102);
		}
	}

	public static void handleAmbassadorQuestionAnsweredNotification(String content, Context contextQuestion) {
		String ambassadorId = "";

		try {
			JSONObject jsonObject;
			jsonObject = new JSONObject(content);
			ambassadorId = jsonObject.getString("ambassadorId");
		} catch (JSONException e) {
			// do nothing
		}

		if (isAppActive(contextQuestion) && isScreenActive(contextQuestion)) {
			Intent intentUpdate = new Intent();
			intentUpdate.setAction("action_push_ambassadors_intent");
			intentUpdate.putExtra("AmbassadorId", ambassadorId);
			intentUpdate.putExtra("pushType", 103);
			LocalBroadcastManager.getInstance(contextQuestion).sendBroadcast(intentUpdate);
			Intent intentBroadcast = new Intent("RefreshQuestionInFollowingListActivity");
			intentBroadcast.putExtra("AmbassadorId", ambassadorId);
			LocalBroadcastManager.getInstance(contextQuestion).sendBroadcast(intentBroadcast);
		} else {
			Intent intentAmbassadorQuestionAnswered = new Intent(contextQuestion, HomeActivity.class);
			intentAmbassadorQuestionAnswered.putExtra("action_push_ambassadors_intent", true);
			intentAmbassadorQuestionAnswered.putExtra("AmbassadorId", ambassadorId);
			intentAmbassadorQuestionAnswered.putExtra("pushType", 103);
			String oldContentPush = contextQuestion.getString(R.string.your_question_has_been_answered);

			showNotification(contextQuestion, intentAmbassadorQuestionAnswered, oldContentPush, 103);
		}
	}

	public static void handleNewAmbassadorNotification(Context contextNewAmbassador) {
		// The preference is set before the foreground check, so it is recorded on both paths.
		ZiptApp.getSharedPreferences().setCustomBoolean("NewambassadorShouldShow", true);
		if (isAppActive(contextNewAmbassador) && isScreenActive(contextNewAmbassador)) {
			Intent intentUpdate = new Intent();
			intentUpdate.setAction("action_push_ambassadors_intent");
			intentUpdate.putExtra("pushType", 104);
			LocalBroadcastManager.getInstance(contextNewAmbassador).sendBroadcast(intentUpdate);
			LocalBroadcastManager.getInstance(contextNewAmbassador).sendBroadcast(new Intent("NEW_ON_ZIPT"));
		} else {
			Intent intentNewAmbassador = new Intent(contextNewAmbassador, HomeActivity.class);
			intentNewAmbassador.putExtra("action_push_ambassadors_intent", true);
			intentNewAmbassador.putExtra("pushType", 104);
			String oldContentPush = contextNewAmbassador.getString(R.string.new_ambassador_added);

			showNotification(contextNewAmbassador, intentNewAmbassador, oldContentPush, 104);
		}
	}

	public static void handleAmbassadorNewQuestionNotification(String content, Context contextNewQuestion) {
		String ambassadorId = "";

		try {
			JSONObject jsonObject;
			jsonObject = new JSONObject(content);
			ambassadorId = jsonObject.getString("ambassadorId");
		} catch (JSONException e) {
			// do nothing
		}

		if (isAppActive(contextNewQuestion) && isScreenActive(contextNewQuestion)) {
			Intent intentUpdate = new Intent();
			intentUpdate.setAction("action_push_ambassadors_intent");
			intentUpdate.putExtra("AmbassadorId", ambassadorId);
			intentUpdate.putExtra("pushType", 105);
			LocalBroadcastManager.getInstance(contextNewQuestion).sendBroadcast(intentUpdate);
			Intent intentBroadcast = new Intent("RefreshQuestionInFollowingListActivity");
			intentBroadcast.putExtra("AmbassadorId", ambassadorId);
			LocalBroadcastManager.getInstance(contextNewQuestion).sendBroadcast(intentBroadcast);
		} else {
			Intent intentNewAmbassadorQuestion = new Intent(contextNewQuestion, HomeActivity.class);
			intentNewAmbassadorQuestion.putExtra("action_push_ambassadors_intent", true);
			intentNewAmbassadorQuestion.putExtra("AmbassadorId", ambassadorId);
			intentNewAmbassadorQuestion.putExtra("pushType", 105);
			String oldContentPush = contextNewQuestion.getString(R.string.new_question_ambassador);

			showNotification(contextNewQuestion, intentNewAmbassadorQuestion, oldContentPush, 105);
		}
	}

	/**
	 * Only a phone number for which checkNewContact returns text leads to anything. In front, the
	 * contact list is told to refresh, without that text; otherwise the text is shown under id
	 * 106.
	 */
	public static void handleNewContactNotification(String content, Context contextNewContact) {
		String notifString = "";

		try {
			JSONObject jsonObject;
			jsonObject = new JSONObject(content);
			String msisdn = jsonObject.getString("phoneNumber");
			// A null (number not stored) or empty result here, or a parse failure, means nothing is broadcast or shown.
			notifString = UsersSpice.checkNewContact(msisdn);
		} catch (JSONException e) {
			// do nothing
		}

		if (!TextUtils.isEmpty(notifString)) {
			if (isAppActive(contextNewContact) && isScreenActive(contextNewContact)) {
				LocalBroadcastManager.getInstance(contextNewContact).sendBroadcast(new Intent("ContactsHaveBeenUpdated"));
			} else {
				Intent intentOldPush = new Intent(contextNewContact, HomeActivity.class);
				showNotification(contextNewContact, intentOldPush, notifString, 106);
			}
		}
	}

	/**
	 * Passes no room id, so the notification is keyed by push type alone.
	 */
	public static void showNotification(Context context, Intent intent, String contentInfo, int pushType) {
		showNotification(context, intent, contentInfo, pushType, null);
	}

	public static void showNotification(Context context, Intent intent, String contentInfo, int pushType, String roomId) {
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// A random request code between 0 and 9999 keeps this PendingIntent apart from earlier
		// ones that have a different code, so it carries its own extras. FLAG_ONE_SHOT lets it
		// fire only once.
		PendingIntent contentIntent = PendingIntent.getActivity(context, randInt(0, 9999), intent,
				PendingIntent.FLAG_ONE_SHOT);

		Notification notification;
		// The LED colour is given as RGB, lit for 2000 ms and off for 5000 ms. The sound is the
		// raw resource, addressed through an android.resource URI built from the package name.
		int color = 0x43A5DA;
		int ledOn = 2000;
		int ledOff = 5000;
		Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound);
		// API 21 and up also sets a category and high priority, and API 16 to 20 sets a ticker
		// instead. Below 16, only the icon, title and tap intent go through the builder, and the
		// rest is set on the notification's fields, with no body text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Notification.Builder builder = new Notification.Builder(context);

			builder.setContentTitle(context.getResources().getString(R.string.app_name));
			builder.setWhen(System.currentTimeMillis());
			builder.setCategory(Notification.CATEGORY_PROMO);
			builder.setContentIntent(contentIntent);
			builder.setAutoCancel(true);
			builder.setContentText(contentInfo);
			builder.setPriority(Notification.PRIORITY_HIGH);
			builder.setStyle(new Notification.BigTextStyle().bigText(contentInfo));
			builder.setSmallIcon(R.drawable.img_intro_logo);
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
			builder.setLights(color, ledOn, ledOff);
			builder.setSound(soundUri);
			notification = builder.build();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Notification.Builder builder = new Notification.Builder(context);

			builder.setContentTitle(context.getResources().getString(R.string.app_name));
			builder.setWhen(System.currentTimeMillis());
			builder.setContentIntent(contentIntent);
			builder.setAutoCancel(true);
			builder.setContentText(contentInfo);
			builder.setStyle(new Notification.BigTextStyle().bigText(contentInfo));
			builder.setTicker(contentInfo);
			builder.setSmallIcon(R.drawable.img_intro_logo);
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
			builder.setLights(color, ledOn, ledOff);
			builder.setSound(soundUri);

			notification = builder.build();
		} else {
			Notification.Builder builder = new Notification.Builder(context);
			builder.setSmallIcon(R.drawable.img_intro_logo)
					.setContentTitle(context.getResources().getString(R.string.app_name))
					.setContentIntent(contentIntent);
			notification = builder.getNotification();
			notification.defaults = Notification.DEFAULT_VIBRATE;
			notification.ledARGB = color;
			notification.ledOnMS = ledOn;
			notification.ledOffMS = ledOff;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.sound = soundUri;
		}

		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Chat notifications use roomId as tag with id 999. Since a tagged notification is
		// distinct from an untagged one, they never collide with the pushType ids, while pushes of
		// the same type without a room replace each other.
		if (TextUtils.isEmpty(roomId)) {
			mNotificationManager.notify(pushType, notification);
		} else {
			mNotificationManager.notify(roomId, 999, notification);
		}
	}

	/**
	 * Returns a value in the inclusive range min to max; for example, randInt(0, 9999) yields 0 to
	 * 9999. A new Random is created on each call.
	 */
	public static int randInt(int min, int max) {
		Random rand = new Random();
		return rand.nextInt((max - min) + 1) + min;
	}

	/**
	 * Reports whether this app's package is in front. When Tools.isBuildOver reports a build past
	 * KITKAT, it scans foreground processes; otherwise it checks the package of the top activity
	 * of the most recent task.
	 */
	private static boolean isAppActive(Context context) {
		boolean result;

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		if (Tools.isBuildOver(Build.VERSION_CODES.KITKAT)) {
			result = isActivePCG(activityManager, context);
		} else {
			List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			result = componentInfo.getPackageName().equalsIgnoreCase(context.getPackageName());
		}

		return result;
	}

	/**
	 * Collects the packages of every process at foreground importance into a set, then looks for
	 * this app's package, returning false when none match.
	 */
	public static boolean isActivePCG(ActivityManager am, Context c) {
		boolean result = false;
		Set<String> activePackages = new HashSet<>();
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				activePackages.addAll(Arrays.asList(processInfo.pkgList));
			}
		}
		String[] activePCG = activePackages.toArray(new String[activePackages.size()]);
		for (String activePackage : activePCG) {
			if (activePackage.equals(c.getPackageName())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Uses isInteractive on builds past KITKAT and isScreenOn on older ones, and both report
	 * whether the device is awake for the user.
	 */
	public static boolean isScreenActive(Context context) {
		boolean result;

		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		if (Tools.isBuildOver(Build.VERSION_CODES.KITKAT)) {
			result = powerManager.isInteractive();
		} else {
			result = powerManager.isScreenOn();
		}

		return result;
	}
}
