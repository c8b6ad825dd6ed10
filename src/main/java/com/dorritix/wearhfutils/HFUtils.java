/*
 * Bridges the app to an external voice-command service through broadcasts. Registered phrases and
 * their callbacks live in one static list. Every change to that list or to the two flags is pushed
 * out as an override broadcast carrying the phrases, the app's package name and both flags.
 * Incoming speech broadcasts are trimmed and matched exactly against the list. setApplication must
 * run first, because every broadcast goes through the stored Application. After that, each resumed
 * activity re-registers the receiver and re-sends the override, and each paused one sends a
 * restore and unregisters it.
 */
package com.dorritix.wearhfutils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class HFUtils {

    /**
     * Order matters here: the receiver fires the first matching entry that has a callback, and
     * duplicates are allowed.
     */
    static ArrayList<VoiceCommand> mCommands = new ArrayList<>();
    /**
     * Both flags start enabled and only reach the service as booleans inside the next override
     * broadcast, which each setter sends at once.
     */
    static boolean mEnableGlobalCommands = true;
    static boolean mEnableActionButton = true;
    static Application mApplication;

    // Input intents
    static String ACTION_SPEECH_EVENT = "com.dorritix.wearhf.intent.action.SPEECH_EVENT";
    static String EXTRA_COMMAND = "command";

    // Output intents
    static String ACTION_OVERRIDE = "com.dorritix.wearhf.intent.action.OVERRIDE_COMMANDS";
    static String ACTION_RESTORE = "com.dorritix.wearhf.intent.action.RESTORE_COMMANDS";
    static String EXTRA_COMMANDS = "com.dorritix.wearhf.intent.extra.COMMANDS";
    static String EXTRA_SOURCE = "com.dorritix.wearhf.intent.extra.SOURCE_PACKAGE";
    static String EXTRA_GLOBAL_COMMANDS = "com.dorritix.wearhf.intent.extra.GLOBAL_COMMANDS";
    static String EXTRA_ACTION_BUTTON = "com.dorritix.wearhf.intent.extra.ACTION_BUTTON_HOME";

    // Speech recognition broadcast receiver
    protected static BroadcastReceiver speechBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SPEECH_EVENT.equals(intent.getAction())) {
                String extra = intent.getStringExtra(EXTRA_COMMAND);
                if (extra == null) {
                    return;
                }
                // Only the incoming text is trimmed, so " open " matches a registered "open", but
                // a registered phrase with its own surrounding spaces never matches.
                String command = extra.trim();
                // A match whose callback is null is skipped and the search goes on, so a later
                // duplicate with a callback can still fire; at most one callback fires per event.
                for (VoiceCommand cmd : mCommands) {
                    if (cmd.Command.equals(command)) {
                        if (cmd.Callback != null) {
                            cmd.Callback.onVoiceCmdTriggered(command);
                            break;
                        }
                    }
                }
                // Runs after every speech event, matched or not, so any list changes a callback
                // made are published.
                updateCommands();
            }
        }
    };

    /**
     * Call this before any other method that broadcasts, since they all dereference mApplication;
     * each call also adds one more lifecycle handler.
     */
    public static void setApplication(Application application) {
        mApplication = application;
        registerBroadcastReceiver();
        mApplication.registerActivityLifecycleCallbacks(new ActivityLifecycleHandler());
    }

    /**
     * Ties the receiver and the override to whichever activity is in the foreground.
     */
    private static class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Unlike the override, the restore broadcast carries no extras, not even the source
            // package.
            mApplication.sendBroadcast(new Intent(ACTION_RESTORE));
            mApplication.unregisterReceiver(speechBroadcastReceiver);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Re-registering and re-sending here puts back the override that the last pause
            // withdrew.
            registerBroadcastReceiver();
            updateCommands();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    }

    /**
     * Pairs a phrase with the callback to fire; only the phrase is ever broadcast.
     */
    private static class VoiceCommand implements Serializable {
        public String Command;
        public IVoiceCmdCallback Callback;

        public VoiceCommand(String command, IVoiceCmdCallback callback) {
            Command = command;
            Callback = callback;
        }

    }

    /**
     * Appends without a duplicate check, then broadcasts the whole list.
     */
    public static void addVoiceCommand(String command, IVoiceCmdCallback callback) {
        mCommands.add(new VoiceCommand(command, callback));
        updateCommands();
    }

    /**
     * Removes only the first entry whose phrase equals the argument exactly; a missing phrase
     * changes nothing but still re-broadcasts.
     */
    public static void removeVoiceCommand(String command) {
        Iterator<VoiceCommand> iterator = mCommands.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().Command.equals(command)) {
                iterator.remove();
                break;
            }
        }
        updateCommands();
    }

    public static int getCount() {
        return mCommands.size();
    }

    public static void clearCommands() {
        mCommands.clear();
        updateCommands();
    }

    public static void setEnableGlobalCommands(boolean value) {
        mEnableGlobalCommands = value;
        updateCommands();
    }

    public static boolean getEnableGlobalCommands() {
        return mEnableGlobalCommands;
    }

    public static void setEnableActionButton(boolean value) {
        mEnableActionButton = value;
        updateCommands();
    }


    public static boolean getEnableActionButton() {
        return mEnableActionButton;
    }

    /**
     * Builds the phrases in registration order, so adding "open" then "close" sends [open, close];
     * an empty list is still sent.
     */
    private static void updateCommands() {
        ArrayList<String> commands = new ArrayList<>();
        for (VoiceCommand cmd : mCommands) {
            commands.add(cmd.Command);
        }
        Intent intent = new Intent(ACTION_OVERRIDE);
        intent.putExtra(EXTRA_COMMANDS, commands);
        intent.putExtra(EXTRA_SOURCE, mApplication.getPackageName());
        intent.putExtra(EXTRA_GLOBAL_COMMANDS, mEnableGlobalCommands);
        intent.putExtra(EXTRA_ACTION_BUTTON, mEnableActionButton);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Unregistering first keeps a single registration however often this runs; the
     * IllegalArgumentException thrown when nothing is registered is swallowed.
     */
    private static void registerBroadcastReceiver() {
        try {
            mApplication.unregisterReceiver(speechBroadcastReceiver); // may have already been unregistered. This prevents an annoying throw
        } catch (IllegalArgumentException ex) {
        }
        mApplication.registerReceiver(speechBroadcastReceiver, new IntentFilter(ACTION_SPEECH_EVENT));
    }
}
