/*
 * Collects stateless static helpers used across the app. Phone-number helpers normalize numbers
 * toward "+<code><digits>" form, taking the user's own country code from GlobalMe first and the
 * stored preferences second. Time helpers accept server times in either seconds or milliseconds
 * through one conversion. File helpers copy, decode and save media, closing their streams in
 * finally blocks. The analytics helpers fetch the Mixpanel instance by the shared token on each
 * call. The only shared state is one SecureRandom, used for avatar colours and random strings.
 */
package com.draronia.zipt.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Numbers;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.database.spice.UsersSpice;
import com.draronia.zipt.files.LocalFilesManagement;
import com.draronia.zipt.models.ChatMemberUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.localytics.android.Localytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Static helpers shared by the whole app: configuration, phone numbers, UI, files and analytics.
 */
public class Tools {

    // The CRM base URL; a run can point it elsewhere with -Dzipt.baseUrl=...
    private static final String DEFAULT_BASE_URL = "https://api.vendor.example/";

    // Files sent in chats are served by the chat server by their id.
    private static final String CHAT_FILE_URL = "https://chat.example/spika/v1/file/download/";

    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final String[] AVATAR_COLORS = {
            "#43A5DA", "#E57373", "#F06292", "#BA68C8", "#9575CD", "#7986CB", "#4FC3F7", "#4DD0E1",
            "#4DB6AC", "#81C784", "#AED581", "#FFB74D", "#FF8A65", "#A1887F", "#90A4AE"
    };

    /**
     * 62 letters and digits; generateRandomString picks each character uniformly from them.
     */
    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final Random random = new SecureRandom();

    public static String getBaseUrl() {
        // The system property wins over the default when set, and an empty value falls back to the
        // default too.
        String url = System.getProperty("zipt.baseUrl", DEFAULT_BASE_URL);
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_BASE_URL;
        }
        // A value without a final "/" gets one appended, and one that already has it is returned
        // as is, so callers can append paths directly.
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getAuthorizationBasicHeader(String key, String secret) {
        // Builds "Basic " plus the Base64 of "key:secret" in UTF-8; e.g. key "a" and secret "b"
        // give "Basic YTpi". NO_WRAP keeps the value on one line, since a line break would split
        // the HTTP header.
        String credentials = key + ":" + secret;
        return "Basic " + Base64.encodeToString(credentials.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public static String getAuthorizationBearerHeader(String token) {
        return "Bearer " + token;
    }

    // ---- phone numbers

    public static String replaceAllNonDigit(String text) {
        // \D matches any non-digit, so "+44 (20) 7" gives "44207", and null gives "".
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    /**
     * Removes the punctuation phone books put in numbers and turns a leading "00" into "+". Spaces
     * are kept; the callers strip them when they need to.
     */
    public static String dbFormatPhoneNumber(String number) {
        if (number == null) {
            return "";
        }
        // Example: "(0044) 20-1234" loses its brackets and dash to become "0044 201234", then "+44
        // 201234" below.
        String formatted = number.trim().replaceAll("[()\\-./]", "");
        if (formatted.startsWith("00")) {
            formatted = "+" + formatted.substring(2);
        }
        return formatted;
    }

    /**
     * Gives a number without an international prefix the user's own country code, dropping the
     * national trunk "0", so every stored number is in "+<code><number>" form.
     */
    public static String customNumberHandling(String number) {
        // Empty numbers and numbers already starting with "+" come back unchanged, and null comes
        // back as null.
        if (TextUtils.isEmpty(number) || number.startsWith("+")) {
            return number;
        }
        String myCode = getMyCountryPhoneCode();
        // Without a known own country code, the number is left as given rather than guessed.
        if (TextUtils.isEmpty(myCode)) {
            return number;
        }
        String digits = number.replaceAll("\\D", "");
        // Strips every leading zero; e.g. own code "44" and "020 7946" give digits "207946" and so
        // "+44207946".
        while (digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        return "+" + myCode + digits;
    }

    /**
     * The country calling code of a number, digits only ("44" for "+44 20 ..."). A number without
     * an international prefix belongs to the user's own country.
     */
    public static String getPhoneCountryCode(String number) {
        if (!TextUtils.isEmpty(number)) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            try {
                // The stored own-country ISO code is the default region for numbers without "+".
                // "ZZ", libphonenumber's unknown region, makes the parser accept only numbers
                // written in international form.
                String region = ZiptApp.getSharedPreferences() != null
                        ? ZiptApp.getSharedPreferences().getCustomString("MyCountryIsoCode") : "";
                Phonenumber.PhoneNumber parsed = util.parse(number,
                        TextUtils.isEmpty(region) ? "ZZ" : region.toUpperCase(Locale.US));
                // A parse failure or a zero code falls through to the user's own code, so the
                // result is "" only when no own code is known.
                if (parsed.getCountryCode() != 0) {
                    return String.valueOf(parsed.getCountryCode());
                }
            } catch (NumberParseException ignored) {
            }
        }
        return getMyCountryPhoneCode();
    }

    private static String getMyCountryPhoneCode() {
        String code = null;
        // GlobalMe's value is preferred, and the stored "MyCountryPhoneCode" is read only when it
        // is empty. The result keeps digits only, so "+44" becomes "44".
        if (GlobalMe.getMe() != null) {
            code = GlobalMe.getMe().getMyCountryPhoneCode();
        }
        if (TextUtils.isEmpty(code) && ZiptApp.getSharedPreferences() != null) {
            code = ZiptApp.getSharedPreferences().getCustomString("MyCountryPhoneCode");
        }
        return code == null ? "" : code.replaceAll("\\D", "");
    }

    public static String getRandomColor() {
        // nextInt(length) gives an index from 0 to 14, so any of the 15 colours can come out.
        return AVATAR_COLORS[random.nextInt(AVATAR_COLORS.length)];
    }

    public static boolean isBuildOver(int sdk) {
        // The test is strictly greater: isBuildOver(21) is false on API 21 itself and true from 22
        // on.
        return Build.VERSION.SDK_INT > sdk;
    }

    public static String getFirstMobile(Users user, Activity activity) {
        Numbers number = getFirstMobileObject(user, activity);
        // Returns "" rather than null when there is no mobile number, so callers can use the value
        // directly.
        return number != null && number.getNumber() != null ? number.getNumber() : "";
    }

    /**
     * The user's first number of the mobile type, or null when the contact has none.
     */
    public static Numbers getFirstMobileObject(Users user, Activity activity) {
        if (user == null || user.getNumbers() == null) {
            return null;
        }
        // Numbers are checked in stored order, and a mobile entry with an empty number is skipped.
        for (Numbers number : user.getNumbers()) {
            if (number.getNumberType() == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                    && !TextUtils.isEmpty(number.getNumber())) {
                return number;
            }
        }
        return null;
    }

    // ---- texts

    /**
     * The notification text for a chat push: the text itself for a text message, otherwise what
     * kind of message came in, after the sender's name when the sender is known.
     */
    public static String getPushMessageText(Context context, String message, int type, String userId) {
        String body;
        // Types 2 to 7 and 9 map to per-kind string resources (photo, video, sticker, audio, file,
        // location, gif). Any other type shows the message itself, with null read as "".
        switch (type) {
            case 2:
                body = context.getString(R.string.push_sent_photo);
                break;
            case 3:
                body = context.getString(R.string.push_sent_video);
                break;
            case 4:
                body = context.getString(R.string.push_sent_sticker);
                break;
            case 5:
                body = context.getString(R.string.push_sent_audio);
                break;
            case 6:
                body = context.getString(R.string.push_sent_file);
                break;
            case 7:
                body = context.getString(R.string.push_sent_location);
                break;
            case 9:
                body = context.getString(R.string.push_sent_gif);
                break;
            default:
                body = message == null ? "" : message;
                break;
        }

        String name = null;
        if (!TextUtils.isEmpty(userId)) {
            try {
                // The lookup key is the sender id with every "+" removed. Any exception from the
                // lookup is swallowed and leaves the name unset, so the push still shows the bare
                // text.
                ChatMemberUser member = UsersSpice.getChatMemberUserByChatPhoneNumber(userId.replace("+", ""));
                if (member != null) {
                    name = member.getName();
                }
            } catch (Exception ignored) {
            }
        }
        // Prefixes "<name>: " only when a non-empty name was found.
        return TextUtils.isEmpty(name) ? body : String.format("%s: %s", name, body);
    }

    public static String generateRandomString(int length) {
        // Each character is drawn independently; length 0 gives "", and a negative length makes
        // the StringBuilder constructor throw.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes of the text, and a null text throws NullPointerException
            // here.
            byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff maps the signed byte to 0 to 255, so %02x prints two lowercase hex
                // digits; e.g. byte -1 gives "ff" and 10 gives "0a". The 16 digest bytes give 32
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch yields "" only if that
            // requirement is broken.
            return "";
        }
    }

    public static String generateDate(String format, long time) {
        // A fresh formatter per call means no SimpleDateFormat, which is not thread-safe, is
        // shared. The time first goes through toMillis, so seconds and milliseconds both work.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(toMillis(time)));
    }

    // Server times may come in seconds (as Instagram gives them) or in milliseconds; a value too
    // small to be a millisecond time since 1973 is taken as seconds.
    private static long toMillis(long time) {
        // E.g. 1,500,000,000 is below the threshold and becomes 1,500,000,000,000 ms, while
        // 1,500,000,000,000 is kept as is.
        return time < 100000000000L ? time * 1000L : time;
    }

    /**
     * A short age like Instagram shows it: "now", "5m", "3h", "2d", "4w".
     */
    public static String generateDateInstagram(long time) {
        // diff is the age in whole seconds; a future time gives a negative diff and so "now".
        long diff = (System.currentTimeMillis() - toMillis(time)) / 1000L;
        if (diff < 60) {
            return "now";
        } else if (diff < 3600) {
            // Integer division floors, so 3,599 seconds gives "59m".
            return (diff / 60) + "m";
        } else if (diff < 86400) {
            return (diff / 3600) + "h";
        } else if (diff < 7 * 86400) {
            return (diff / 86400) + "d";
        }
        // A week or more is always shown in weeks with no larger unit; e.g. 700 days gives "100w".
        return (diff / (7 * 86400)) + "w";
    }

    /**
     * "Today at HH:mm", "Yesterday at HH:mm", or the date for anything older.
     */
    public static String getChatTimeString(long time, Context context) {
        // Unlike generateDate, this takes time as milliseconds without conversion.
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();

        String hour = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        // Today and yesterday are found by comparing year and day-of-year in the default time
        // zone; e.g. day 120 against today's 121 gives the yesterday text.
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                return String.format("%s %s", context.getString(R.string.today_at), hour);
            } else if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) - 1) {
                return String.format("%s %s", context.getString(R.string.keyYesterdayat), hour);
            }
        }
        // Any other day gets the full date and time.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Up to two capital letters from the first and the last word of a name.
     */
    public static String getInitials(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "";
        }
        // Splits on runs of whitespace after trimming, so "  mary ann jones " gives "MJ" and
        // middle words are ignored.
        String[] words = name.trim().split("\\s+");
        StringBuilder initials = new StringBuilder();
        // Works on code points, so a letter outside the Basic Multilingual Plane is kept whole
        // rather than cut in half.
        initials.appendCodePoint(Character.toUpperCase(words[0].codePointAt(0)));
        if (words.length > 1) {
            initials.appendCodePoint(Character.toUpperCase(words[words.length - 1].codePointAt(0)));
        }
        return initials.toString();
    }

    // ---- screen and views

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The full display height from DisplayMetrics, unaffected by the keyboard.
        return metrics.heightPixels;
    }

    /**
     * The height the activity's content really has, which shrinks while the keyboard is up.
     */
    public static int getActualScreenHeight(Activity activity) {
        android.graphics.Rect rect = new android.graphics.Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // rect.bottom is the lowest visible pixel of the window in screen coordinates, and it
        // moves up while the soft keyboard covers part of the window.
        return rect.bottom;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * A screen that draws under a translucent status bar gives its top views the bar's height as
     * extra top padding.
     */
    public static void setStatusBarPadding(View view, Activity activity) {
        // Returns early for null views, pre-KitKat devices and windows without
        // FLAG_TRANSLUCENT_STATUS, where the content already starts below the bar.
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
            return;
        }
        int statusBarHeight = 0;
        // The height comes from the platform's status_bar_height dimension. An id of 0 means it
        // was not found and adds no padding.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        // Adds to the existing top padding, so calling this twice on one view pads it twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void hideKeyboard(Context context) {
        // Unwraps the context to its Activity; a context with none, such as the application
        // context, makes this a no-op.
        Activity activity = getActivity(context);
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's window token is used instead, so the keyboard
            // is still hidden for the whole window.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view, Context context) {
        // Focus is requested first because the input method shows only for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static Activity getActivity(Context context) {
        // Walks the getBaseContext chain of wrappers until an Activity turns up. A context that is
        // not a ContextWrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void showLoading(ImageView imageView, Activity activity) {
        if (imageView == null) {
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(activity, R.anim.rotate_infinite);
        // The animation runs on the view itself, so dismissLoading's clearAnimation stops it.
        imageView.startAnimation(rotate);
    }

    public static void dismissLoading(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.clearAnimation();
        imageView.setVisibility(View.GONE);
    }

    /**
     * Colours the switch in the app colour when it is on and grey when it is off.
     */
    public static void customizeSwitch(SwitchCompat switchCompat, Resources resources) {
        int thumbColor;
        int trackColor;
        // Reads the checked state once, so this has to be called again after each toggle to follow
        // the new state.
        if (switchCompat.isChecked()) {
            thumbColor = resources.getColor(R.color.zipt);
            trackColor = resources.getColor(R.color.zipt_50_a);
        } else {
            thumbColor = resources.getColor(R.color.white);
            trackColor = resources.getColor(R.color.gray);
        }
        if (switchCompat.getThumbDrawable() != null) {
            // Tinting is applied to the wrapped form of the existing drawable; a switch with no
            // thumb or track drawable skips that part.
            DrawableCompat.setTint(DrawableCompat.wrap(switchCompat.getThumbDrawable()), thumbColor);
        }
        if (switchCompat.getTrackDrawable() != null) {
            DrawableCompat.setTint(DrawableCompat.wrap(switchCompat.getTrackDrawable()), trackColor);
        }
    }

    /**
     * Sets a drawable resource as the view's background; null removes the background.
     */
    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawable(View view, Integer drawableRes) {
        // Integer rather than int, so null can ask for no background.
        if (drawableRes == null) {
            view.setBackgroundDrawable(null);
        } else {
            view.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), drawableRes));
        }
    }

    // ---- files

    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // No dot, or a dot at the very end, gives null. E.g. "clip.MP4" gives extension "mp4" and
        // "video/mp4" from the platform map, while "photo." gives null.
        if (dot < 0 || dot == path.length() - 1) {
            return null;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String getDocumentPath(Context context, Uri uri) {
        // Delegates to FileHelper.getPath, so the same null cases apply.
        return FileHelper.getPath(context, uri);
    }

    /**
     * Copies picked content into the app's image or video folder under the given name and returns
     * the copy's path, or null when the content can't be read.
     */
    public static String getRealImagePath(Context context, Uri uri, String fileName, boolean isVideo) {
        // Any existing file of that name in the chosen folder is overwritten.
        File folder = new File(isVideo ? LocalFilesManagement.getVideoFolder() : LocalFilesManagement.getImageFolder());
        File target = new File(folder, fileName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null for some providers; that also gives null, before any
            // target file is created.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed on every path, each in its own try, so a failure closing one
            // still closes the other.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Always writes JPEG at quality 90, whatever extension the path has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Decodes an image scaled down by powers of two until neither side exceeds maxSize.
     */
    public static Bitmap scaleBitmapFromUri(Uri uri, ContentResolver contentResolver, int maxSize) {
        InputStream in = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            in = contentResolver.openInputStream(uri);
            // The first pass reads only the image size. The stream is then closed and reopened
            // below, because this decode has already consumed it.
            BitmapFactory.decodeStream(in, null, bounds);
            closeQuietly(in);

            int sampleSize = 1;
            // Doubles the sample size until both sides fit; e.g. 4000x3000 with maxSize 1024 gives
            // 2000x1500 at 2 and 1000x750 at 4, so sampleSize is 4.
            while (bounds.outWidth / sampleSize > maxSize || bounds.outHeight / sampleSize > maxSize) {
                sampleSize *= 2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = contentResolver.openInputStream(uri);
            // decodeStream returns null when the content is no decodable image, and an IOException
            // also gives null.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static void scanMedia(String path, Context context) {
        // Asks the media scanner to index the file so gallery apps list it. The scan runs
        // asynchronously with no callback.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static String getFileUrlFromId(String fileId) {
        // Plain concatenation with no encoding, so the id has to be URL-safe already.
        return CHAT_FILE_URL + fileId;
    }

    // ---- services and analytics

    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // When Play Services are missing or unusable, shows the library's error dialog and returns
        // false. The dialog reports back to the activity under PLAY_SERVICES_RESOLUTION_REQUEST.
        if (resultCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            return false;
        }
        return true;
    }

    public static void sendLocalyticsScreen(String screen) {
        Localytics.tagScreen(screen);
    }

    public static void trackEvent(Context context, String event, Map<String, Object> properties) {
        // The instance is fetched by the shared token on every call, and a null map sends the
        // event without properties.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
        if (properties == null) {
            mixpanel.track(event);
        } else {
            mixpanel.trackMap(event, properties);
        }
    }

    /**
     * Identifies the signed-up user by phone number in Mixpanel.
     */
    public static void initMixPanel(Context context) {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
        // Nothing is identified until a phone number is stored under "my_phone_number". Both the
        // event stream and the People profile then get the same id.
        String phoneNumber = ZiptApp.getSharedPreferences().getCustomString("my_phone_number");
        if (!TextUtils.isEmpty(phoneNumber)) {
            mixpanel.identify(phoneNumber);
            mixpanel.getPeople().identify(phoneNumber);
        }
    }

    public static void registerSuperProperty(MixpanelAPI mixpanel, Activity activity, String key, String value) {
        // A null instance is looked up by the shared token, using the activity as context.
        if (mixpanel == null) {
            mixpanel = MixpanelAPI.getInstance(activity, MIXPANEL_TOKEN);
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            // If put fails, nothing is registered.
            return;
        }
        // Super properties are attached to every later event tracked through this Mixpanel
        // instance.
        mixpanel.registerSuperProperties(properties);
    }
}
