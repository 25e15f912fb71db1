/*
 * Tests the update check that MainActivity runs at start, driven by a "ct" time in seconds kept in
 * the "tmp" shared preferences and by the "zouni.versionCode" system property. With no stored
 * time, a start only records the current time. A time over a day old, with the property at 2,
 * leads to the downloading toast, a storage permission request and, once granted, one
 * DownloadManager request. With the property cleared, a later start finds nothing new. Destroying
 * the activity before the answer leaves "ct" untouched. tearDown clears the property so it never
 * carries into the next test.
 */
package com.android.zouni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.android.zouni.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtaTest {
    /**
     * Seconds in a day (86400), to match now(), which divides milliseconds by 1000.
     */
    private static final long DAY = 24 * 60 * 60;

    private static SharedPreferences sp() {
        // The same preferences file the app is expected to write "ct" into; every test reads it
        // through here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("tmp", Context.MODE_PRIVATE);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static ShadowDownloadManager downloads(MainActivity main) {
        // Shadow of the activity's DownloadManager, whose request count shows whether an update
        // download was enqueued.
        return shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** A newer version on the server, and the last check a day ago; returns that time. */
    private static long newerVersionCheckedADayAgo() {
        AppHarness.startServers();
        System.setProperty("zouni.versionCode", "2");
        // One day plus 60 s back, so the stored check is clearly more than a day old, e.g. now
        // 100000 gives 13540.
        long checked = now() - DAY - 60;
        // commit() writes synchronously, so the activity built next already sees the backdated
        // time.
        sp().edit().putLong("ct", checked).commit();
        return checked;
    }

    @After
    public void tearDown() {
        // Without this the property would leak into later tests, which would then see a newer
        // version.
        System.clearProperty("zouni.versionCode");
    }

    @Test
    public void firstStartOnlyRecordsTheTime() throws Exception {
        AppHarness.startServers();
        System.setProperty("zouni.versionCode", "2");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The third argument is a 2 s tolerance for the time between the start and this read; a
        // missing key reads as 0 and fails.
        assertEquals(now(), sp().getLong("ct", 0), 2);
        // Waiting for the feed to load lets the start's work finish before the negative checks
        // below.
        FeedTest.loadedList(main, 0);
        assertNotEquals(AppHarness.string(R.string.version_downloading), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertEquals(0, downloads(main).getRequestCount());
    }

    @Test
    public void aDayLaterANewerVersionIsDownloadedAfterThePermission() throws Exception {
        newerVersionCheckedADayAgo();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AppHarness.waitForToast(AppHarness.string(R.string.version_downloading));
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        // Exactly one permission, write access to external storage, is asked for.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, ask.requestedPermissions);
        // Nothing is enqueued while the permission answer is pending.
        assertEquals(0, downloads(main).getRequestCount());
        // Answers the request directly with its own request code, as the system would after the
        // user grants it.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The enqueue happens asynchronously after the grant, so the test polls rather than
        // asserting at once.
        AppHarness.waitUntil("download", () -> downloads(main).getRequestCount() == 1);
        // The file name carries the version 2 set through the property.
        assertEquals("http://updates.example:8080/version/zouni-2.apk",
                shadowOf(downloads(main).getRequest(0)).getUri().toString());

        System.clearProperty("zouni.versionCode");
        // Backdates the check again so the second start is due, now with no newer version
        // available.
        sp().edit().putLong("ct", now() - DAY - 60).commit();
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        // The stored time moving to within 2 s of now shows the check ran and finished.
        AppHarness.waitUntil("time updated", () -> sp().getLong("ct", 0) >= now() - 2);
        assertNull(shadowOf(again).getLastRequestedPermission());
        // Still 1: the earlier request, with nothing added by the second start.
        assertEquals(1, downloads(again).getRequestCount());
    }

    @Test
    public void leavingBeforeTheAnswerChecksAgainAtTheNextStart() throws Exception {
        long checked = newerVersionCheckedADayAgo();
        // Created and destroyed without letting the main looper run, so the activity is gone
        // before any answer can arrive.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        // Lets any pending work run after the destroy.
        AppHarness.idleFor(1000);
        // The time is unchanged, so an answer arriving for a destroyed activity does not count as
        // a finished check.
        assertEquals(checked, sp().getLong("ct", 0));

        Robolectric.setupActivity(MainActivity.class);
        // The next full start treats the check as still due and shows the downloading toast.
        AppHarness.waitForToast(AppHarness.string(R.string.version_downloading));
    }
}
