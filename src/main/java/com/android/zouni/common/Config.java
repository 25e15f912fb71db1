package com.android.zouni.common;

import com.android.zouni.ui.ZouniApp;

/**
 * Intent keys, screen types, temporary folders and the WeChat app settings.
 */
public class Config {
    // Intent extras
    public static final String KEY_TYPE = "type";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_ARTICLE_ID = "articleId";
    public static final String KEY_ARTICLE_URL = "articleUrl";
    public static final String KEY_ARTICLE_TITLE = "articleTitle";

    // Values of KEY_TYPE
    public static final int TYPE_SEARCH = 1;
    public static final int TYPE_USER_PUBLIC = 2;
    public static final int TYPE_RECORD_SHOW = 3;
    public static final int TYPE_ABOUT = 4;
    public static final int TYPE_HELP = 5;
    public static final int TYPE_REGISTER = 6;
    public static final int TYPE_LOGIN_NO = 7;
    public static final int TYPE_LOGIN_YES = 8;
    public static final int TYPE_WEIXIN_LOGIN = 9;
    public static final int TYPE_WEIXIN_SHARE = 10;

    // Photos and recordings being published; FrgPublish deletes the folder when it closes.
    public static final String FOLDER_TMP = ZouniApp.getContext().getExternalFilesDir(null) + "/tmp/";
    public static final String FOLDER_TMP_CAPTURE = FOLDER_TMP + "capture.jpg";

    // WeChat open platform
    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
    public static final String WEIXIN_SCOPE = "snsapi_userinfo";
    public static final String WEIXIN_STATE = "zouni_weixin_login";
}
