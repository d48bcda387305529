// Stand-in for the Unity engine's UnityPlayerActivity (not part of this project): a plain
// Activity that makes itself UnityPlayer.currentActivity, and draws no game.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
