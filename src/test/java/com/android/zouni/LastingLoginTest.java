/*
 * Checks that a login kept in SharedPreferences outlives a restart, still works for a favourite,
 * and is gone after a logout and another restart. restart clears ZouniApp's static user by
 * reflection and runs onCreate again, and the token check shows the user is read back from
 * storage.
 */
package com.android.zouni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.android.zouni.ui.MainActivity;
import com.android.zouni.ui.ZouniApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LastingLoginTest {

    /** A new start of the app: the process' static user is gone, the SharedPreferences stay. */
    private static void restart() throws Exception {
        // Reflection is used because mLoginUser is not public; it is static, so set takes a null
        // receiver.
        Field user = ZouniApp.class.getDeclaredField("mLoginUser");
        user.setAccessible(true);
        user.set(null, null);
        ((ZouniApp) RuntimeEnvironment.getApplication()).onCreate();
    }

    private static int favourites(ListView list) {
        return Integer.parseInt(((TextView) FeedTest.row(list, 2).findViewById(R.id.collectView)).getText().toString());
    }

    @Test
    public void theLoginSurvivesARestartAndGoesWithFavouriteUntilLogout() throws Exception {
        AppHarness.startServers();
        String token = AppHarness.login();
        assertNotNull(token);
        restart();
        assertEquals(token, ZouniApp.getToken());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = FeedTest.loadedList(main, 0);
        // row 2: ArticleRowTest favourites row 0 as the same user, and the server counts a user once
        int before = favourites(list);
        FeedTest.row(list, 2).findViewById(R.id.collectLly).performClick();
        // The lambda may read before and list because both are effectively final.
        AppHarness.waitUntil("favourite accepted", () -> favourites(list) == before + 1);

        // Logs out before the second restart, so onCreate finds no saved user.
        ZouniApp.setLoginUser(null, null);
        restart();
        assertNull(ZouniApp.getLoginUser());
    }
}
