/*
 * Shows a screen for the latest caller, using the number and name that CallReceiver stores in
 * static fields. It offers four actions: call back, send an SMS, save or open the contact, and
 * speak the name aloud. onCreate reuses the view tree that CallService inflated, inflating it only
 * if absent, and detaches it from any earlier parent. It then looks up the contact id, shows the
 * contact photo or a letter avatar, and attaches each action to both its button and its
 * surrounding group. A TextToSpeech engine is created in onCreate, switched to the device locale
 * once ready, used by the play action and shut down in onDestroy.
 */
package announcer.name.callernametalker;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.letteravatar.drawable.LetterAvatarDrawable;

import java.util.Locale;

public class AfterCallActivity extends AppCompatActivity {
    /**
     * Written by CallReceiver for each phone state broadcast that carries a number, and read by
     * onCreate, onResume and the click listeners, so each sees the value current when it runs.
     */
    public static String phoneNumber;
    /**
     * Written by CallReceiver only when its lookup returns non-null, so it can hold a label such
     * as "Unknown Number" or "Private number", which is then shown and spoken like a name.
     */
    public static String callerName;
    /**
     * Contact row id for phoneNumber, found in onCreate. It stays null when the number is empty,
     * when READ_CONTACTS is missing on API 23+, or when no contact matches. The save listener uses
     * null to choose between creating and viewing a contact.
     */
    private String contactId;
    private TextToSpeech textToSpeech;
    private Button callButton;
    private Button sendMessageButton;
    private Button saveEditButton;
    private Button playButton;
    private TextView contactNameView;
    private TextView phoneNumberView;
    private ImageView contactImageView;

    private ImageView callIconView;
    private ImageView saveIconView;
    private ImageView playIconView;
    private ImageView smsIconView;

    private ConstraintLayout callGroup;
    private ConstraintLayout saveGroup;
    private ConstraintLayout playGroup;
    private ConstraintLayout smsGroup;

    /**
     * Returns false at the first permission not granted. It returns true when no permissions are
     * passed or when context or the array is null, because nothing is checked then.
     */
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

    /**
     * Queries the Data table for a photo row of this contact and returns null if there is no
     * cursor, no such row, or the query throws. Only the row's existence matters. The cursor is
     * closed in finally before the URI is built from contactId alone.
     */
    public Uri getContactPhotoUri() {
        Cursor cursor = null;

        try {

            cursor = getApplicationContext().getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    "contact_id=" + contactId
                            + " AND "
                            + "mimetype='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
            if (cursor == null) {
                return null;
            }

            if (!cursor.moveToFirst()) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Example: contactId "42" yields Contacts.CONTENT_URI followed by "/42/photo". contactId
        // must parse as a long here, and this line is reached only after a matching photo row was
        // found.
        return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)),
                                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ExitActivity.exitApplication(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AfterCallActivity", "onCreate: STARTS");

        // CallService.onCreate normally inflates this layout once and shares it. It is inflated
        // here without a parent only when the service has not done so.
        if (CallService.rootView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                CallService.rootView = inflater.inflate(R.layout.activity_after_call, null);
            }

        }

        // A View can have only one parent, and the shared rootView may still be attached to an
        // earlier instance of this activity. Removing it first keeps setContentView from throwing
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) CallService.rootView.getParent();
        if (parent != null) {
            parent.removeView(CallService.rootView);
        }
        setContentView(CallService.rootView);

        MobileAds.initialize(AfterCallActivity.this, "ca-app-pub-0000000000000000~0000000000");



        if (getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorOrange)));
        }

        // setStatusBarColor exists from API 21, and it takes effect only when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorOrange));


        }
        // The engine starts asynchronously. SpeechInitListener sets the language once it reports
        // back, and a speak call made before then can fail.
        textToSpeech = new TextToSpeech(getApplicationContext(), new SpeechInitListener());

        // Views are found on the shared rootView, the tree set as content above.
        playButton = CallService.rootView.findViewById(R.id.playButton);
        contactNameView = CallService.rootView.findViewById(R.id.contactNameTextView);
        phoneNumberView = CallService.rootView.findViewById(R.id.phoneNumberTextView);
        callButton = CallService.rootView.findViewById(R.id.callButton);
        sendMessageButton = CallService.rootView.findViewById(R.id.sendMessageButton);
        saveEditButton = CallService.rootView.findViewById(R.id.saveEditButton);
        contactImageView = CallService.rootView.findViewById(R.id.contactImageView);

        callGroup = CallService.rootView.findViewById(R.id.callGroup);
        smsGroup = CallService.rootView.findViewById(R.id.smsGroup);
        saveGroup = CallService.rootView.findViewById(R.id.saveGroup);
        playGroup = CallService.rootView.findViewById(R.id.playGroup);


        playIconView = CallService.rootView.findViewById(R.id.playIcon);
        callIconView = CallService.rootView.findViewById(R.id.callIcon);
        smsIconView = CallService.rootView.findViewById(R.id.SMSIcon);
        saveIconView = CallService.rootView.findViewById(R.id.saveIcon);

        playIconView.setImageDrawable(getResources().getDrawable(R.drawable.music_player));
        callIconView.setImageDrawable(getResources().getDrawable(R.drawable.phone_call));
        smsIconView.setImageDrawable(getResources().getDrawable(R.drawable.chat));
        saveIconView.setImageDrawable(getResources().getDrawable(R.drawable.floppy_disk));



        // Looks up the contact only for a non-empty number. Without READ_CONTACTS on API 23+,
        // contactId is forced to null, so the save action offers to create a contact.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            Log.d("AfterCallActivity", "onCreate: phonenumber" + phoneNumber);
            String[] permissions = {Manifest.permission.READ_CONTACTS};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(getApplicationContext(), permissions)) {
                this.contactId = null;
            } else {
                Cursor cursor = getApplicationContext().getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                                                                                         Uri.encode(phoneNumber)),
                                                                                   new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                                                                                   null,
                                                                                   null,
                                                                                   null);
                if (cursor != null) {
                    // Walks every matching row, so when several contacts share the number, the id
                    // of the last row wins.
                    while (cursor.moveToNext()) {
                        this.contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                        Log.d("TEST", "contactMatch id: " + this.contactId);
                    }
                    cursor.close();
                }
            }
        }
        // Avatar letter is the first character of callerName, or "?" when it is null or empty.
        // Example: "Anna" gives "A", and the label "Unknown Number" gives "U".
        String initial = (callerName == null || callerName.length() < 1) ? "?" : String.valueOf(callerName.charAt(0));

        Uri photoUri = getContactPhotoUri();


        // A null URI or an unreadable photo leaves the view with no drawable, which triggers the
        // black letter avatar fallback below.
        contactImageView.setImageURI(photoUri);
        if (contactImageView.getDrawable() == null) {
            LetterAvatarDrawable avatarDrawable = LetterAvatarDrawable.builder().build(initial, Color.BLACK);
            contactImageView.setImageDrawable(avatarDrawable);
        }

        // Home presses are only logged, and a long press does nothing.
        HomeWatcher homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Log.d("AfterCallActivity", "onHomePressed: HOME PRESSED");

            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        homeWatcher.startWatch();

        // Places the call directly with ACTION_CALL. If CALL_PHONE is not granted the tap does
        // nothing, because starting this intent without it throws SecurityException.
        View.OnClickListener callClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("AfterCallActivity", "onClick: phoneNumber + " + phoneNumber);

                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                phoneIntent.setData(Uri.parse("tel:" + phoneNumber));
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(phoneIntent);

            }
        };

        callGroup.setOnClickListener(callClickListener);
        callButton.setOnClickListener(callClickListener);

        View.OnClickListener playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("AfterCallActivity", "onClick: name" + callerName);
                // QUEUE_FLUSH drops speech still in progress, so repeated taps restart the name
                // instead of queueing it.
                textToSpeech.speak(callerName, TextToSpeech.QUEUE_FLUSH, null);

            }
        };
        playGroup.setOnClickListener(playClickListener);
        playButton.setOnClickListener(playClickListener);

        View.OnClickListener smsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The smsto: scheme opens a messaging app addressed to the caller. The user sends
                // the message there, so no SMS permission is needed.
                Uri uri = Uri.parse("smsto:" + phoneNumber);
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(smsIntent);
            }
        };
        smsGroup.setOnClickListener(smsClickListener);
        sendMessageButton.setOnClickListener(smsClickListener);

        View.OnClickListener saveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // String.valueOf turns a null id into the text "null", but this URI is used only
                // in the non-null branch below.
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                               String.valueOf(contactId));
                if (contactId == null) {
                    // Unknown caller: opens the system insert screen with the number prefilled.
                    Intent saveContactIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    saveContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                    startActivity(saveContactIntent);

                } else {
                    intent.setData(uri);
                    // The activity is started through the application context rather than this
                    // activity, which requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                }


            }
        };
        saveGroup.setOnClickListener(saveClickListener);
        saveEditButton.setOnClickListener(saveClickListener);


    }

    @Override
    protected void onDestroy() {
        // Releases the engine created in onCreate. Each activity instance creates its own engine.
        textToSpeech.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so if CallReceiver updated the static fields while this screen was
        // in the background, the newer caller is shown.
        contactNameView.setText(AfterCallActivity.callerName);
        phoneNumberView.setText(AfterCallActivity.phoneNumber);
    }

    /**
     * On successful init, tries the device's default language and country, and falls back to US
     * English when that voice data is missing or unsupported. A failed init leaves the language
     * unset.
     */
    private class SpeechInitListener implements TextToSpeech.OnInitListener {
        @Override
        public void onInit(int status) {

            if (status == TextToSpeech.SUCCESS) {
                String language = Locale.getDefault().getLanguage();
                String country = Locale.getDefault().getCountry();
                // Rebuilds the locale from language and country only, dropping any variant of the
                // default locale.
                Locale locale = new Locale(language, country);
                int result = textToSpeech.setLanguage(locale);
                Log.d("AfterCallActivity", "onInit: result" + result);

                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.d("AfterCallActivity", "onInit: LANGUAGE NOT SUPPORTEDD");
                    textToSpeech.setLanguage(Locale.US);


                }
            }
        }
    }
}
