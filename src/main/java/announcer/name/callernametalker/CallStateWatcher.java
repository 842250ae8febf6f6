package announcer.name.callernametalker;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Follows the call state for CallService. It speaks the caller's name, which CallReceiver stores
 * in the static fields, while the phone rings, and opens AfterCallActivity when the call ends.
 */
public class CallStateWatcher {
    public static String phoneNumber;
    public static String callerName;
    private final Context context;
    private TelephonyManager telephonyManager;
    private TextToSpeech textToSpeech;
    private int lastState = TelephonyManager.CALL_STATE_IDLE;

    private final PhoneStateListener callStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d("CallStateWatcher", "onCallStateChanged: state " + state);
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                textToSpeech.speak(callerName, TextToSpeech.QUEUE_FLUSH, null);
            } else if (state == TelephonyManager.CALL_STATE_IDLE && lastState != TelephonyManager.CALL_STATE_IDLE) {
                // The call was missed or hung up. The service has no task of its own, so NEW_TASK
                // is required.
                Intent afterCallIntent = new Intent(context, AfterCallActivity.class);
                afterCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(afterCallIntent);
            }
            lastState = state;
        }
    };

    public CallStateWatcher(Context context) {
        this.context = context;
    }

    public void startWatch() {
        textToSpeech = new TextToSpeech(context.getApplicationContext(), null);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void stopWatch() {
        if (telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
    }
}
