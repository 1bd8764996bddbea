/*
 * Stand-in for Unity's player activity, the host engine's, which is not rebuilt here: like the
 * player it makes itself UnityPlayer.currentActivity when it is created.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Unlike Unity's activity, this onCreate builds no UnityPlayer view and sets no content
        // view.
        UnityPlayer.currentActivity = this;
    }
}
