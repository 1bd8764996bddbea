/*
 * Stand-in for Unity's player, the host engine, which is not rebuilt here: only the members the
 * plug-ins call. UnitySendMessage logs, under the tag "Unity", the message it would deliver to a
 * GameObject of the scene.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
