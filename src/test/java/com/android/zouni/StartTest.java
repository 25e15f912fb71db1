/*
 * Checks the start screen and the no-network start. With the servers started, MainActivity shows
 * five radio tabs with their labels in order, only the first checked, and FrgZouni in the content
 * area. With no active network, creating the activity and running the main looper shows a toast
 * and finishes the activity.
 */
package com.android.zouni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.RadioButton;

import com.android.zouni.ui.FrgZouni;
import com.android.zouni.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void showsFiveTabsOverTheFeed() {
        AppHarness.startServers();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        int[] radios = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4};
        int[] labels = {R.string.tab_go, R.string.tab_hot, R.string.tab_article, R.string.tab_paper, R.string.tab_mine};
        for (int i = 0; i < radios.length; i++) {
            RadioButton radio = (RadioButton) main.findViewById(radios[i]);
            assertEquals(main.getString(labels[i]), radio.getText().toString());
            // Only index 0 is expected to be checked.
            assertEquals(i == 0, radio.isChecked());
        }
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FrgZouni);
    }

    @Test
    public void withoutNetworkToastsAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo is how the shadow ConnectivityManager reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        // Only created, not resumed, so the check must run from onCreate or work it posts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // Runs the posted work so the toast and finish take place before the asserts.
        ShadowLooper.idleMainLooper();
        assertEquals("请先连接网络", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}
