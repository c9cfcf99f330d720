/*
 * A foreground service that refreshes the photo widgets on a timer aligned to each minute while
 * the screen is on. onCreate registers a screen on/off receiver, creates the WidgetManager, starts
 * the timer and runs one check right away. onStartCommand creates the notification channel and the
 * foreground notification once per instance. The screenOn flag, shared by the receiver and the
 * timer runnable, gates every periodic check. On destroy or task removal, the service schedules an
 * alarm to restart itself 10 seconds later and sends a broadcast to MyTimerBroadcast.
 */
package com.fentanor.photowidget.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fentanor.photowidget.MainActivity;
import com.fentanor.photowidget.R;

import java.util.Calendar;


public class MyService extends Service {

    public static final String CHANNEL_ID = "10242310";
    public static final int ID_NOTIFICATION = 343223;
    private Handler handler;
    private boolean screenOn;
    private WidgetManager widgetManager;

    private NotificationCompat.Builder builder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on/off actions reach only receivers registered at runtime, so they are registered
        // here rather than in the manifest.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
        widgetManager = new WidgetManager(this);
        // Assumed on at start; the next screen broadcast corrects it.
        screenOn = true;
        // Handler() binds to the current thread's Looper, which is the main thread in onCreate, so
        // the runnable and its widget checks run on the main thread.
        handler = new Handler();
        startHandler();
        widgetManager.checkAllWidget();
    }

    // schedules the next run at the start of the next minute
    private void startHandler() {
        Calendar calendar = Calendar.getInstance();
        long oldTime = calendar.getTimeInMillis();
        // Example: at 10:15:42.300, adding a minute gives 10:16:42.300, and zeroing the seconds
        // gives 10:16:00.300, a delay of 17.7 s. Milliseconds are kept, so each run lands slightly
        // after the minute.
        calendar.add(Calendar.MINUTE, 1);
        calendar.set(Calendar.SECOND, 0);
        // Cancelling first keeps at most one pending run, even when startHandler is called again.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, calendar.getTimeInMillis() - oldTime);
    }

    private final Runnable runnable = () -> {
        // Rescheduling happens before the check, so the timer keeps ticking while the screen is
        // off; only the widget check is skipped then.
        startHandler();
        if (screenOn) widgetManager.checkAllWidget();
    };
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    screenOn = true;
                    // Refreshes at once when the screen turns on instead of waiting for the next
                    // minute tick.
                    widgetManager.checkAllWidget();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    screenOn = false;
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        if (builder != null) builder = null;
        handler.removeCallbacks(runnable);
        // The receiver must be unregistered; it was registered unconditionally in onCreate.
        unregisterReceiver(receiver);
        // tryRestart sets an alarm that restarts the service in 10 s, and sendRestartSignal
        // notifies MyTimerBroadcast.
        tryRestart();
        sendRestartSignal();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        sendRestartSignal();
        tryRestart();
        super.onTaskRemoved(rootIntent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null builder means this instance has not yet entered the foreground; later start
        // commands skip channel and notification setup.
        if (builder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(getString(R.string.app_name));
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
            }
            makeNotification();
        }
        // Only intents that carry an action trigger a check. The restart intent from tryRestart
        // has no action, so it only brings the service back to the foreground.
        if (intent != null && intent.getAction() != null) {
            if (screenOn) {
                widgetManager.checkAllWidget();
            }
        }
        // The default Service implementation returns START_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

    private void makeNotification() {
        Intent intentTrueCall = new Intent(this, MainActivity.class);
        // Tapping the notification launches MainActivity in a fresh task and clears any existing
        // one.
        intentTrueCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent cancel;
        // FLAG_IMMUTABLE exists from API 23, hence the version split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cancel = PendingIntent.getActivity(this, 0, intentTrueCall, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            cancel = PendingIntent.getActivity(this, 0, intentTrueCall, 0);
        }
        builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        builder.setAutoCancel(false).setSmallIcon(R.drawable.ic_notification).setOnlyAlertOnce(true).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setContentIntent(cancel).setPriority(NotificationCompat.PRIORITY_LOW).setOngoing(true).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.content_notification));
        startForeground(ID_NOTIFICATION, builder.build());
    }

    private void tryRestart() {
        Intent restartService = new Intent(getApplicationContext(), MyService.class);
        PendingIntent restartServicePI = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 keeps this intent separate from the notification's request code 0.
            // Because the PendingIntent is equal on each call, every new alarm replaces the
            // previous one instead of adding another.
            restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmService != null) {
            // RTC does not wake the device; if the device is asleep, the restart arrives at its
            // next wake.
            alarmService.set(AlarmManager.RTC, System.currentTimeMillis() + 10000, restartServicePI);
        }
    }

    private void sendRestartSignal() {
        sendBroadcast(new Intent(MyService.this, MyTimerBroadcast.class));
    }
}
