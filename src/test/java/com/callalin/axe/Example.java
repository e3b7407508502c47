package com.callalin.axe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.os.Looper;

import com.callalin.axe.inhouse.NConfiguration;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Transaction;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Calls the jobs as the game would, under Robolectric, and prints each result. Not part of the test
 * run: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Host host = new Host("gem_100");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        NConfiguration.SetBrightness(0.3f);
        NConfiguration.SetClipboard("some text");
        // Runs the work posted to the main looper, so the values printed below reflect the calls
        // above.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("GetBrightness: " + NConfiguration.GetBrightness());
        System.out.println("clipboard: " + activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        System.out.println("initialize: error = " + host.initialize());
        System.out.println("client id: " + NexonStore.getClientId() + ", ticket: " + NexonStore.getTicket());

        // A one-element array lets the lambda store the transaction.
        final Transaction[] result = {null};
        Billing.purchase(activity, "user1", "gem_100", null, null, transaction -> result[0] = transaction);
        // The stamp server answers on the SDK's executor, then on the main looper.
        for (int i = 0; i < 500 && result[0] == null && host.play.lastSku == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (result[0] == null) {
            System.out.println("store screen opened for " + host.play.lastSku + "; it closes unpaid");
            // Closes the buy screen unpaid: RESULT_CANCELED with null data, under the request code
            // the activity last launched with.
            NexonStore.handleActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
        }
        System.out.println("purchase: " + result[0]);
        host.stop();
    }
}
