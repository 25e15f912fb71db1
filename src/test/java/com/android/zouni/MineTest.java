/*
 * Robolectric tests of the logged-in mine page and its settings. The mine tab posts the token to
 * its web page, settings show exit and open about and help, a version check either toasts or
 * queues a download, and exit logs out. setUp logs in through AppHarness before each test, so the
 * mine tab shows FrgMineMgr. PostShadow takes over WebView.postUrl to capture what the page posts,
 * and the exit test asks the server whether the old token still works.
 */
package com.android.zouni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.android.zouni.common.Config;
import com.android.zouni.ui.ActivityWeb;
import com.android.zouni.ui.FrgMineLogin;
import com.android.zouni.ui.FrgMineMgr;
import com.android.zouni.ui.MainActivity;
import com.android.zouni.ui.MineSettingActivity;
import com.android.zouni.ui.ZouniApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = MineTest.PostShadow.class)
public class MineTest {
    private String mToken;

    /** Records WebView.postUrl, which Robolectric drops. */
    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * Static, so the test can read what the shadow recorded; each test that checks them resets
         * them first.
         */
        static String sUrl;
        static byte[] sData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            sUrl = url;
            sData = data;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHarness.startServers();
        // Kept to compare with the posted form and for the server check after logout.
        mToken = AppHarness.login();
    }

    private static Fragment mine(ActivityController<MainActivity> main) {
        // radio4 is the tab that holds the mine page.
        main.get().findViewById(R.id.radio4).performClick();
        return content(main);
    }

    private static Fragment content(ActivityController<MainActivity> main) {
        // Runs the fragment transaction, so the fragment in R.id.content is the current one.
        shadowOf(Looper.getMainLooper()).idle();
        return main.get().getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static MineSettingActivity settings(Intent intent) {
        return Robolectric.buildActivity(MineSettingActivity.class, intent).setup().get();
    }

    private static String loadedPage(Intent intent) {
        ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void mineTabPostsTheTokenToTheMinePage() throws Exception {
        // Cleared first, so a value left by another test cannot satisfy the check.
        PostShadow.sUrl = null;
        assertTrue(mine(Robolectric.buildActivity(MainActivity.class).setup()) instanceof FrgMineMgr);
        assertEquals(AppHarness.ROOT + "mine", PostShadow.sUrl);
        String form = new String(PostShadow.sData, "UTF-8");
        // The body is a form with source=app and the login token.
        assertEquals("source=app&token=" + mToken, form);
        // Posting the same form to the server gives the mine page for this user.
        assertTrue(AppHarness.post(PostShadow.sUrl, form).contains("走你小编"));
    }

    @Test
    public void settingsShowExitAndOpenAboutAndHelp() throws Exception {
        mine(Robolectric.buildActivity(MainActivity.class).setup()).getView().findViewById(R.id.closeImage).performClick();
        // The settings activity is started through the application context here, so its intent is
        // read from the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MineSettingActivity settings = settings(intent);
        assertEquals(Config.TYPE_LOGIN_YES, intent.getIntExtra(Config.KEY_TYPE, 0));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.exit).getVisibility());

        settings.findViewById(R.id.aboutRly).performClick();
        assertEquals(AppHarness.ROOT + "about", loadedPage(shadowOf(settings).getNextStartedActivity()));
        settings.findViewById(R.id.helpRly).performClick();
        assertEquals(AppHarness.ROOT + "help", loadedPage(shadowOf(settings).getNextStartedActivity()));
    }

    @Test
    public void checkVersionToastsNewestOrDownloadsTheNewFile() throws Exception {
        // Built directly with TYPE_LOGIN_YES, without going through the mine page.
        MineSettingActivity settings = settings(new Intent().putExtra(Config.KEY_TYPE, Config.TYPE_LOGIN_YES));
        try {
            // The version check reads the zouni.versionCode property: with 1 it toasts that the
            // app is up to date, and with 2 it starts a download.
            System.setProperty("zouni.versionCode", "1");
            settings.findViewById(R.id.checkVersionRly).performClick();
            AppHarness.waitForToast(AppHarness.string(R.string.version_newest));

            System.setProperty("zouni.versionCode", "2");
            // Storage write permission is granted before the download check.
            shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            settings.findViewById(R.id.checkVersionRly).performClick();
            AppHarness.waitForToast(AppHarness.string(R.string.version_downloading));

            // closed before the answer: nothing more happens
            ShadowToast.reset();
            // Created but never resumed, then destroyed right after the click, so the server's
            // answer reaches a destroyed activity.
            ActivityController<MineSettingActivity> closed = Robolectric.buildActivity(MineSettingActivity.class).create();
            closed.get().findViewById(R.id.checkVersionRly).performClick();
            closed.destroy();
            // Gives that answer a second of looper time; no toast may appear.
            AppHarness.idleFor(1000);
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            // Removes the property, so other tests run without it.
            System.clearProperty("zouni.versionCode");
        }
        // The second check queued one request with DownloadManager; request 0 is that request, and
        // its URI is the new file's address.
        DownloadManager dm = settings.getSystemService(DownloadManager.class);
        assertEquals("http://updates.example:8080/version/zouni-2.apk",
                shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void exitLogsOutAndTheMineTabShowsLogin() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(mine(main) instanceof FrgMineMgr);
        // The activity is paused while settings run and resumed afterwards, and the mine tab is
        // checked again after resume.
        main.pause();
        MineSettingActivity settings = settings(new Intent().putExtra(Config.KEY_TYPE, Config.TYPE_LOGIN_YES));
        settings.findViewById(R.id.exit).performClick();
        // Confirms the logout dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ZouniApp.getLoginUser());
        assertTrue(settings.isFinishing());
        AppHarness.waitUntil("token ended", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polls the server with a favourite request using the old token until the answer
                // holds status 2; the wait is named token ended.
                return AppHarness.post(AppHarness.ROOT + "favorite/add", "articleid=1&usertoken=" + mToken)
                        .contains("\"status\":2");
            }
        });
        main.resume();
        // After resume the mine tab shows the login fragment again.
        assertTrue(content(main) instanceof FrgMineLogin);
    }
}
