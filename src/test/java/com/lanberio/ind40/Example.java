package com.lanberio.ind40;

// The start: does the host app's part, under Robolectric, which stands for Android.
// It registers two voice commands that use FileBrowser, prints the phrases sent to the headset,
// then speaks each one as the headset's speech service would and prints what it did.
// Run: mvn -q test -Dtest=Example -Dimage=<picture file>

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorritix.wearhfutils.HFUtils;
import com.lanberio.filebrowserlibrary.FileBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        // The activity is built and resumed before any command is added.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before adding commands so their broadcasts go through this application.
        HFUtils.setApplication(activity.getApplication());
        FileBrowser browser = new FileBrowser();

        HFUtils.addVoiceCommand("Show path", command -> {
            browser.Log(activity, browser.GetDefaultPath(activity));
            // Robolectric keeps the latest toast's text, so it is read back and printed.
            System.out.println(command + ": toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        });
        HFUtils.addVoiceCommand("Make thumbnail", command -> {
            try {
                // The picture comes from -Dimage. A size of 128 gives a 128x128 JPEG, just as 40
                // gives 40x40 in FileBrowserTest.
                byte[] jpeg = browser.GetThumbnail(activity, System.getProperty("image"), 128);
                // Null means the picture could not be read.
                if (jpeg == null) {
                    System.out.println(command + ": can't read " + System.getProperty("image"));
                    return;
                }
                File file = new File("target/thumbnail.jpg");
                Files.write(file.toPath(), jpeg);
                System.out.println(command + ": wrote " + file + " (" + jpeg.length + " bytes)");
            } catch (Exception e) {
                System.out.println(command + ": failed: " + e);
            }
        });

        // The last broadcast is the override from the second addVoiceCommand, so it lists both
        // phrases.
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        List<String> phrases = sent.get(sent.size() - 1).getStringArrayListExtra("com.dorritix.wearhf.intent.extra.COMMANDS");
        System.out.println("Phrases sent to the headset: " + phrases);
        // Each phrase is sent exactly as registered, so each callback runs once. Idling after each
        // one keeps the printed lines in phrase order.
        for (String phrase : phrases) {
            activity.sendBroadcast(new Intent("com.dorritix.wearhf.intent.action.SPEECH_EVENT").putExtra("command", phrase));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
