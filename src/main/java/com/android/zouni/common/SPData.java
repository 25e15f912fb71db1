package com.android.zouni.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.zouni.ui.ZouniApp;

/**
 * Keeps the logged-in user's JSON across restarts.
 */
public class SPData {
    private static final String SP_NAME = "user";
    private static final String KEY_LOGIN_USER = "loginUser";

    private SharedPreferences getSP() {
        return ZouniApp.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored JSON, or null when nothing is stored.
     */
    public String getValue() {
        return getSP().getString(KEY_LOGIN_USER, null);
    }

    /**
     * Stores the JSON; null removes it (putString's own rule).
     */
    public void save(String value) {
        getSP().edit().putString(KEY_LOGIN_USER, value).commit();
    }
}
