/*
 * Hosts the bottom-tab shell and an update check at startup. onCreate closes with a toast when the
 * network is down. Otherwise it shows FrgZouni, maps each radio button to a fragment swapped into
 * R.id.content, and starts upgradeByOTA. The Publish and Paper tabs need a token and otherwise
 * fall back to the Mine tab, whose fragment depends on whether a LoginUser exists. A newer server
 * version goes through startDownload, the permission callback and mHandler to DownloadManager.
 * mHandler also shows whether the activity is alive: onDestroy nulls it, and the HTTP callback
 * stops when it is null.
 */
package com.android.zouni.ui;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.zouni.R;
import com.android.zouni.common.NetUtils;
import com.android.zouni.common.PhoneUtils;
import com.android.zouni.common.ToolUtils;
import com.android.zouni.json.LoginUser;
import com.android.zouni.json.OtaVersion;
import com.android.zouni.util.SPMgr;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * requestPermissions exists only from API 23; startDownload reaches it only after checking SDK_INT
 * against M, and the NewApi suppression relies on that check.
 */
@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity {
    private FragmentManager mFragmentMgr;
    /**
     * Shared by every tab switch. Each switch begins a fresh transaction here because a
     * FragmentTransaction can be committed only once.
     */
    private FragmentTransaction mTransaction;

    private RadioGroup mRadioGroup;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, so results for other
     * request codes are ignored.
     */
    private final int REQUEST_PERMISSION = 0x01;

    /**
     * The only what-value mHandler acts on; onDestroy removes pending messages by this value.
     */
    private int MSG_DOWNLOAD = 1;

    // 下载OTA升级包
    private DownloadManager mDownloadMgr;

    /**
     * URL_ROOT must stay declared above URL_VERSION, because instance field initializers run in
     * textual order. The same root is joined with the server's file name to form the download URL.
     */
    private String URL_ROOT = "http://updates.example:8080/version/";
    private String URL_VERSION = URL_ROOT + "version.txt";
    /**
     * Set from the response just before startDownload and read later by mHandler, so it carries
     * the file name across a possible permission dialog. It is reset to null when parsing throws.
     */
    private String URL_NEWNAME = null;

    @Override
    protected void onCreate(Bundle b) {
        ToolUtils.printLog("[MainActivity.onCreate]");
        super.onCreate(b);
        setContentView(R.layout.activity_main);

        // Without a connection the activity closes from onCreate, so none of the tab or update
        // setup below runs.
        if(NetUtils.isNetDisconnected(this)) {
            ToolUtils.showToast("请先连接网络");
            this.finish();
        } else {
            mFragmentMgr = this.getSupportFragmentManager();
            mRadioGroup = (RadioGroup) findViewById(R.id.bottomRadioGroup);
            RadioButton radio = (RadioButton)mRadioGroup.findViewById(R.id.radio0);
            // Checked before the listener is attached, so no change callback fires here; that is
            // why the default fragment is committed explicitly below.
            radio.setChecked(true); 
            // default showing the FrgZouni
            mTransaction = mFragmentMgr.beginTransaction();
            Fragment frgZouni = new FrgZouni();
            mTransaction.replace(R.id.content, frgZouni);
            mTransaction.commit();

            // FrgZouni and FrgHot are swapped in directly; the other three tabs go through helpers
            // that check login state first.
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(RadioGroup group, int id) {
                    switch(id) {
                    case R.id.radio0: {
                        mTransaction = mFragmentMgr.beginTransaction();
                        Fragment frgZouni = new FrgZouni();
                        mTransaction.replace(R.id.content, frgZouni);
                        mTransaction.commit();
                        break;
                    }
                    case R.id.radio1: {
                        mTransaction = mFragmentMgr.beginTransaction();
                        Fragment frgHot = new FrgHot();
                        mTransaction.replace(R.id.content, frgHot);
                        mTransaction.commit();
                        break;
                    }
                    case R.id.radio2: {
                        createFrgPublish();
                        break;
                    }
                    case R.id.radio3: {
                        createFrgPaper();
                        break;
                    }
                    case R.id.radio4: {
                        updateFrgMine();
                        break;
                    }
                    default:
                        break;
                    }
                }
            });

            // Must be fetched before upgradeByOTA, because the download it may trigger is enqueued
            // on this manager.
            mDownloadMgr = (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);

            upgradeByOTA();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending download messages are dropped before the field is cleared. The null then tells a
        // late HTTP callback that the activity is gone.
        mHandler.removeMessages(MSG_DOWNLOAD);
        mHandler = null;
    }

    // 处理返回操作
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the Mine tab on every return while it is selected, so the fragment shown
        // matches the login state at that moment.
        if(R.id.radio4 == mRadioGroup.getCheckedRadioButtonId()) {
            ToolUtils.printLog("[MainActivity.onResume]id=radio4");
            updateFrgMine();
        }
    }

    private void createFrgPublish() {
        // A null token is treated as not logged in: the user gets a toast and is moved to the Mine
        // tab instead.
        if(ZouniApp.getToken() == null) { // token不存在
            ToolUtils.showToast(R.string.need_login);
            updateFrgMine();
        } else {
            mTransaction = mFragmentMgr.beginTransaction();
            FrgPublish frgPublish = new FrgPublish();
            frgPublish.init(this);
            mTransaction.replace(R.id.content, frgPublish);
            mTransaction.commit();
        }
    }

    private void createFrgPaper() {
        if(ZouniApp.getToken() == null) { // token不存在
            ToolUtils.showToast(R.string.need_login);
            updateFrgMine();
        } else {
            mTransaction = mFragmentMgr.beginTransaction();
            FrgPaper frgPaper = new FrgPaper();
            frgPaper.init(this);
            mTransaction.replace(R.id.content, frgPaper);
            mTransaction.commit();
        }
    }

    public void updateFrgMine() {
        // Selecting radio4 keeps the bottom bar in step when this is reached from Publish, Paper
        // or onResume. If radio4 was not already checked, the group listener runs this method once
        // more before this call continues.
        mRadioGroup.check(R.id.radio4);
        mTransaction = mFragmentMgr.beginTransaction();

        FrgMineBase frgMine = null;
        LoginUser user = ZouniApp.getLoginUser();
        // A null LoginUser selects FrgMineLogin, otherwise FrgMineMgr. Both are FrgMineBase and
        // receive this activity through init before being added.
        if(user == null) { // user is not login.
            ToolUtils.printLog("[MainActivity.updateFrgMine]user is null,need to login");
            frgMine = new FrgMineLogin();
            frgMine.init(this);
        } else {
            ToolUtils.printLog("[MainActivity.updateFrgMine]user already login------------");
            frgMine = new FrgMineMgr();
            frgMine.init(this);
        }

        mTransaction.replace(R.id.content, frgMine);
        mTransaction.commit();
    }

    ////////////////// OTA ////////////////////////////////
    private void upgradeByOTA() {
        SPMgr spMgr = new SPMgr();
        // SPMgr decides whether a check is due. updateTime is called only on a successful response
        // to a live activity, never in onFailure.
        if(!spMgr.isNeedCheck()) {
            ToolUtils.printLog("[MainActivity.upgradeByOTA]is not need check");
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(URL_VERSION, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] rspBody) {
                // The response can arrive after onDestroy, which nulls mHandler; returning here
                // keeps a closed activity from starting a download.
                if(mHandler == null) { // the screen is already destroyed
                    return;
                }
            	SPMgr spMgr = new SPMgr();
            	spMgr.updateTime();
                String body = new String(rspBody);
                ToolUtils.printLog("[MainActivity.upgradeByOTA]statusCode=" + statusCode + ";body=" + body);
                try {
                    // objectFromData may return null or throw; both paths end without a download,
                    // and the throw also clears URL_NEWNAME.
                    OtaVersion version = OtaVersion.objectFromData(body);
                    if(version == null) {
                        ToolUtils.printLog("[MainActivity.upgradeByOTA]OtaVersion is null or error");
                    } else {
                        int currCode = PhoneUtils.getVersionCode();
                        // Upgrades only when the server code is strictly higher. With installed
                        // code 5, a server code of 6 downloads, while 5 or 4 does nothing.
                        if( currCode >= version.getVersionCode()) { // 当前版本高，不需要升级
                            ToolUtils.printLog("[MainActivity.upgradeByOTA]currCode=" + currCode);
                        } else {
                            URL_NEWNAME = version.getNewFileName();
                            ToolUtils.showToast(R.string.version_downloading);
                            startDownload();
                        }
                    }
                } catch(Exception e) {
                    URL_NEWNAME = null;
                    ToolUtils.printLog("[MainActivity.upgradeByOTA]ex=" + e.getMessage());
                    e.printStackTrace();    
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToolUtils.printLog("[MainActivity.getType]body status=" + statusCode);
                error.printStackTrace();
            }
        });
    }

    /**
     * Builds a request that allows Wi-Fi or mobile data but not roaming, keeps a notification
     * after completion, and saves fileName with the Android package MIME type in the public
     * Downloads directory. Enqueuing returns at once and the id is only logged. Example:
     * URL_NEWNAME "app.apk" fetches URL_ROOT + "app.apk" into Downloads/app.apk.
     */
    private void downlodVersion(String url, String fileName) {
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        req.setAllowedOverRoaming(false);
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);  
        req.setTitle(this.getResources().getString(R.string.app_name));  
        //设置在什么目录下
        req.setVisibleInDownloadsUi(true);
        req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        req.setMimeType("application/vnd.android.package-archive");  
        req.allowScanningByMediaScanner();  

        long id = mDownloadMgr.enqueue(req);
        ToolUtils.printLog("[downlodVersion]down id=" + id);
    }

    /**
     * Bound to the looper of the thread that constructs the activity. Every path that decides to
     * download posts MSG_DOWNLOAD here, and the URL is built from URL_NEWNAME when the message
     * runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_DOWNLOAD) {
                downlodVersion(URL_ROOT + URL_NEWNAME, URL_NEWNAME);
            }
        }
    };

    /**
     * Below Android 6, storage permission is granted at install, so the download is posted at
     * once. From Android 6 on, WRITE_EXTERNAL_STORAGE is checked: if granted, the download is
     * posted here; otherwise the system dialog is shown and onRequestPermissionsResult continues
     * the flow.
     */
    private void startDownload() {
        ToolUtils.printLog("[MainActivity.checkPermission]sdk=" + Build.VERSION.SDK_INT);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 小于安卓6，不需要申请权限
            ToolUtils.printLog("[MainActivity.startDownload]low level sdk,start download");
            mHandler.sendEmptyMessage(MSG_DOWNLOAD);
            return ;
        }

        String[] needPermissionArray = new String[] {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Collects only the missing permissions, so with one entry reqList holds zero or one item
        // and nothing already granted is requested again.
        List<String> reqList = new ArrayList<String>();
        for(int i=0;i<needPermissionArray.length;i++) {
            int state = ContextCompat.checkSelfPermission(ZouniApp.getContext(), needPermissionArray[i]);
            if(state != PackageManager.PERMISSION_GRANTED) { // 未授予权限
                reqList.add(needPermissionArray[i]);
            }
        }

        if(reqList.isEmpty()) { // 所有权限都授权了，直接进入后续流程
            ToolUtils.printLog("[MainActivity.startDownload]has permission,start download");
            mHandler.sendEmptyMessage(MSG_DOWNLOAD);
        } else { // 有未授权的权限，申请权限
            requestPermissions(reqList.toArray(new String[reqList.size()]),REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(REQUEST_PERMISSION == requestCode) {	
            int deniedNums = 0;
            for(int i=0;i<permissions.length;i++) {
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED) { // 授予了权限
                    ToolUtils.printLog("MainActivity.Permission Granted: " + permissions[i]);
                } else if(grantResults[i] == PackageManager.PERMISSION_DENIED) { // 没有授予权限
                    ++deniedNums;
                    ToolUtils.printLog("MainActivity.Permission Denied: " + permissions[i]);
                }
            }

            // Any denial, or an empty result array such as an interrupted request gives, ends the
            // flow without a download or a message to the user.
            if(deniedNums > 0 || grantResults.length == 0) {
                // 还有没有授权的权限，结束操作
            } else {
                mHandler.sendEmptyMessage(MSG_DOWNLOAD);
            }
        }
    }
}
