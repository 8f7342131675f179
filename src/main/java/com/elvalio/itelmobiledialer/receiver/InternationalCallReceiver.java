/*
 * Intercepts outgoing calls to numbers it treats as foreign. Instead of letting the system place
 * such a call, it cancels it and opens an in-app dialog that carries the dialed digits. onReceive
 * first requires a stored username and password and the dialer integration switch. It then
 * rewrites the dialed number into international digits with no prefix and compares them with the
 * user's stored country code. It intercepts only when the number is foreign and is either written
 * with "+" or "00" or accepted by isValidNumberForCountry. The static
 * DialerService.allowCallIntercept flag gates each interception and is cleared after one.
 */
package com.elvalio.itelmobiledialer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.elvalio.itelmobiledialer.dialogues.InternationalCallInterceptDialog;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.PhoneNumberNormalizer;

public class InternationalCallReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {

            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
            String username = prefs.getString("username", "");
            String password = prefs.getString("password", "");

            // Integration counts as on when the preference was never written, but an empty
            // username or password always turns interception off.
            boolean svar = username.length() != 0 && password.length() != 0 && prefs.getBoolean("integratewithdialer", true);
            if (!svar)
            {
                return;
            }

            String numberToDial = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            String number = PhoneNumberNormalizer.getCountryCode(numberToDial);

            String userCountryCode = prefs.getString("user_country_code", "");
            String tmp = "";
            tmp = numberToDial.replaceAll("\\D", "");
            Log.i("MobileDialer", "Number to call: " + tmp);

            // Order matters: "00" and "011" both begin with "0", so they must be tested before the
            // national-prefix branch. Example: "0049 30 1234" becomes "0049301234", then
            // "49301234". With a stored code "44", "020 1234" becomes "0201234" and then
            // "44201234".
            if (tmp.startsWith("00"))
            {
                // Strip leading "00"
                tmp = tmp.substring(2);
                Log.i("MobileDialer", "Number to call starts with: 00");

            }
            else if (tmp.startsWith("011"))
            {
                // Strip leading "011"
                tmp = tmp.substring(3);
                Log.i("MobileDialer", "Number to call starts with: 011");
            }
            else if (tmp.startsWith("0"))
            {
                // Strip leading "0" and prepend the user country code to get international number format
                tmp = prefs.getString("user_country_code", "") + tmp.substring(1);
                Log.i("MobileDialer", "Number to call starts with: 0 appending country code: " + prefs.getString("user_country_code", ""));
            }

            // A number that already begins with the user's own country code is treated as
            // domestic, and the call is left alone.
            if (!tmp.startsWith(userCountryCode))
            {
                // The "+" and "00" tests look at the raw dialed string, so either prefix typed by
                // the user is enough. Otherwise the normalized digits must validate against the
                // country code taken from the raw number.
                if (numberToDial.startsWith("+") || numberToDial.startsWith("00") || isValidNumberForCountry(tmp, number))
                {
                    if (DialerService.allowCallIntercept)
                    {
                        // Only a leading "00" is removed here; a leading "+" disappears with the
                        // non-digit stripping below.
                        String nunToCall = (numberToDial.startsWith("00")) ? numberToDial.substring(2) : numberToDial;
                        try
                        {
                            // Setting null result data cancels the outgoing call that this
                            // broadcast carries.
                            setResultData(null);                                        // cancel the original outgoing call

                            Intent serviceIntent = new Intent(context, DialerService.class);    // we will need the service
                            context.startService(serviceIntent);                                // in any case ... therefore we start it here

                            Intent intermediateDialog = new Intent(context, InternationalCallInterceptDialog.class);

                            // number to call is stored into the intent extras
                            //

                            intermediateDialog.putExtra("number", (nunToCall.replaceAll("\\D", "")));
                            intermediateDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intermediateDialog);

                            // This makes the gate one-shot: later calls pass through without
                            // interception until the flag is set true again.
                            DialerService.allowCallIntercept = false;
                        }
                        catch (Exception e)
                        {
                            // Puts the original number back so the system call still goes ahead
                            // when starting the service or the dialog fails.
                            setResultData(numberToDial);                                 // let the original call go ahead
                            e.printStackTrace(); // any error will be shown in log cat
                        }
                    }
                }
            }

        }
        catch (Exception e)
        {
            // Failures before the cancel step, such as a null dialed number, end up here and leave
            // the call unchanged.
            e.printStackTrace();    // in any case we log the error
        }
    }


    /**
     * Parses the first argument as a full international number by prefixing "+". The digits of the
     * second argument are read as a country calling code to choose the default region. In
     * onReceive the normalized dialed digits come first and the extracted country code second. Any
     * parse failure returns false, including text that Integer.parseInt rejects.
     */
    private static boolean isValidNumberForCountry(String countryCode, String numberIn)
    {
        // Get an instance of PhoneNumberUtil
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        PhoneNumber numberProto;
        try
        {
            if (!countryCode.startsWith("+"))
                countryCode = "+" + countryCode;
            numberProto = phoneUtil.parse(countryCode, phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(numberIn.replaceAll("\\D", ""))));
        }
        catch (Exception e)
        {
            System.err.println("NumberParseException was thrown: " + e.toString());
            return false;
        }

        boolean isValid = phoneUtil.isValidNumber(numberProto);
        return isValid;
    }
}
