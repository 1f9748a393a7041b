/*
 * Runs as a foreground service that holds music audio focus and registers
 * MediaButtonIntentReceiver for media button events, so headset or shortcut keys reach the app.
 * Start intents carry a command in EXTRA_COMMAND, and the start and stop commands, headset removal
 * and focus loss all go through setForeground. Its isForegroundService flag keeps registration and
 * unregistration paired. Turning off restores audio routing through the hidden AudioSystem call
 * and updates the notification and the shortcutKey preference.
 */
package com.dalratro.x_igent_app.background;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.widget.Toast;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.broadcast_receiver.MediaButtonIntentReceiver;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.NotificationFunction;
import com.dalratro.x_igent_app.util.StringUtil;

import java.lang.reflect.Method;

public class MediaButtonService extends Service implements AudioManager.OnAudioFocusChangeListener {
    public static final String CMD_START_SERVICE_SHORTCUT_KEY = "startServiceShortcutKey";
    public static final String CMD_STOP_SERVICE = "stopService";
    /**
     * Sent when the shortcut key becomes active, carrying EXTRA_IS_USE set to true.
     */
    public static final String BROADCAST_SHORTCUT_KEY = "com.ideaplus.saftrack.receiver.shortcut_key";
    /**
     * Both the foreground notification and the later disabled notice use this id.
     */
    public static final int NOTIFICATION_MEDIA_BUTTON = -12;
    public static final String EXTRA_COMMAND = "extraFunction";
    private static final String EXTRA_IS_USE = "extraIsUse";
    private boolean isForegroundService = false;
    /**
     * Device ids passed to AudioSystem.setDeviceConnectionState by forceRouteHeadset.
     */
    private static final int DEVICE_OUT_EARPIECE = 0x1;
    private static final int DEVICE_OUT_WIRED_HEADSET = 0x4;
    private static final int DEVICE_OUT_WIRED_HEADPHONE = 0x8;
    private static final int DEVICE_IN_WIRED_HEADSET = 0x400000;
    public static final String CMD_START_SERVICE_HEADSET = "startServiceHeadset";
    /**
     * Values of the state extra in a headset plug broadcast, 1 when plugged in and 0 when removed;
     * they also serve as connection states for the reflection call.
     */
    private static final int DEVICE_STATE_AVAILABLE = 1;
    private static final int DEVICE_STATE_UNAVAILABLE = 0;
    /**
     * Only removal acts: state 0 turns the service off, while plugging in and a missing extra (-1)
     * are ignored.
     */
    private final BroadcastReceiver broadcastReceiverAudioPlug = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                case DEVICE_STATE_AVAILABLE:
                    break;
                case DEVICE_STATE_UNAVAILABLE:
                    setForeground(false, null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent.getStringExtra(EXTRA_COMMAND);
        // Both start commands lead to the same activation; the shortcut key command also reroutes
        // audio away from wired devices inside setForeground.
        if (command.equals(CMD_START_SERVICE_HEADSET)) {
            setForeground(true, command);
        } else if (command.equals(CMD_START_SERVICE_SHORTCUT_KEY)) {
            setForeground(true, command);
        } else if (intent.getStringExtra(EXTRA_COMMAND).equals(CMD_STOP_SERVICE)) {
            setForeground(false, null);
        }
        return START_NOT_STICKY;
    }

    /**
     * Returns true when the service is or already was active, and also when teardown finds no
     * stored user; otherwise false.
     */
    private boolean setForeground(boolean isActive, String command) {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ComponentName mRemoteControlResponder = new ComponentName(getPackageName(),
                MediaButtonIntentReceiver.class.getName());
        Intent intent;
        MainPreference pref = new MainPreference(getApplicationContext());
        if (isActive) {
            if (!isForegroundService) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                // The plug receiver is registered before focus is requested, so the refusal branch
                // must unregister it again.
                registerReceiver(broadcastReceiverAudioPlug, filter);
                if (mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    // For the shortcut key, wired devices are marked unavailable and the earpiece
                    // available before the media button receiver is registered.
                    if (command.equals(CMD_START_SERVICE_SHORTCUT_KEY))
                        forceRouteHeadset(false);
                    mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
                    // Goes foreground with the enabled notification, then announces activation to
                    // other components and records shortcutKey as true.
                    startForeground(NOTIFICATION_MEDIA_BUTTON,
                            NotificationFunction.showSystemNotification(getApplicationContext(), NotificationFunction.NOTIFICATION_SHORTCUT, NotificationFunction.NOTIFICATION_ENABILITY, NotificationFunction.NOTIFICATION_IS_ENABLE));
                    intent = new Intent(BROADCAST_SHORTCUT_KEY);
                    intent.putExtra(EXTRA_IS_USE, true);
                    sendBroadcast(intent);
                    Toast.makeText(getApplicationContext(), getString(R.string.shortcut_key_active), Toast.LENGTH_SHORT).show();
                    // Set only on success; it keeps receivers from being registered twice or
                    // unregistered when never registered.
                    isForegroundService = true;
                    pref.saveBooleanPreference("shortcutKey", true);
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.installation_shortcut_key_failed_please_repeat_it), Toast.LENGTH_SHORT).show();
                    unregisterReceiver(broadcastReceiverAudioPlug);
                    // When focus is refused the user is told and the service stops without going
                    // foreground.
                    stopSelf();
                }
            } else {
                // Already active: nothing is registered again.
                return true;
            }
        } else {
            // Teardown runs only if activation succeeded, which keeps each unregister call matched
            // to a register.
            if (isForegroundService) {
                // Wired devices get back the state of the plug: available while one is still in.
                Intent plug = registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
                forceRouteHeadset(plug != null && plug.getIntExtra("state", 0) == 1);
                // Releases in order: button receiver, audio focus, foreground notification, plug
                // receiver.
                mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
                mAudioManager.abandonAudioFocus(this);
                stopForeground(true);
                unregisterReceiver(broadcastReceiverAudioPlug);
                // With no stored user, stops without the notification and the preference change.
                if (StringUtil.isEmpty(pref.loadStringPreference("emailValue"))) {
                    stopSelf();
                    isForegroundService = false;
                    return true;
                }
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // With a stored user, the disabled notice is posted and shortcutKey is saved as
                // false.
                mNotificationManager.notify(NOTIFICATION_MEDIA_BUTTON,
                        NotificationFunction.showSystemNotification(getApplicationContext(), NotificationFunction.NOTIFICATION_SHORTCUT, NotificationFunction.NOTIFICATION_ENABILITY, NotificationFunction.NOTIFICATION_IS_DISABLE_FROM_PHONE));
                pref.saveBooleanPreference("shortcutKey", false);
                Toast.makeText(getApplicationContext(), getString(R.string.shortcut_key_not_active), Toast.LENGTH_SHORT).show();
            }
            // stopSelf is reached on every deactivation path, even when the service was never
            // active.
            stopSelf();
            isForegroundService = false;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (isForegroundService) {
            isForegroundService = false;
            setForeground(false, null);
        }
        super.onDestroy();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a permanent loss turns the service off; transient losses leave it active.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            setForeground(false, null);
        }
    }

    // Calls the hidden AudioSystem API through reflection; failures are ignored
    private void setDeviceConnectionState(int device, int state, String device_address) {
        try {
            Class<?> audioSystem = Class.forName("android.media.AudioSystem");
            Method setDeviceConnectionState = audioSystem.getMethod("setDeviceConnectionState" , new Class[] {int.class, int.class, String.class}); // get the method
            // The method is static, so the class object passed as receiver is not used.
            setDeviceConnectionState.invoke (audioSystem, device, state, device_address);
        } catch (Exception e1) {
        }
    }

    /**
     * True marks the wired headset input and outputs connected; false marks them disconnected and
     * the earpiece connected, each with an empty address.
     */
    public void forceRouteHeadset(boolean set) {
        if (set) {
            setDeviceConnectionState(DEVICE_IN_WIRED_HEADSET, DEVICE_STATE_AVAILABLE, "");
            setDeviceConnectionState(DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_AVAILABLE, "");
            setDeviceConnectionState(DEVICE_OUT_WIRED_HEADPHONE, DEVICE_STATE_AVAILABLE, "");
        } else {
            setDeviceConnectionState(DEVICE_IN_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "");
            setDeviceConnectionState(DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "");
            setDeviceConnectionState(DEVICE_OUT_WIRED_HEADPHONE, DEVICE_STATE_UNAVAILABLE, "");
            setDeviceConnectionState(DEVICE_OUT_EARPIECE, DEVICE_STATE_AVAILABLE, "");
        }
    }
}
