/*
 * Tests HFUtils under Robolectric. It reads the broadcasts HFUtils sends and feeds it speech
 * broadcasts as a headset would. Each test starts from setUp's reset, registers phrases through
 * the static API, then checks the latest override intent or the callback results collected in
 * heard.
 */
package com.dorritix.wearhfutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HFUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    /**
     * HFUtils is used only through static calls, so its phrases and switches outlive a test;
     * resetting all four here keeps results independent of test order.
     */
    @Before
    public void setUp() {
        HFUtils.setApplication(app);
        HFUtils.clearCommands();
        HFUtils.setEnableGlobalCommands(true);
        HFUtils.setEnableActionButton(true);
    }

    private Intent lastBroadcast() {
        // When nothing has been broadcast yet, get(-1) on the empty list throws
        // IndexOutOfBoundsException.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private Intent lastOverride() {
        Intent last = lastBroadcast();
        // Checking the action first makes a test fail clearly if the last broadcast was a restore
        // rather than an override.
        assertEquals("com.dorritix.wearhf.intent.action.OVERRIDE_COMMANDS", last.getAction());
        return last;
    }

    private List<String> phrases() {
        return lastOverride().getStringArrayListExtra("com.dorritix.wearhf.intent.extra.COMMANDS");
    }

    private void speak(String command) {
        Intent intent = new Intent("com.dorritix.wearhf.intent.action.SPEECH_EVENT");
        // A null command sends the intent with no command extra, a case
        // speechRunsOnlyMatchingCallback expects to be ignored.
        if (command != null) {
            intent.putExtra("command", command);
        }
        app.sendBroadcast(intent);
        // Running queued main-looper work delivers the broadcast, so callbacks have run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerSendsPhraseList() {
        HFUtils.addVoiceCommand("Open", null);
        HFUtils.addVoiceCommand("Close", null);
        assertEquals(List.of("Open", "Close"), phrases());
        assertEquals("com.lanberio.ind40", lastOverride().getStringExtra("com.dorritix.wearhf.intent.extra.SOURCE_PACKAGE"));
        // Removing a phrase that was never registered is expected to leave the sent list
        // unchanged.
        HFUtils.removeVoiceCommand("Zoom");
        assertEquals(List.of("Open", "Close"), phrases());
        HFUtils.removeVoiceCommand("Open");
        assertEquals(List.of("Close"), phrases());
        assertEquals(1, HFUtils.getCount());
        HFUtils.clearCommands();
        assertEquals(List.of(), phrases());
        assertEquals(0, HFUtils.getCount());
    }

    @Test
    public void speechRunsOnlyMatchingCallback() {
        HFUtils.addVoiceCommand("Open", command -> heard.add("open " + command));
        HFUtils.addVoiceCommand("Close", command -> heard.add("close " + command));
        // Padded speech is expected to match Close, and the callback gets the registered phrase
        // without spaces, giving close Close; the null and unknown events add nothing.
        speak(" Close ");
        speak(null);
        speak("Zoom");
        assertEquals(List.of("close Close"), heard);
    }

    @Test
    public void switchesReachHeadset() {
        HFUtils.setEnableGlobalCommands(false);
        HFUtils.setEnableActionButton(false);
        // The default of true makes these checks fail if the extra is missing, not only if it is
        // true.
        assertFalse(lastOverride().getBooleanExtra("com.dorritix.wearhf.intent.extra.GLOBAL_COMMANDS", true));
        assertFalse(lastOverride().getBooleanExtra("com.dorritix.wearhf.intent.extra.ACTION_BUTTON_HOME", true));
    }

    @Test
    public void pauseRestoresAndResumeOverrides() {
        // setup() takes the activity to resumed, so the pause() and resume() calls below are real
        // lifecycle changes.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        HFUtils.addVoiceCommand("Open", heard::add);
        screen.pause();
        assertEquals("com.dorritix.wearhf.intent.action.RESTORE_COMMANDS", lastBroadcast().getAction());
        speak("Open");
        assertEquals(List.of(), heard);
        screen.resume();
        assertEquals(List.of("Open"), phrases());
        speak("Open");
        assertEquals(List.of("Open"), heard);
    }
}
