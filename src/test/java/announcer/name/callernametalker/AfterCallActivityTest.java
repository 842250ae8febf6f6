/*
 * Robolectric tests of AfterCallActivity, with TestContactsProvider standing in for the device's
 * contacts. setUp resets the static state that outlives a test and seeds the caller that the
 * activity reads from AfterCallActivity's static fields. open runs the activity through setup, and
 * click presses a view and returns the activity it launched. Permissions start denied in each test
 * and are granted only where a case needs them, so grant order matters inside a test.
 */
package announcer.name.callernametalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.letteravatar.drawable.LetterAvatarDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AfterCallActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        TestContactsProvider.hasPhoto = false;
        // CallService.rootView is static and is set by CallService's own tests, so it is cleared
        // here so that no view is left over from another test.
        CallService.rootView = null;
        // These statics are the activity's only source of the caller; they are set again for each
        // test because other tests overwrite them.
        AfterCallActivity.phoneNumber = TestContactsProvider.NUMBER;
        AfterCallActivity.callerName = TestContactsProvider.NAME;
    }

    private AfterCallActivity open() {
        AfterCallActivity activity = Robolectric.buildActivity(AfterCallActivity.class).setup().get();
        // Drains the main looper so that work posted during setup has run before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns and gives null when the click
        // launched nothing; callsBackOnlyWithThePermission relies on that null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void showsTheLastCallWithItsActionsAndAnOrangeBar() {
        AfterCallActivity activity = open();

        assertEquals(TestContactsProvider.NAME, ((TextView) activity.findViewById(R.id.contactNameTextView)).getText().toString());
        assertEquals(TestContactsProvider.NUMBER, ((TextView) activity.findViewById(R.id.phoneNumberTextView)).getText().toString());
        assertEquals("Call", ((Button) activity.findViewById(R.id.callButton)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.playIcon)).getDrawable());
        int orange = activity.getResources().getColor(R.color.colorOrange);
        assertEquals(orange, activity.getWindow().getStatusBarColor());
        assertNotNull(activity.getSupportActionBar());
        // Without READ_CONTACTS nor a photo the avatar is the name's first letter.
        assertTrue(((ImageView) activity.findViewById(R.id.contactImageView)).getDrawable() instanceof LetterAvatarDrawable);
    }

    @Test
    public void callsBackOnlyWithThePermission() {
        AfterCallActivity activity = open();
        // Without CALL_PHONE granted, clicking the call group starts no activity.
        assertNull(click(activity, R.id.callGroup));

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = click(activity, R.id.callButton);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + TestContactsProvider.NUMBER, call.getDataString());
    }

    @Test
    public void sendsAMessage() {
        Intent sms = click(open(), R.id.sendMessageButton);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + TestContactsProvider.NUMBER, sms.getDataString());
    }

    @Test
    public void savesAnUnknownNumberAndOpensAKnownContact() {
        // READ_CONTACTS is not granted yet, so the number counts as unknown and the save button
        // offers to insert it.
        Intent insert = click(open(), R.id.saveEditButton);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(TestContactsProvider.NUMBER, insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent view = click(open(), R.id.saveGroup);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + TestContactsProvider.ID, view.getDataString());
    }

    @Test
    public void showsTheMatchedContactsPhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // hasPhoto makes the provider return a photo row, and the chat drawable's bytes are served
        // as that contact's photo stream.
        TestContactsProvider.hasPhoto = true;
        Uri photo = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + TestContactsProvider.ID + "/photo");
        shadowOf(app.getContentResolver()).registerInputStream(photo,
                app.getResources().openRawResource(R.drawable.chat));

        ImageView image = open().findViewById(R.id.contactImageView);
        assertNotNull(image.getDrawable());
        // A real photo replaces the letter avatar.
        assertFalse(image.getDrawable() instanceof LetterAvatarDrawable);
    }

    @Test
    public void playsTheNameInTheDeviceLanguageOrUsEnglish() {
        // The default locale is French, but the shadow lists no available language yet, so the
        // speaker falls back to US English.
        Locale.setDefault(Locale.FRANCE);
        AfterCallActivity activity = open();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Robolectric never calls the init listener by itself, so the test reports SUCCESS here,
        // which is when the activity picks a language.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.US, speech.getCurrentLanguage());

        click(activity, R.id.playButton);
        assertEquals(TestContactsProvider.NAME, speech.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, speech.getQueueMode());

        // Once French is marked available, the speaker of a newly opened activity picks it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        open();
        speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.FRANCE, speech.getCurrentLanguage());
    }

    @Test
    public void backLeavesThroughExitActivity() {
        open().onBackPressed();

        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask keeps only the two flags, so any other flags on the intent do not fail the
        // test.
        assertEquals(flags, exit.getFlags() & flags);
        // Creating ExitActivity with the captured intent leaves it finishing at once.
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).create().get().isFinishing());
    }

    @Test
    public void homeKeyReachesTheScreensListener() {
        open();
        // This is the broadcast that HomeWatcher listens for; the test sees the listener's call
        // only through the AfterCallActivity log tag.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AfterCallActivity")) {
            // The |= keeps a match once one log line has contained the text.
            logged |= item.msg.contains("HOME PRESSED");
        }
        assertTrue(logged);
    }
}
