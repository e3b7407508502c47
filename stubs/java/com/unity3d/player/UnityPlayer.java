/*
 * Stand-in for the Unity engine's player class: only the activity field that the plug-in reads.
 * Whoever plays the Unity player (here the tests and the example) sets it.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
