/*
 * Callback that receives the trimmed spoken phrase matching a registered command.
 */
package com.dorritix.wearhfutils;

public interface IVoiceCmdCallback {
    void onVoiceCmdTriggered(String command);
}
