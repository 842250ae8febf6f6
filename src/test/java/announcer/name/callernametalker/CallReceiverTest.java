/*
 * Robolectric tests of CallReceiver. A ringing PHONE_STATE broadcast has the number looked up in
 * TestContactsProvider, copies the number and the resulting name into the static fields of
 * AfterCallActivity and CallStateWatcher, and starts CallService. A BOOT_COMPLETED broadcast
 * starts the service unless the stored user choice is false. setUp grants READ_CONTACTS and clears
 * all four statics, so each test starts with no caller.
 */
package announcer.name.callernametalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AfterCallActivity.phoneNumber = null;
        AfterCallActivity.callerName = null;
        CallStateWatcher.phoneNumber = null;
        CallStateWatcher.callerName = null;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the receiver before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void ring(String number) {
        Intent intent = new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        // Leaving the extra out imitates a broadcast that carries no number.
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        broadcast(intent);
    }

    private String startedService() {
        Intent started = shadowOf(app).getNextStartedService();
        // Gives null when no service was started since the last call.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void incomingCallStoresTheContactsNameAndStartsTheService() {
        ring(TestContactsProvider.NUMBER);

        assertEquals(TestContactsProvider.NAME, AfterCallActivity.callerName);
        assertEquals(TestContactsProvider.NAME, CallStateWatcher.callerName);
        assertEquals(TestContactsProvider.NUMBER, AfterCallActivity.phoneNumber);
        assertEquals(TestContactsProvider.NUMBER, CallStateWatcher.phoneNumber);
        assertEquals(CallService.class.getName(), startedService());
    }

    @Test
    public void callerNameRules() {
        // A number with no matching contact is named "Unknown Number", with a capital N.
        ring("5550000");
        assertEquals("Unknown Number", CallStateWatcher.callerName);

        ring("7");
        assertEquals("Private number", AfterCallActivity.callerName);

        // A broadcast without the number keeps the previous caller.
        ring(null);
        assertEquals("7", AfterCallActivity.phoneNumber);
        assertEquals("Private number", CallStateWatcher.callerName);

        // With READ_CONTACTS denied, even the known number is named "Unknown number" in lower
        // case, a different text from the no-match case.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        ring(TestContactsProvider.NUMBER);
        assertEquals("Unknown number", AfterCallActivity.callerName);
    }

    @Test
    public void bootStartsTheServiceUnlessTheUserTurnedItOff() {
        broadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        assertEquals(CallService.class.getName(), startedService());

        // commit writes synchronously, so the next broadcast already sees the user's choice as
        // false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("cnaUserChoice", false).commit();
        broadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        // The first start was already taken off the queue above, so null means the second boot
        // started nothing.
        assertNull(startedService());
    }
}
