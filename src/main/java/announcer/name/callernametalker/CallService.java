/*
 * Keeps call monitoring running in the background. On creation it registers a CallReceiver for
 * phone state and boot actions, enters the foreground, starts a CallStateWatcher, and inflates the
 * after-call layout into the static rootView that AfterCallActivity displays. The ad banner in
 * that layout starts hidden and appears only after its listener reports a loaded ad. onDestroy
 * stops the watcher and unregisters the receiver. Swiping the task away schedules a restart one
 * second later.
 */
package announcer.name.callernametalker;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class CallService extends Service {

    private CallStateWatcher watcher;
    /**
     * Shared with AfterCallActivity, which sets it as its content. It is replaced each time this
     * service is created.
     */
    public static View rootView;
    private CallReceiver callReceiver;
    /**
     * Static so the anonymous AdListener reaches the same banner and container that belong to the
     * current rootView.
     */
    public static AdView adView;
    public static LinearLayout adLayout;


    /**
     * Registered on this service's context, so it receives broadcasts only while the service
     * lives. onDestroy must unregister this same instance.
     */
    private void registerCallReceiver() {
        this.callReceiver = new CallReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
        intentFilter.addAction("android.intent.action.QUICKBOOT_POWERON");
        this.registerReceiver(this.callReceiver, intentFilter);

    }

    private void startForegroundNotification() {
        // Notification channels exist only from API 26, and onCreate gives older versions an empty
        // notification instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        String channelID = "announcer.name.callernametalker";
        NotificationChannel notificationChannel = new NotificationChannel(channelID,
                "My Background Service",
                NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        assert notificationManager != null;
        notificationManager.createNotificationChannel(notificationChannel);

        Notification notification = new NotificationCompat.Builder(this, channelID)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory("service")
                .build();
        // The id passed to startForeground must be nonzero. Id 2 is used here and id 1 on older
        // versions.
        startForeground(2, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("CallService", "onCreate: starts");
        registerCallReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        } else {
            startForeground(1, new Notification());
        }
        this.watcher = new CallStateWatcher(this);
        this.watcher.startWatch();
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, and AfterCallActivity detaches and reattaches this same tree
        // each time it opens.
        CallService.rootView = inflater.inflate(R.layout.activity_after_call, null);

        adView = rootView.findViewById(R.id.adView);
        // The banner starts disabled and GONE while its container stays visible. onAdLoaded shows
        // both, and onAdFailedToLoad hides the container so no empty gap remains.
        adView.setEnabled(false);
        adLayout = rootView.findViewById(R.id.adViewLinear);
        adLayout.setVisibility(View.VISIBLE);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

                Log.d("CallService", "onAdFailedToLoad: starts");
                Log.d("CallService", "onAdFailedToLoad: code+" + errorCode);
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                Log.d("CallService", "onAdOpened: starts");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("CallService", "onAdLeftApplication: starts");
            }

            @Override
            public void onAdClosed() {
                Log.d("CallService", "onAdClosed: starts");
            }

            @Override
            public void onAdLoaded() {
                Log.d("CallService", "onAdLoaded: starts");
                adView.setEnabled(true);
                adView.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.VISIBLE);


            }
        });
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.watcher != null) {
            this.watcher.stopWatch();
        }
        // Pairs with registerCallReceiver in onCreate, which sets callReceiver before onDestroy
        // can run.
        unregisterReceiver(callReceiver);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d("CallService", "onTaskRemoved: starts");
        Intent restartService = new Intent(getApplicationContext(),
                                           this.getClass());
        // setPackage limits the restart intent to this app's own package.
        restartService.setPackage(getPackageName());
        PendingIntent restartServicePI = PendingIntent.getService(
                getApplicationContext(), 1, restartService,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000, restartServicePI);
    }


}
