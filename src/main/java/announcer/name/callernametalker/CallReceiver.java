/*
 * Handles phone state broadcasts by turning the incoming number into a display label. It publishes
 * the number and label in static fields of AfterCallActivity and CallStateWatcher, then starts
 * CallService. After boot it starts the service only when the cnaUserChoice preference is true,
 * which is the default. On API 26+ the service is started with startForegroundService, otherwise
 * with startService.
 */
package announcer.name.callernametalker;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallReceiver extends BroadcastReceiver {
    /**
     * Returns a label rather than only a name, in this order. "Unknown number" when READ_CONTACTS
     * is missing on API 23+. "Private number" for numbers shorter than two characters. The first
     * match's display name. "Unknown Number" when nothing matches. null when there is no cursor or
     * the query throws IllegalArgumentException. Because the permission check comes first, a
     * private call without the permission is labeled unknown.
     */
    private String lookupContactName(Context context, String incomingNumber) {
        Cursor cursor = null;
        Log.d("CallReceiver", "contactExists: number + " + incomingNumber);
        String[] permissions = {Manifest.permission.READ_CONTACTS};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissions(context, permissions)) {
                return "Unknown number";
            }
        }


        // The null test must come before length(). A one-character number such as "1" counts as
        // private, while "12" is looked up.
        if (incomingNumber == null || incomingNumber.isEmpty() || incomingNumber.length() < 2) {
            Log.d("CallReceiver", "contactExists: private");
            return "Private number";


        }
        try {


            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));
            String[] projection = new String[]{ContactsContract.PhoneLookup._ID,
                                               ContactsContract.PhoneLookup.NUMBER,
                                               ContactsContract.PhoneLookup.DISPLAY_NAME};

            cursor = context.getContentResolver().query(uri,
                                                        projection,
                                                        null,
                                                        null,
                                                        null);
            if (cursor != null) {
                try {
                    // Only the first row is used when several contacts share the number. The inner
                    // finally closes the cursor on both returns.
                    if (cursor.moveToFirst()) {
                        Log.d("CallReceiver", "contactExists: normal");


                        return cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                    } else {
                        Log.d("CallReceiver", "contactExists: unknown");

                        return "Unknown Number";
                    }
                } finally {
                    cursor.close();
                }
            }
            if (cursor != null) {
                cursor.close();

            }
        } catch (IllegalArgumentException e) {
            Log.e("CallReceiver", "contactExists: " + e);

        }

        // Reached when the query gave no cursor or threw. onReceive treats null as no name and
        // keeps the previous callerName.
        return null;

    }


    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CallReceiver", "onReceive: starts");
        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            // When the number extra is absent, neither the number nor the name fields change, so
            // they keep the previous call's values.
            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            String contactName = null;
            if (incomingNumber != null) {
                contactName = lookupContactName(context, incomingNumber);
            }
            if (incomingNumber != null) {
                AfterCallActivity.phoneNumber = incomingNumber;
                CallStateWatcher.phoneNumber = incomingNumber;
            }
            if (contactName != null) {
                AfterCallActivity.callerName = contactName;
                CallStateWatcher.callerName = contactName;

            }


        }

        // The preference applies only to the boot case. Every phone state broadcast starts the
        // service regardless.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean announce = prefs.getBoolean("cnaUserChoice", true);
        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            Log.d("CallReceiver", "onReceive: starts");
            Log.d("CallReceiver", "onReceive: RECEIVED CALL");
            Intent cService;
            // From API 26, startForegroundService obliges CallService to call startForeground,
            // which its onCreate does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cService = new Intent(context, CallService.class);
                context.startForegroundService(cService);
            } else {
                cService = new Intent(context, CallService.class);
                context.startService(cService);
            }


        } else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") && announce) {
            Log.d("CallReceiver", "onReceive: Reboot");
            Intent cService;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cService = new Intent(context, CallService.class);
                context.startForegroundService(cService);
            } else {
                cService = new Intent(context, CallService.class);
                context.startService(cService);
            }


        }

    }
}
