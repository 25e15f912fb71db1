/*
 * Builds a screen where the user picks a category, types a title and text, attaches photos and a
 * voice recording, and posts them all as one multipart request. When the view is created it
 * fetches categories from the server for the drop-down, seeds the photo list with an empty
 * placeholder, wires the buttons and asks for runtime permissions. Results from the camera,
 * gallery, recorder and audio chooser come back through onActivityResult, which stores scaled
 * photos in mPhotosList or reads duration and path from the SoundMeter singleton. A Handler polls
 * SoundMeter once a second during playback. uploadArticle then reads these lists and SoundMeter's
 * file path.
 */
package com.android.zouni.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.zouni.R;
import com.android.zouni.adapter.PublishRecycleAdapter;
import com.android.zouni.common.Config;
import com.android.zouni.common.ErrCode;
import com.android.zouni.common.ImageUtils;
import com.android.zouni.common.SoundMeter;
import com.android.zouni.common.ToolUtils;
import com.android.zouni.common.URLMgr;
import com.android.zouni.json.Category;
import com.android.zouni.view.XCDropDownListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The host passes its MainActivity through init, which stores it in mParentActivity.
 */
public class FrgPublish extends Fragment {
    private OnFragmentInteractionListener mListener;

    private ProgressBar mProgressBar;
    private RecyclerView mArticleRecycleView;
    private ImageView mStartPlay, mStopPlay, mDeletePlay, mStartRecordImg, mAddRecordImg;
    private XCDropDownListView mDropDownListView;
    private EditText mArticleTitle, mArticleContent;

    /**
     * Filled from the category response; uploadArticle maps the selected drop-down name back to an
     * id through this list.
     */
    private List<Category.DataBean> mCategoryList = new ArrayList<>();
    /**
     * Holds file paths shown by the adapter. An empty string entry is added in onCreateView and
     * again after a successful post, and uploadArticle skips empty entries.
     */
    private List<String> mPhotosList = new ArrayList<>();

    private TextView mSendView, mTimeView;
    private RelativeLayout mHeadLly;

    /**
     * Request codes passed to startActivityForResult and requestPermissions and matched again in
     * the result callbacks.
     */
    private int REQUEST_PHOTOS = 1, REQUEST_RECORDING = 2, REQUEST_AUDIO = 3, REQUEST_PERMISSION = 3;
    private static final int REQUEST_PICK_IMAGE = 4;
    private static final  int REQUEST_CAPTURE_CAMEIA = 5;

    private PublishRecycleAdapter mRecycleAdapter;
    /**
     * Used as the grid span count, and when it is 1, addPhoto replaces the single photo instead of
     * appending another.
     */
    public static int IMAGE_MAX = 1;

    private MainActivity mParentActivity;
    public void init(MainActivity activity) {
        mParentActivity = activity;
    }

    private int MSG_UPDATE = 1;
    /**
     * Total length of the current recording, fed to SoundMeter.timeToStr; set to
     * ErrCode.ERR_AUDIO_NO while no recording is known.
     */
    private int mRecorderTime = 0;
    /**
     * Each message reads the playback percent. A negative value resets the bar and ends polling,
     * 100 stops playback, and any other value schedules the next poll one second later.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            int percent = SoundMeter.getInstance().getPlayPercent();
            if (percent < 0) {
                mProgressBar.setProgress(0);
            } else {
                updateTime(percent);
                mProgressBar.setProgress(percent);

                if (100 == percent) {
                    SoundMeter.getInstance().stopPlay();
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 1000);
                }
            }
        }
    };

    public void updateTime(int percent) {
        // Multiplies before dividing so integer math keeps precision, e.g. mRecorderTime 90 and
        // percent 50 give curr 45, shown as the elapsed part of "elapsed/total".
        int curr = (mRecorderTime * percent / 100);

        StringBuffer sb = new StringBuffer();
        sb.append(SoundMeter.getInstance().timeToStr(curr));
        sb.append("/");
        sb.append(SoundMeter.getInstance().timeToStr(mRecorderTime));
        mTimeView.setText(sb.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frg_publish, container, false);

        mDropDownListView = (XCDropDownListView)view.findViewById(R.id.drop_down_list_view);
        mSendView = (TextView)view.findViewById(R.id.sendView);
        mHeadLly = (RelativeLayout)view.findViewById(R.id.headLly);
        mArticleTitle = (EditText)view.findViewById(R.id.articleTitle);
        mArticleContent = (EditText)view.findViewById(R.id.articleContent);

        mArticleRecycleView = (RecyclerView)view.findViewById(R.id.articleRecycleView);

        mProgressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        mTimeView = (TextView)view.findViewById(R.id.timeView);
        mStartPlay = (ImageView)view.findViewById(R.id.startPlay);
        mStopPlay = (ImageView)view.findViewById(R.id.stopPlay);
        mDeletePlay = (ImageView)view.findViewById(R.id.deletePlay);
        mStartRecordImg = (ImageView)view.findViewById(R.id.startRecordImg);
        mAddRecordImg = (ImageView)view.findViewById(R.id.addRecordImg);

        // The category request is asynchronous, so the send button's visibility is settled only
        // when its response arrives.
        initArticleType();

        // The placeholder is added before the adapter is built so the grid starts with one slot.
        mPhotosList.add("");
        mRecycleAdapter = new PublishRecycleAdapter(getActivity(), this, mPhotosList);

        GridLayoutManager layoutManager = new GridLayoutManager(ZouniApp.getContext(), IMAGE_MAX);
        mArticleRecycleView.setLayoutManager(layoutManager);
        mArticleRecycleView.setHasFixedSize(false);

        mArticleRecycleView.setAdapter(mRecycleAdapter);

        mStartRecordImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecording();
            }
        });

        mAddRecordImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoiceFileChooser();
            }
        });

        mStartPlay.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(View v) {
                // Resets the elapsed part to zero and starts polling only if startPlay reports
                // that playback began.
                updateTime(0);
                if(SoundMeter.getInstance().startPlay()) {
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 1000);
                }
            }
        });

        mStopPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundMeter.getInstance().stopPlay();
            }
        });

        mDeletePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundMeter.getInstance().deletePlay();
                mTimeView.setText("00:00/00:00");
            }
        });

        mSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadArticle();
            }
        });

        mTimeView.setText("00:00/00:00");

        // Runs after all views are bound, because a denial hides the photo grid and the record
        // button.
        checkPermission();
        return view;
    }

    private void checkPermission() {
        ToolUtils.printLog("[checkPermission]sdk="+Build.VERSION.SDK_INT);
        // Runtime permission checks apply only from Android M on; on earlier versions the manifest
        // grants them at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] needPermissionArray = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
            List<String> reqList = new ArrayList<>();
            for (int i = 0; i < needPermissionArray.length; i++) {
                int state = ContextCompat.checkSelfPermission(ZouniApp.getContext(), needPermissionArray[i]);
                if(state != PackageManager.PERMISSION_GRANTED) {
                    reqList.add(needPermissionArray[i]);
                }
            }

            // Only missing permissions are requested; when none are missing no dialog appears and
            // onRequestPermissionsResult is not called.
            if(!reqList.isEmpty()) {
                requestPermissions(reqList.toArray(new String[reqList.size()]), REQUEST_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(REQUEST_PERMISSION == requestCode) {
            int deniedNums = 0;
            // Any single denial is enough to hide the photo grid and the record button, while the
            // audio file chooser button stays visible.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    ToolUtils.printLog("Permission Granted: " + permissions[i]);
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedNums++;
                    ToolUtils.printLog("Permission Denied: " + permissions[i]);
                }
            }
            if(deniedNums > 0) {
                ToolUtils.showToast("权限不足，不能上传图片、录音");
                mArticleRecycleView.setVisibility(View.GONE);
                mStartRecordImg.setVisibility(View.GONE);
            }
        }
    }

    public void showPicturePicker() {
        ToolUtils.printLog("[FrgPublish.showPicturePicker]");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("图片");
        builder.setNegativeButton("取消", null);
        builder.setItems(new String[]{"拍照", "相册"},new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 opens the camera and item 1 the gallery.
                if(which==0){
                    photoCapture();
                } else if(1==which){
                    photoPick();
                }
            }
        });

        builder.create().show();
    }

    private void photoCapture() {
        // The folder must exist because the camera app is told to write straight to
        // Config.FOLDER_TMP_CAPTURE through EXTRA_OUTPUT.
        File path  = new File(Config.FOLDER_TMP);
        if(!path.exists())
            path.mkdirs();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = Uri.fromFile(new File(Config.FOLDER_TMP_CAPTURE));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CAPTURE_CAMEIA);
    }

    private void photoPick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent,REQUEST_PICK_IMAGE);
    }

    public void startRecording() {
        ToolUtils.printLog("[FrgPublish.startRecordingActivity]");
        // Clears the old duration before the recorder opens; onActivityResult reads the new one
        // from SoundMeter.
        mRecorderTime = ErrCode.ERR_AUDIO_NO;
        Intent intent = new Intent(getContext(), PublishRecordingActivity.class);
        startActivityForResult(intent, REQUEST_RECORDING);
    }

    private void showVoiceFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            // If no app can handle the chooser, the exception is only logged and nothing else
            // happens.
            startActivityForResult(Intent.createChooser(intent, "请选择音频文件"), REQUEST_AUDIO);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToolUtils.printLog("[showVoiceFileChooser]"+e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        ToolUtils.printLog("[FrgPublish]reqCode="+reqCode+";resultCode="+resultCode);

        // The photo is read back from the EXTRA_OUTPUT path, not from the result intent; a null
        // bitmap is dropped by addPhoto.
        if(reqCode == REQUEST_CAPTURE_CAMEIA) {
            Bitmap photo = BitmapFactory.decodeFile(Config.FOLDER_TMP_CAPTURE);// by path
            addPhoto(photo);
        } else if(reqCode == REQUEST_PICK_IMAGE && data != null) {
            try {
                Uri originalUri = data.getData();
                ContentResolver resolver = ZouniApp.getContext().getContentResolver();
                // Loads the full image through the content resolver; read errors are only printed
                // and no photo is added.
                Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);// by uri
                addPhoto(photo);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (reqCode == REQUEST_RECORDING) {
            ToolUtils.printLog("[FrgPublish.onActivityResult]REQUEST_RECORDING");
            // ErrCode.ERR_AUDIO_NO from SoundMeter means nothing was recorded, so the label shows
            // zeros instead of a total.
            mRecorderTime = SoundMeter.getInstance().getAudioDurtion();
            if(ErrCode.ERR_AUDIO_NO == mRecorderTime)
                mTimeView.setText("00:00/00:00");
            else
                updateTime(0);
        } else if (reqCode == REQUEST_AUDIO && data != null) {
            Uri uri = data.getData();
            // The resolved path can be null for URIs that are neither content nor file, and it is
            // handed to SoundMeter as it is.
            String path = getPath(ZouniApp.getContext(), uri);
            SoundMeter.getInstance().setFilePath(path);
            ToolUtils.printLog("[FrgPublish.onActivityResult]path="+path);
        }
    }

    private void addPhoto(Bitmap bitmap){
        if(bitmap == null) {
            ToolUtils.printLog("[addPhoto]bitmap is null");
            return;
        }

        // Scales down by the smaller ratio so the shorter side becomes 600, e.g. 1200x900 gives
        // ratios 2.0 and 1.5, so scale 1.5 and 800x600. Aspect ratio is kept, and images with
        // either side at or below 600 keep their size.
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        float widthScale = bitmap.getWidth() / 600.0F;
        float heightScale = bitmap.getHeight() / 600.0F;
        float scale = Math.min(widthScale, heightScale);
        if (scale > 1) {
            width = (int)(bitmap.getWidth() / scale);
            height = (int)(bitmap.getHeight() / scale);
        }

        Bitmap newBitmap = ImageUtils.zoomBitmap(bitmap, width, height);
        String newPhotoPath = ImageUtils.savePhoto(newBitmap);
        // Both bitmaps are recycled once saved, so only the file path is kept in memory.
        bitmap.recycle();
        newBitmap.recycle();

        // In single-image mode the file at index 0 is deleted before the list is cleared; that
        // entry may be the empty placeholder.
        if(1 == IMAGE_MAX) {
            ToolUtils.deleteFile(mPhotosList.get(0));
            mPhotosList.clear();
        }

        mPhotosList.add(newPhotoPath);
        mRecycleAdapter.notifyDataSetChanged();
    }

    /**
     * For content URIs it queries the _data column of the first row and closes the cursor in
     * finally. For file URIs it returns the path. Any other scheme, an empty result or an
     * exception gives null.
     */
    public static String getPath(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { "_data" };
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToolUtils.printLog("[getPath]"+e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * Fetches categories with an asynchronous GET. A successful parse with status SUCCESS replaces
     * mCategoryList and fills the drop-down with names in server order. An empty list or a network
     * failure hides the send button.
     */
    private void initArticleType() {
        URLMgr urlMgr = new URLMgr();
        String url = urlMgr.getCategoryUrl();
        ToolUtils.printLog("[FrgPublish.initArticleType]url="+url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] rspBody) {
                String body = new String(rspBody);
                ToolUtils.printLog("[FrgPublish.initArticleType]statusCode=" + statusCode + ";body=" + body);

                try {
                    Category category = Category.objectFromData(body);
                    // A null parse, a non-success status or missing data leaves the list and the
                    // send button as they were.
                    if (category != null && ErrCode.SUCCESS == category.getStatus() && category.getData() != null) {
                        mCategoryList.clear();
                        mCategoryList.addAll(category.getData());
                        if(mCategoryList.isEmpty())
                            mSendView.setVisibility(View.GONE);
                        else {
                            mSendView.setVisibility(View.VISIBLE);

                            ArrayList<String> list = new ArrayList<>();
                            for (Category.DataBean curr : mCategoryList) {
                                list.add(curr.getName());
                            }
                            mDropDownListView.setItemsData(list);
                        }
                    } else {
                        ToolUtils.printLog("[FrgPublish.initArticleType]category is null or error");
                    }
                } catch (Exception e) {
                    ToolUtils.printLog("[FrgPublish.initArticleType]body is exception");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToolUtils.showToast(R.string.net_disconnect);
                ToolUtils.printLog("[FrgPublish.initArticleType]body status=" + statusCode);
                error.printStackTrace();

                mSendView.setVisibility(View.GONE);
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Drops the listener and the handler reference when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mHandler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes pending playback polls so the handler stops touching views of a destroyed
        // layout, then deletes the Config.FOLDER_TMP folder that holds the camera capture file.
        mHandler.removeMessages(MSG_UPDATE);

        File file = new File(Config.FOLDER_TMP);
        ToolUtils.deleteFile(file);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void uploadArticle() {
        String tyepName = mDropDownListView.getSelectValue();

        ToolUtils.printLog("[FrgPublish.uploadArticle]type="+tyepName);
        // A null selection means no category was chosen, so nothing is sent.
        if(null == tyepName){
            ToolUtils.showToast(R.string.article_select_type);
            return;
        }

        // Stays 0 if no category name matches the selection.
        int typeId = 0;
        for (Category.DataBean curr : mCategoryList) {
            if(curr.getName().equals(tyepName)) {
                typeId = curr.getId();
                break;
            }
        }

        int validCount = 0;// 至少有一种内容
        String content = mArticleContent.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("type", typeId);
        params.put("workname", mArticleTitle.getText().toString().trim());
        params.put("content", content);
        params.put("token", ZouniApp.getToken());

        // Only the content text counts toward validCount; a title alone does not.
        if(!content.isEmpty())
            validCount++;

        // 录音文件 postKey:"1-***"
        String soundPath = SoundMeter.getInstance().getFilePath();
        if(soundPath != null && !soundPath.isEmpty()) {
            File file = new File(soundPath);
            // A path whose file no longer exists is skipped without a message.
            if(file.exists()) {
                try {
                    String key = "1-"+file.getName();
                    params.put(key, file);
                    validCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 图片文件 postKey:"2-***.***"
        for (String curr : mPhotosList) {
            // Empty entries are placeholders, not photos, and are skipped.
            if (curr != null && !curr.isEmpty()) {
                File file = new File(curr);
                if(file.exists()) {
                    try {
                        String key = "2-"+file.getName();
                        params.put(key, file);
                        validCount++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // E.g. a title with no content, no recording and no photos leaves validCount at 0, so a
        // toast is shown and nothing is posted.
        if(validCount <= 0) {
            ToolUtils.showToast(R.string.article_empty);
            ToolUtils.printLog("[FrgPublish.uploadArticle]invalid input");
            return;
        }

        ToolUtils.printLog("[FrgPublish.uploadArticle]post");
        URLMgr urlMgr = new URLMgr();
        String url = urlMgr.getPublishUrl();
        ToolUtils.printLog("[FrgPublish.uploadArticle]url="+url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] rspBody) {
                // Any HTTP success response resets the form without reading the body: fields are
                // cleared, the photo list goes back to the lone placeholder and the recording is
                // discarded.
                mArticleTitle.setText("");
                mArticleContent.setText("");
                mPhotosList.clear();
                mPhotosList.add("");
                mRecycleAdapter.notifyDataSetChanged();

                SoundMeter.getInstance().deletePlay();

                ToolUtils.showToast(R.string.publish_success);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToolUtils.showToast(R.string.publish_fail);
            }
        });
    }

    /**
     * onButtonPressed forwards a Uri through this callback; with no listener set, the call does
     * nothing.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
