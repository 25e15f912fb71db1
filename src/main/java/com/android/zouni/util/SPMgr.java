/*
 * Tracks when a daily check last ran by keeping a seconds timestamp under "ct" in the private
 * "tmp" preferences. Those preferences are reached through ZouniApp's context, which onCreate must
 * have stored.
 */
package com.android.zouni.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.zouni.common.ToolUtils;
import com.android.zouni.ui.ZouniApp;

/**
 * SharedPreferences管理
 */
public class SPMgr {

    private String TAG_TIME = "ct";

    private SharedPreferences getSP() {
        Context context = ZouniApp.getContext();
        SharedPreferences sp = context.getSharedPreferences("tmp", Context.MODE_PRIVATE);
        return sp;
    }

    public void updateTime() {
        SharedPreferences sp = getSP();
        if (sp != null) {
            long time = System.currentTimeMillis() / 1000L;
            sp.edit().putLong(TAG_TIME, time).commit();
        }
    }

    /**
     * Returns true once more than 86400 s have passed: lt=1000 and now=87401 gives 86401 > 86400,
     * while exactly 86400 still gives false. The first call stores the time and returns false;
     * later calls leave the time unchanged, so the caller resets it with updateTime.
     */
    public boolean isNeedCheck() {
        boolean isNeedCheck = false;
        SharedPreferences sp = getSP();
        if (sp == null) {
            ToolUtils.printLog("sp is null");
        } else {
            long diff = 60L * 60L * 24L;
            long lt = sp.getLong(TAG_TIME, Long.MIN_VALUE);
            long now = System.currentTimeMillis() / 1000L;
            if (Long.MIN_VALUE == lt) {
                //第一次启动应用，更新时间记录
                updateTime();
                ToolUtils.printLog("first running");
            } else {
                ToolUtils.printLog("now=" + now + ";lt=" + lt + ";diff=" + diff);
                if (now - lt > diff) {
                    isNeedCheck = true;
                }
            }
        }
        return isNeedCheck;
    }

}
