// Stand-in for Unity's com.unity3d.player.UnityPlayer (in Unity's own classes.jar, which no Maven
// registry serves). Only the member the project calls: the activity the Unity game runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
