/*
 * Records audio through the SoundMeter singleton from the moment the screen opens and shows the
 * elapsed seconds, ticking once a second through mHandler. Tapping the record image stops
 * recording and returns RESULT_OK with an empty intent. onDestroy also cancels the ticks and calls
 * stopRecorder, so leaving by back stops recording too.
 */
package com.android.zouni.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zouni.R;
import com.android.zouni.common.SoundMeter;
import com.android.zouni.common.ToolUtils;

@SuppressLint("NewApi")
public class PublishRecordingActivity extends Activity {
    // 录音按钮，点击停止录音
    private ImageView mRecordImage;
    // 录制时间显示
    private TextView mRecordTimeView;
    // 录制时间
    private int mRecorderTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frg_publish_recording);

		mRecordImage = (ImageView)this.findViewById(R.id.recordImage);
        mRecordTimeView = (TextView)this.findViewById(R.id.recordTimeView);
        mRecorderTime = 0;
        SoundMeter.getInstance().startRecorder();
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 1000);

        mRecordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              stopRecorder();
            }
        });
	}

    private int MSG_UPDATE = 1;
    /**
     * Each tick adds one second and reschedules itself until MAX_RECORDER_TIME is reached; the
     * tick that reaches the limit neither reschedules nor updates the text. Example: with a limit
     * of 3, the view shows the text for 1 and then 2, and the third tick only stops the updates.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_UPDATE) {
                ++mRecorderTime;
                if(mRecorderTime >= SoundMeter.getInstance().MAX_RECORDER_TIME) {
                    ToolUtils.printLog("[PublishRecordingActivity]stop udpate time");
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 1000);
                    mRecordTimeView.setText(SoundMeter.getInstance().timeToStr(mRecorderTime));
                }
            }
        }
    };

    private void stopRecorder() {
        SoundMeter.getInstance().stopRecorder();
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        PublishRecordingActivity.this.finish();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Pending ticks are removed before the field is nulled, since a later tick would otherwise
        // call through the null field.
        mHandler.removeMessages(MSG_UPDATE);
        mHandler = null;
        SoundMeter.getInstance().stopRecorder();
	}
}
