/*
 * Drives the publish tab behind radio2: category choice from a drop-down popup, a one-cell photo
 * grid fed by the camera, a recording activity, audio playback and a picked audio file. It then
 * sends the article and reads it back from the server's article list. SoundMeter is a shared
 * singleton holding the current audio path, so setUp clears it before each test builds a fresh
 * MainActivity. started() takes the next intent started for a result, and answer() returns
 * RESULT_OK data for it to the main activity. Each started() call consumes one intent, so calls
 * must follow the order in which the app starts activities.
 */
package com.android.zouni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.zouni.common.Config;
import com.android.zouni.common.SoundMeter;
import com.android.zouni.common.ZipUtils;
import com.android.zouni.json.Article;
import com.android.zouni.ui.FrgMineLogin;
import com.android.zouni.ui.MainActivity;
import com.android.zouni.ui.PublishRecordingActivity;
import com.android.zouni.ui.ZouniApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    private MainActivity mMain;

    @Before
    public void setUp() {
        AppHarness.startServers();
        // Drops any recording or path left in the singleton by a previous test; later asserts
        // expect a null path after delete.
        SoundMeter.getInstance().deletePlay();
        mMain = Robolectric.setupActivity(MainActivity.class);
    }

    private View view(int id) {
        return mMain.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void idle(int ms) {
        // Advances the main looper's clock and runs the delayed tasks due in that span, which
        // drive the record and play timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void send(int toast) throws Exception {
        view(R.id.sendView).performClick();
        // Each send is checked only by the toast it raises, given by string resource id.
        AppHarness.waitForToast(AppHarness.string(toast));
    }

    /** Opens the tab, waits for the categories and returns the drop-down's popup list. */
    private ListView openPublish() throws Exception {
        view(R.id.radio2).performClick();
        // The send button only becomes visible once the categories have loaded, so this waits for
        // them.
        AppHarness.waitUntil("categories", () -> view(R.id.sendView).getVisibility() == View.VISIBLE);
        view(R.id.drop_down_list_view).performClick();
        // The drop-down opens a popup window; its content holds the category list.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
    }

    private static void choose(ListView items, int pos) {
        // Clicks the row's container on a freshly built row, so the choice depends on the click
        // listener set when the row is made.
        items.getAdapter().getView(pos, null, items).findViewById(R.id.layout_container).performClick();
    }

    /** A view of the photo grid's only cell, after a layout pass. */
    private View cell(int id) {
        // Gives the RecyclerView 50 ms to lay out after an adapter change; the grid must hold
        // exactly one cell.
        idle(50);
        RecyclerView grid = (RecyclerView) view(R.id.articleRecycleView);
        assertEquals(1, grid.getChildCount());
        return grid.getChildAt(0).findViewById(id);
    }

    private Intent started() {
        return shadowOf(mMain).getNextStartedActivityForResult().intent;
    }

    private void answer(Intent started, Intent data) {
        shadowOf(mMain).receiveResult(started, Activity.RESULT_OK, data);
    }

    /** Writes a small file and picks it through the app's audio chooser; returns the chooser. */
    private Intent pickAudio(File song) throws Exception {
        Files.write(song.toPath(), "picked audio".getBytes("UTF-8"));
        view(R.id.addRecordImg).performClick();
        Intent chooser = started();
        // The chooser itself is answered, with a file Uri whose path becomes the audio path.
        answer(chooser, new Intent().setData(Uri.fromFile(song)));
        return chooser;
    }

    @Test
    public void loggedOutPublishTabAsksForLogin() throws Exception {
        ZouniApp.setLoginUser(null, null);
        view(R.id.radio2).performClick();
        AppHarness.waitForToast(AppHarness.string(R.string.need_login));
        assertTrue(((RadioButton) view(R.id.radio4)).isChecked());
        assertTrue(mMain.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FrgMineLogin);
    }

    @Test
    public void publishesTitleTextPhotoAndAudioThenClearsTheForm() throws Exception {
        AppHarness.login();
        ListView items = openPublish();
        // Three categories. The first send without a choice gives article_select_type; after
        // choosing index 1, an empty form gives article_empty.
        assertEquals(3, items.getAdapter().getCount());
        send(R.string.article_select_type);
        choose(items, 1);
        assertEquals("漫画", text(R.id.text));
        send(R.string.article_empty);

        // a 1200x900 camera photo is saved at 800x600
        for (int i = 0; i < 2; i++) {
            cell(R.id.valueImage).performClick();
            // Item 0 of the add dialog is the camera, which starts an intent carrying the target
            // file in EXTRA_OUTPUT.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent camera = started();
            File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            // Plays the camera's part by writing a 1200x900 JPEG to the requested path before
            // answering.
            ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", shot);
            answer(camera, new Intent());
            assertEquals(View.VISIBLE, cell(R.id.deleteImage).getVisibility());
            assertFalse(cell(R.id.valueImage).hasOnClickListeners());   // the photo opens no picker
            if (i == 0) {
                cell(R.id.deleteImage).performClick();
                // After a delete the cell is empty again, with its delete button hidden.
                assertEquals(View.GONE, cell(R.id.deleteImage).getVisibility());
            }
        }
        File[] saved = new File(Config.FOLDER_TMP).listFiles((dir, name) -> name.startsWith("IMG_"));
        Arrays.sort(saved);
        // The last of the name-sorted IMG_ files is checked: 1200x900 scaled by 2/3 gives 800x600,
        // keeping the 4:3 ratio.
        assertEquals(800, ImageIO.read(saved[saved.length - 1]).getWidth());
        assertEquals(600, ImageIO.read(saved[saved.length - 1]).getHeight());

        // a recording screen that the system destroys releases the microphone
        view(R.id.startRecordImg).performClick();
        // Set up and then destroyed straight away, as the system would do to a screen in the
        // background.
        Robolectric.buildActivity(PublishRecordingActivity.class, started()).setup().destroy();
        // mRecorder is private, so reflection reads it; null means the recorder was released on
        // destroy.
        Field recorder = SoundMeter.class.getDeclaredField("mRecorder");
        recorder.setAccessible(true);
        assertNull(recorder.get(SoundMeter.getInstance()));

        // record 4 s, play, stop, delete
        view(R.id.startRecordImg).performClick();
        Intent record = started();
        PublishRecordingActivity recording = Robolectric.buildActivity(PublishRecordingActivity.class, record).setup().get();
        // 1100 ms lets the once-a-second timer tick once, giving 00:01.
        idle(1100);
        assertEquals("00:01", ((TextView) recording.findViewById(R.id.recordTimeView)).getText().toString());
        String path = SoundMeter.getInstance().getFilePath();
        // Registers a 4000 ms duration for the recorded file, so the player reports 4 s for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // A second press stops the recording and sets RESULT_OK with the data passed back to the
        // main activity next.
        recording.findViewById(R.id.recordImage).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recording).getResultCode());
        answer(record, shadowOf(recording).getResultIntent());
        assertEquals("00:00/00:04", text(R.id.timeView));
        view(R.id.startPlay).performClick();
        idle(1000);
        // 1 s of 4 s played is 25 on a scale of 100.
        assertEquals(25, ((ProgressBar) view(R.id.progressBar)).getProgress());
        assertEquals("00:01/00:04", text(R.id.timeView));
        view(R.id.stopPlay).performClick();
        idle(1000);
        // Stop resets the progress to 0.
        assertEquals(0, ((ProgressBar) view(R.id.progressBar)).getProgress());
        view(R.id.deletePlay).performClick();
        assertEquals("00:00/00:00", text(R.id.timeView));
        // Deleting the recording also clears the singleton's path, so a picked file can take its
        // place.
        assertEquals(null, SoundMeter.getInstance().getFilePath());

        // a picked audio file instead
        File song = new File(mMain.getCacheDir(), "song.mp3");
        // The chooser wraps the real pick intent in EXTRA_INTENT; it asks for any audio type with
        // ACTION_GET_CONTENT.
        Intent pick = pickAudio(song).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        assertEquals(song.getPath(), SoundMeter.getInstance().getFilePath());

        // A nanoTime title is unique, so the first article in the list can be matched to this
        // send.
        String title = "t" + System.nanoTime();
        ((TextView) view(R.id.articleTitle)).setText(title);
        ((TextView) view(R.id.articleContent)).setText("hello");
        send(R.string.publish_success);
        // Title and content are both cleared after success; their concatenation is empty only if
        // both are.
        assertEquals("", text(R.id.articleTitle) + text(R.id.articleContent));
        // The grid is back to one empty cell, and the audio path is cleared as well.
        assertEquals(View.GONE, cell(R.id.deleteImage).getVisibility());
        assertEquals(null, SoundMeter.getInstance().getFilePath());

        // The list response is compressed; it is uncompressed and parsed, and its first article is
        // checked.
        Article.DataBean.ArticleListBean first = Article.objectFromData(ZipUtils.uncompress(
                AppHarness.get(AppHarness.ROOT + "article?type=2&page=1"))).getData().getArticleList().get(0);
        assertEquals(title, first.getTitle());
        // The content is the failure message, shown if it lacks the text or an image tag from the
        // photo.
        assertTrue(first.getContent(), first.getContent().contains("hello") && first.getContent().contains("<img"));
        // Captures the src of the audio tag; the dots do not cross line breaks, and with no match
        // the whole content is left as is.
        String audio = first.getContent().replaceAll(".*<audio controls src=\"([^\"]+)\".*", "$1");
        // The uploaded audio holds the same bytes written to the picked file.
        assertEquals("picked audio", AppHarness.get(audio));
    }

    @Test
    public void aRebuiltFormPlaysAPickedFile() throws Exception {
        AppHarness.login();
        openPublish();
        FragmentManager frgMgr = mMain.getSupportFragmentManager();
        Fragment publish = frgMgr.findFragmentById(R.id.content);
        // Detaching and reattaching the fragment destroys and rebuilds its view, so the form's
        // views are new objects.
        frgMgr.beginTransaction().detach(publish).commitNow();
        frgMgr.beginTransaction().attach(publish).commitNow();

        File song = new File(mMain.getCacheDir(), "song.mp3");
        // The path is known before the pick, so the duration is registered first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        pickAudio(song);
        view(R.id.startPlay).performClick();
        idle(1000);
        // Playback still advances to 25 after the rebuild, so the play controls act on the new
        // views.
        assertEquals(25, ((ProgressBar) view(R.id.progressBar)).getProgress());
    }

    @Test
    public void aRefusedSendKeepsTheInput() throws Exception {
        // Logs the token out on the server while the app still holds it, so the send is refused.
        AppHarness.get(AppHarness.ROOT + "logout?token=" + AppHarness.login());
        // Choosing category 0 gets past the category check, so the refusal comes from the server.
        choose(openPublish(), 0);
        ((TextView) view(R.id.articleContent)).setText("kept");
        send(R.string.publish_fail);
        // A failed send leaves the typed content in place.
        assertEquals("kept", text(R.id.articleContent));
    }
}
