/*
 * Settings screen with back and close buttons, About and Help pages opened in ActivityWeb, a
 * manual update check and a confirmed logout. The exit control is hidden only when the launching
 * intent marks the user as not logged in, and it is re-evaluated for each new intent. The update
 * check runs on every tap and shows a toast for each outcome. When the server offers a higher
 * version code, the check reaches DownloadManager through startDownload, the permission callback
 * and mHandler. onDestroy nulls mHandler, and the HTTP callback reads that to tell whether the
 * screen still exists.
 */
package com.android.zouni.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.zouni.R;
import com.android.zouni.common.Config;
import com.android.zouni.common.PhoneUtils;
import com.android.zouni.common.ToolUtils;
import com.android.zouni.common.URLMgr;
import com.android.zouni.json.OtaVersion;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MineSettingActivity extends Activity {
    private ImageView mBackImage;
    private TextView mTitleText;
    private ImageView mCloseImage;
    private RelativeLayout mAbout;
    private RelativeLayout mCheckVersion;
    private RelativeLayout mHelp;
    private ImageView mExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ToolUtils.printLog("[MineSettingActivity.onCreate]");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_mine_setting);

        mBackImage = (ImageView)this.findViewById(R.id.backImage);
        mTitleText = (TextView)this.findViewById(R.id.titleText);
        mCloseImage = (ImageView)this.findViewById(R.id.closeImage);
        // Fetched in onCreate because upgradeByOTA, reachable from the version row, enqueues its
        // downloads on this manager.
        mDownloadMgr = (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);

        mAbout = (RelativeLayout)this.findViewById(R.id.aboutRly);
        mCheckVersion = (RelativeLayout)this.findViewById(R.id.checkVersionRly);
        mHelp = (RelativeLayout)this.findViewById(R.id.helpRly);
        mExit = (ImageView)this.findViewById(R.id.exit);

        mTitleText.setText(R.string.app_setting);

        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineSettingActivity.this.finish();
            }
        });

        mCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineSettingActivity.this.finish();
            }
        });

        // About and Help both open ActivityWeb and differ only in the Config.KEY_TYPE value they
        // pass.
        mAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showIntent = new Intent(ZouniApp.getContext(), ActivityWeb.class);
                showIntent.putExtra(Config.KEY_TYPE, Config.TYPE_ABOUT);
                MineSettingActivity.this.startActivity(showIntent);
                ToolUtils.printLog("[MineSettingActivity.about]");
            }
        });

        // Unlike the startup check in MainActivity, this path has no SPMgr gate, so each tap sends
        // a new request.
        mCheckVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeByOTA();
                ToolUtils.printLog("[MineSettingActivity.checkVersion]");
            }
        });

        mHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showIntent = new Intent(ZouniApp.getContext(), ActivityWeb.class);
                showIntent.putExtra(Config.KEY_TYPE, Config.TYPE_HELP);
                MineSettingActivity.this.startActivity(showIntent);
                ToolUtils.printLog("[MineSettingActivity.HELP]");
            }
        });

        // Logout runs only from the dialog's confirm button. The cancel listener is empty, so that
        // button just closes the dialog.
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MineSettingActivity.this);
                builder.setMessage("确认退出吗？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });

        // Applied to the launching intent here and to later intents in onNewIntent.
        updateView(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ToolUtils.printLog("[MineSettingActivity.onNewIntent]");
        updateView(intent);
        super.onNewIntent(intent);
    }

    private void updateView(Intent intent) {
        if(intent == null) {
            mExit.setVisibility(View.VISIBLE);
        } else {
            // Integer.MAX_VALUE is the default when the extra is absent, so a launch without a
            // type keeps the exit button visible. Only Config.TYPE_LOGIN_NO hides it, and
            // INVISIBLE keeps its layout space.
            int type = intent.getIntExtra(Config.KEY_TYPE, Integer.MAX_VALUE);
            if(Config.TYPE_LOGIN_NO == type) {
                mExit.setVisibility(View.INVISIBLE);
            } else {
                mExit.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued download messages are removed first; the null left behind makes a late version
        // response return without acting.
        mHandler.removeMessages(MSG_DOWNLOAD);
        mHandler = null;
    }

    /**
     * Sends the logout request but does not wait for it. The local login is cleared and the screen
     * closed right away, and the server's answer, success or failure, is only logged.
     */
    private void logout() {
        ToolUtils.printLog("[MineSettingActivity.logout]");
        URLMgr	urlMgr = new URLMgr();
        String url = urlMgr.getLogoutUrl();
        ToolUtils.printLog("[MineSettingActivity.logout]url=" + url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] rspBody) {
                ToolUtils.printLog("[MineSettingActivity.logout]statusCode=" + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToolUtils.printLog("[MineSettingActivity.logout]body status=" + statusCode);
                error.printStackTrace();
            }
        });

        ZouniApp.setLoginUser(null, null);
        this.finish();
    }

    /**
     * Pairs requestPermissions with its result callback; requests with any other code are ignored
     * there.
     */
    private final int REQUEST_PERMISSION = 0x01;

    /**
     * The only message mHandler handles here.
     */
    private int MSG_DOWNLOAD = 1;

    // 下载OTA升级包
    private DownloadManager mDownloadMgr;

    /**
     * URL_ROOT must precede URL_VERSION in declaration order, because field initializers run top
     * to bottom. It also prefixes the file name when the download URL is built.
     */
    private String URL_ROOT = "http://updates.example:8080/version/";
    private String URL_VERSION = URL_ROOT + "version.txt";
    /**
     * Holds the server's file name between the response and the handler message, across a possible
     * permission dialog.
     */
    private String URL_NEWNAME = null;

    /**
     * Every outcome other than a download shows version_newest: HTTP failure, a null or
     * unparseable body, or an installed code at least as high as the server's. A higher server
     * code shows the downloading toast and calls startDownload instead.
     */
    private void upgradeByOTA() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(URL_VERSION, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] rspBody) {
                // After onDestroy mHandler is null; returning here keeps a response for a closed
                // screen from showing toasts or downloading.
                if(mHandler == null) { // the screen is already destroyed
                    return;
                }
                String body = new String(rspBody);
                ToolUtils.printLog("[MineSettingActivity.upgradeByOTA]statusCode=" + statusCode + ";body=" + body);
                try {
                    OtaVersion version = OtaVersion.objectFromData(body);
                    if(version == null) {
                        ToolUtils.showToast(R.string.version_newest);
                        ToolUtils.printLog("[MineSettingActivity.upgradeByOTA]OtaVersion is null or error");
                    } else {
                        int currCode = PhoneUtils.getVersionCode();
                        // Example: installed 7 with server 7 shows version_newest; installed 7
                        // with server 8 stores the file name and downloads.
                        if( currCode >= version.getVersionCode()) { // 当前版本高，不需要升级
                            ToolUtils.showToast(R.string.version_newest);
                            ToolUtils.printLog("[MineSettingActivity.upgradeByOTA]currCode=" + currCode);
                        } else {
                            URL_NEWNAME = version.getNewFileName();
                            ToolUtils.showToast(R.string.version_downloading);
                            startDownload();
                        }
                    }
                } catch(Exception e) {
                    // A parse exception reports the newest version too, so the user sees the same
                    // toast as when no update exists.
                    URL_NEWNAME = null;
                    ToolUtils.showToast(R.string.version_newest);
                    ToolUtils.printLog("[MineSettingActivity.upgradeByOTA]ex=" + e.getMessage());
                    e.printStackTrace();    
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToolUtils.showToast(R.string.version_newest);
                ToolUtils.printLog("[MineSettingActivity.getType]body status=" + statusCode);
                error.printStackTrace();
            }
        });
    }

    /**
     * Queues the package download: Wi-Fi or mobile data but no roaming, a notification kept after
     * completion, the package MIME type, and fileName under the public Downloads folder. The
     * returned id is only logged.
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
     * Runs the download from a message so the direct path and the post-permission path share one
     * entry. URL_NEWNAME is read when the message runs, giving URL_ROOT + name as the URL and name
     * as the saved file.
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
     * Android versions before 6 post the download at once. Later versions check
     * WRITE_EXTERNAL_STORAGE and either post it or ask the user, and onRequestPermissionsResult
     * handles the rest.
     */
    private void startDownload() {
        ToolUtils.printLog("[MineSettingActivity.checkPermission]sdk=" + Build.VERSION.SDK_INT);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 小于安卓6，不需要申请权限
            ToolUtils.printLog("[MineSettingActivity.startDownload]low level sdk,start download");
            mHandler.sendEmptyMessage(MSG_DOWNLOAD);
            return ;
        }

        String[] needPermissionArray = new String[] {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        List<String> reqList = new ArrayList<String>();
        for(int i=0;i<needPermissionArray.length;i++) {
            int state = ContextCompat.checkSelfPermission(ZouniApp.getContext(), needPermissionArray[i]);
            if(state != PackageManager.PERMISSION_GRANTED) { // 未授予权限
                reqList.add(needPermissionArray[i]);
            }
        }

        if(reqList.isEmpty()) { // 所有权限都授权了，直接进入后续流程
            ToolUtils.printLog("[MineSettingActivity.startDownload]has permission,start download");
            mHandler.sendEmptyMessage(MSG_DOWNLOAD);
        } else { // 有未授权的权限，申请权限
            // Activity.requestPermissions exists only from API 23; the SDK check above keeps older
            // devices from reaching it.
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
                    ToolUtils.printLog("MineSettingActivity.Permission Granted: " + permissions[i]);
                } else if(grantResults[i] == PackageManager.PERMISSION_DENIED) { // 没有授予权限
                    ++deniedNums;
                    ToolUtils.printLog("MineSettingActivity.Permission Denied: " + permissions[i]);
                }
            }

            // Downloads only when every requested permission came back granted. A denial or an
            // empty result array drops the update with no toast.
            if(deniedNums > 0 || grantResults.length == 0) {
                // 还有没有授权的权限，结束操作
            } else {
                mHandler.sendEmptyMessage(MSG_DOWNLOAD);
            }
        }
    }

}
