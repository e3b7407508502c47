/*
 * Robolectric tests that NConfiguration's brightness and clipboard calls take effect on
 * UnityPlayer's current activity.
 */
package com.callalin.axe.inhouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NConfigurationTest {

    @Before
    public void setUp() {
        // Each test gets a new activity, already taken through create, start and resume.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void brightnessGoesToTheWindow() {
        NConfiguration.SetBrightness(0.3f);
        // Idling the main looper first lets any work the call posted there run before the value is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // A delta of 0 requires the exact float back.
        assertEquals(0.3f, NConfiguration.GetBrightness(), 0f);
    }

    @Test
    public void textGoesToTheClipboard() {
        NConfiguration.SetClipboard("some text");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = UnityPlayer.currentActivity.getSystemService(ClipboardManager.class);
        assertEquals("some text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
