package com.android.zouni.common;

import android.net.Uri;

import com.android.zouni.ui.ZouniApp;

/**
 * Builds every URL of the app's server from one root.
 */
public class URLMgr {
    private static final String URL_ROOT = "http://zouni.example:8080/";

    private static String URL_CATEGORY;
    private static String URL_ZOUNI;
    private static String URL_HOT;
    private static String URL_RECORD_SHOW;
    private static String URL_USER_PUBLIC;

    static {
        struct();
    }

    /**
     * Builds the URLs that take parameters from the root.
     */
    public static void struct() {
        URL_CATEGORY = URL_ROOT + "category";
        URL_ZOUNI = URL_ROOT + "article?type=%d&page=%d";
        URL_HOT = URL_ROOT + "hot?type=%d&page=%d";
        URL_RECORD_SHOW = URL_ROOT + "record/show?id=";
        URL_USER_PUBLIC = URL_ROOT + "user/public?name=";
    }

    public String getCategoryUrl() {
        return URL_CATEGORY;
    }

    public String getZouniUrl(int type, int page) {
        return String.format(URL_ZOUNI, type, page);
    }

    public String getHotUrl(int type, int page) {
        return String.format(URL_HOT, type, page);
    }

    public String getRecordShowUrl(String id) {
        return URL_RECORD_SHOW + id;
    }

    public String getUserPublicUrl(String userName) {
        return URL_USER_PUBLIC + Uri.encode(userName);
    }

    public String getThumbsupUrl() {
        return URL_ROOT + "thumbsup/add";
    }

    public String getFavoriteAddUrl() {
        return URL_ROOT + "favorite/add";
    }

    public String getSearchUrl() {
        return URL_ROOT + "search";
    }

    public String getAboutUrl() {
        return URL_ROOT + "about";
    }

    public String getHelpUrl() {
        return URL_ROOT + "help";
    }

    public String getZouniRegisterUrl() {
        return URL_ROOT + "register";
    }

    public String getZouniRegisterPotocolUrl() {
        return URL_ROOT + "register/protocol";
    }

    public String getLoginUrl() {
        return URL_ROOT + "login";
    }

    public String getLoginWxUrl() {
        return URL_ROOT + "login/weixin";
    }

    // The token of the user being logged out goes with the URL.
    public String getLogoutUrl() {
        return URL_ROOT + "logout?token=" + ZouniApp.getToken();
    }

    public String getMineUrlAfterLogin() {
        return URL_ROOT + "mine";
    }

    public String getPublishUrl() {
        return URL_ROOT + "publish";
    }
}
