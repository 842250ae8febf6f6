/*
 * Registers one receiver for close-system-dialogs broadcasts on the given context when startWatch
 * runs, and turns each broadcast's reason into a call on the listener. The listener must be set
 * before startWatch, because onReceive calls it without a null check.
 */
package announcer.name.callernametalker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Reports home-key presses, which reach an app only as ACTION_CLOSE_SYSTEM_DIALOGS broadcasts whose
 * "reason" extra names the key.
 */
public class HomeWatcher {
    private final Context context;
    private OnHomePressedListener listener;

    private final BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            Log.d("HomeWatcher", "onReceive: reason " + reason);
            // The constant goes first, so a broadcast with no reason extra compares against null
            // and does not throw; reasons other than these two are ignored.
            if ("homekey".equals(reason)) {
                listener.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        context.registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
