package com.android.zouni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.zouni.common.Config;
import com.android.zouni.ui.FrgMineMgr;
import com.android.zouni.ui.MainActivity;
import com.android.zouni.ui.ZouniApp;
import com.android.zouni.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeixinLoginTest {

    /** The stand-in WeChat app's answer to the auth request that wx sends once the main looper runs. */
    private static Intent askWeixin(ActivityController<WXEntryActivity> wx) {
        ShadowLooper.idleMainLooper();
        return shadowOf(wx.get()).getNextStartedActivity();
    }

    @Test
    public void weixinLoginLogsInAndShowsTheMinePage() throws Exception {
        AppHarness.startServers();
        ZouniApp.setLoginUser(null, null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.radio4).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.weixinlogin).performClick();
        AppHarness.waitForToast(AppHarness.string(R.string.install_weixin));
        assertNull(shadowOf(main).getNextStartedActivity());

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(main.getPackageManager()).installPackage(weixin);
        main.findViewById(R.id.weixinlogin).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        Intent started = forResult.intent;
        assertEquals(Config.TYPE_WEIXIN_LOGIN, started.getIntExtra(Config.KEY_TYPE, 0));
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, started).setup();
        Intent answer = askWeixin(wx);
        wx.newIntent(answer);
        AppHarness.waitUntil("weixin login", () -> ZouniApp.getLoginUser() != null && wx.get().isFinishing());
        assertEquals("微信用户", ZouniApp.getLoginUser().getData().getUser().getNick_name());
        assertEquals(Activity.RESULT_OK, shadowOf(wx.get()).getResultCode());
        // receiveResult cannot find the request: WeChat's answer has the same component and replaced it
        shadowOf(main).callOnActivityResult(forResult.requestCode, Activity.RESULT_OK, shadowOf(wx.get()).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FrgMineMgr);

        // the code is used up: WeChat's server refuses it
        ZouniApp.setLoginUser(null, null);
        ActivityController<WXEntryActivity> again = Robolectric.buildActivity(WXEntryActivity.class, started).setup();
        askWeixin(again);
        again.newIntent(answer);
        AppHarness.waitUntil("refusal", () -> again.get().isFinishing()
                && AppHarness.string(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ZouniApp.getLoginUser());
    }
}
