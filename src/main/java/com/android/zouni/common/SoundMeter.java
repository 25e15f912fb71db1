package com.android.zouni.common;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.android.zouni.R;

import java.io.File;
import java.util.Locale;

/**
 * The one recording of the publish form: records it, plays it, deletes it. It holds one
 * MediaRecorder, one MediaPlayer and the path of one audio file (the recording in
 * Config.FOLDER_TMP or a file the user picked). Use it from the main thread.
 */
public class SoundMeter {
    // Longest recording, in seconds; the recorder stops by itself when it is reached.
    public final int MAX_RECORDER_TIME = 60;

    // MPEG-4 container with AAC audio: works from API 10 and plays in MediaPlayer and browsers.
    private static final String RECORD_FILE_NAME = "record.m4a";

    private static SoundMeter mInstance = null;

    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    private boolean mPlayCompleted = false;
    private String mFilePath = null;

    private SoundMeter() {
    }

    public static synchronized SoundMeter getInstance() {
        if (mInstance == null) {
            mInstance = new SoundMeter();
        }
        return mInstance;
    }

    /**
     * Starts a new recording into Config.FOLDER_TMP, replacing the current audio.
     */
    public void startRecorder() {
        stopPlay();
        releaseRecorder();

        new File(Config.FOLDER_TMP).mkdirs();
        String path = Config.FOLDER_TMP + RECORD_FILE_NAME;
        ToolUtils.deleteFile(path);
        mFilePath = null;

        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setMaxDuration(MAX_RECORDER_TIME * 1000);
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        ToolUtils.printLog("[SoundMeter.onInfo]max duration reached");
                        stopRecorder();
                    }
                }
            });
            mRecorder.setOutputFile(path);
            mRecorder.prepare();
            mRecorder.start();
            mFilePath = path;
            ToolUtils.printLog("[SoundMeter.startRecorder]path=" + path);
        } catch (Exception e) {
            ToolUtils.printLog("[SoundMeter.startRecorder]ex=" + e.getMessage());
            releaseRecorder();
            ToolUtils.deleteFile(path);
            mFilePath = null;
            ToolUtils.showToast(R.string.create_sound_fail);
        }
    }

    /**
     * Ends the recording; no-op when nothing records.
     */
    public void stopRecorder() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
            ToolUtils.printLog("[SoundMeter.stopRecorder]path=" + mFilePath);
        } catch (RuntimeException e) {
            // stop() throws when no audio arrived; the file is then unusable.
            ToolUtils.printLog("[SoundMeter.stopRecorder]ex=" + e.getMessage());
            ToolUtils.deleteFile(mFilePath);
            mFilePath = null;
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * "mm:ss" of a number of seconds.
     */
    public String timeToStr(int seconds) {
        seconds = Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Plays the current file from its start; false when there is no file or it cannot be played.
     */
    public boolean startPlay() {
        stopRecorder();
        stopPlay();
        if (mFilePath == null || mFilePath.isEmpty()) {
            ToolUtils.printLog("[SoundMeter.startPlay]no file");
            return false;
        }

        MediaPlayer player = new MediaPlayer();
        try {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ToolUtils.printLog("[SoundMeter.onCompletion]");
                    mPlayCompleted = true;
                }
            });
            player.setDataSource(mFilePath);
            player.prepare();
            mPlayer = player;
            mPlayCompleted = false;
            player.start();
            ToolUtils.printLog("[SoundMeter.startPlay]path=" + mFilePath);
            return true;
        } catch (Exception e) {
            ToolUtils.printLog("[SoundMeter.startPlay]ex=" + e.getMessage());
            mPlayer = null;
            player.release();
            return false;
        }
    }

    /**
     * Playback progress: 0..99 while playing, 100 once it completed (until stopPlay or the next
     * startPlay), -1 when nothing plays.
     */
    public int getPlayPercent() {
        if (mPlayer == null) {
            return -1;
        }
        if (mPlayCompleted) {
            return 100;
        }
        int duration = mPlayer.getDuration();
        return duration <= 0 ? 0 : Math.min(99, (int) (mPlayer.getCurrentPosition() * 100L / duration));
    }

    /**
     * Stops and releases the player; the file stays.
     */
    public void stopPlay() {
        mPlayCompleted = false;
        if (mPlayer == null) {
            return;
        }
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }

    /**
     * Stops everything and forgets the audio. Only the app's own recording is deleted from
     * disk; a file the user picked elsewhere is left where it is.
     */
    public void deletePlay() {
        stopRecorder();
        stopPlay();
        if (mFilePath != null && mFilePath.startsWith(Config.FOLDER_TMP)) {
            ToolUtils.deleteFile(mFilePath);
        }
        ToolUtils.printLog("[SoundMeter.deletePlay]path=" + mFilePath);
        mFilePath = null;
    }

    /**
     * Duration of the current file in whole seconds, or ErrCode.ERR_AUDIO_NO when there is no
     * file or it cannot be read.
     */
    public int getAudioDurtion() {
        stopRecorder();
        if (mFilePath == null || mFilePath.isEmpty()) {
            return ErrCode.ERR_AUDIO_NO;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mFilePath);
            player.prepare();
            return player.getDuration() / 1000;
        } catch (Exception e) {
            ToolUtils.printLog("[SoundMeter.getAudioDurtion]ex=" + e.getMessage());
            return ErrCode.ERR_AUDIO_NO;
        } finally {
            player.release();
        }
    }

    /**
     * Uses a picked file as the current audio; null clears it.
     */
    public void setFilePath(String path) {
        stopRecorder();
        stopPlay();
        mFilePath = path;
    }

    public String getFilePath() {
        return mFilePath;
    }
}
