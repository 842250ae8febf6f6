/*
 * Robolectric tests of CallService, created but never started through a ServiceController. setUp
 * sets CallStateWatcher.callerName before onCreate, so the watcher has a name to speak. callState
 * pushes a state into the shadow TelephonyManager, which reaches the watcher's registered
 * listener, then drains the looper. The tests check the receiver registration, the foreground
 * notification and the ad view found through CallService.rootView, the speech and after-call
 * screen for call states, teardown on destroy, and the restart alarm.
 */
package announcer.name.callernametalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
    private Application app;
    private ServiceController<CallService> controller;
    private TelephonyManager telephonyManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CallStateWatcher.callerName = "Ann Lee";
        // Only create() runs, so everything the tests check about the receiver, notification and
        // ad is set up in onCreate.
        controller = Robolectric.buildService(CallService.class).create();
        telephonyManager = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private void callState(int state) {
        // The number passed is not used; the watcher speaks CallStateWatcher.callerName.
        shadowOf(telephonyManager).setCallState(state, "5551234");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The filter that the service registered CallReceiver with; the manifest's lacks QUICKBOOT_POWERON. */
    private IntentFilter serviceReceiverFilter() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof CallReceiver
                    && wrapper.intentFilter.hasAction("android.intent.action.QUICKBOOT_POWERON")) {
                return wrapper.intentFilter;
            }
        }
        // Null here is what destroyStopsTheWatcherAndUnregistersTheReceiver expects once the
        // receiver is gone.
        return null;
    }

    @Test
    public void startRegistersTheReceiverPostsTheNotificationAndHidesTheAd() {
        IntentFilter filter = serviceReceiverFilter();
        assertTrue(filter.hasAction("android.intent.action.PHONE_STATE"));
        assertTrue(filter.hasAction("android.intent.action.BOOT_COMPLETED"));

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The notification channel id is the package name.
        assertEquals("announcer.name.callernametalker", notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));

        View adView = CallService.rootView.findViewById(R.id.adView);
        View adLayout = CallService.rootView.findViewById(R.id.adViewLinear);
        // Until a load result comes, the ad view is disabled and gone while its layout stays
        // visible.
        assertFalse(adView.isEnabled());
        assertEquals(View.GONE, adView.getVisibility());
        assertEquals(View.VISIBLE, adLayout.getVisibility());

        // The AdView here never calls its listener, so the test takes it from the private field
        // and calls it by hand.
        AdListener listener = ReflectionHelpers.getField(adView, "adListener");
        listener.onAdLoaded();
        assertTrue(adView.isEnabled());
        assertEquals(View.VISIBLE, adView.getVisibility());
        // A failure to load hides the whole ad layout, not only the view.
        listener.onAdFailedToLoad(3);
        assertEquals(View.GONE, adLayout.getVisibility());
    }

    @Test
    public void ringingSpeaksTheNameAndTheCallsEndOpensTheAfterCallScreen() {
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("Ann Lee", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // Ringing then idle is a finished call: the watcher's last state is not idle, so the
        // after-call screen opens.
        callState(TelephonyManager.CALL_STATE_IDLE);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AfterCallActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void idleWithoutACallOpensNothing() {
        // The watcher's last state starts idle, so an idle state on its own opens nothing.
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void destroyStopsTheWatcherAndUnregistersTheReceiver() {
        // The speaker is captured before destroy so its shutdown can be checked afterwards.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        controller.destroy();

        assertNull(serviceReceiverFilter());
        assertTrue(speech.isShutdown());
        // The listener was switched to LISTEN_NONE by stopWatch, so a full ring-then-idle cycle
        // now opens nothing.
        callState(TelephonyManager.CALL_STATE_RINGING);
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void removingTheTaskRestartsTheServiceASecondLater() {
        controller.get().onTaskRemoved(null);

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // Robolectric's clock does not move by itself, so the trigger time is exactly now plus
        // 1000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.getTriggerAtMs());
        // The alarm's PendingIntent holds a service intent aimed back at CallService.
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CallService.class.getName(), restart.getComponent().getClassName());
    }
}
