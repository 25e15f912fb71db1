/*
 * Checks sharing of the first feed article to WeChat and QQ, from both the feed row and the
 * article's web page. setUp loads the feed and takes row 0 and its bean from ArticleRowTest. It
 * builds the URL every share must carry, ROOT plus "record/show?id=" plus the article id.
 * install() registers a PackageInfo, so the app sees the share client as installed. The static
 * fields WXApiStandIn.sLastReq and Tencent.sLastShareParams capture what the SDK calls received;
 * they are reset before each check so stale values cannot pass.
 */
package com.android.zouni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.android.zouni.common.Config;
import com.android.zouni.json.Article;
import com.android.zouni.ui.ActivityWeb;
import com.android.zouni.ui.MainActivity;
import com.android.zouni.util.QQShareMgr;
import com.android.zouni.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiStandIn;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private MainActivity mMain;
    private View mRow;
    private String mTitle;
    private String mUrl;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServers();
        mMain = Robolectric.setupActivity(MainActivity.class);
        // Row 0 of the list at index 0, loaded before any share button is used.
        mRow = FeedTest.row(FeedTest.loadedList(mMain, 0), 0);
        Article.DataBean.ArticleListBean article = ArticleRowTest.bean(0);
        mTitle = article.getTitle();
        mUrl = AppHarness.ROOT + "record/show?id=" + article.getId();
    }

    private ActivityWeb openPage() {
        mRow.findViewById(R.id.contentText).performClick();
        // Clicking the article text starts ActivityWeb; that intent is used to build and set up
        // the page.
        return Robolectric.buildActivity(ActivityWeb.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Adding the package to the shadow PackageManager is what makes the app treat the client
        // as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void weixinShareSendsTheArticleAndFinishes() throws Exception {
        mRow.findViewById(R.id.shareWeixinLly).performClick();
        Intent fromRow = shadowOf(mMain).getNextStartedActivity();
        ActivityWeb web = openPage();
        web.findViewById(R.id.shareWeixin).performClick();
        // Both entry points start WXEntryActivity with the same share type, URL and title extras.
        for (Intent intent : new Intent[] {fromRow, shadowOf(web).getNextStartedActivity()}) {
            assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(Config.TYPE_WEIXIN_SHARE, intent.getIntExtra(Config.KEY_TYPE, 0));
            assertEquals(mUrl, intent.getStringExtra(Config.KEY_ARTICLE_URL));
            assertEquals(mTitle, intent.getStringExtra(Config.KEY_ARTICLE_TITLE));
        }

        WXEntryActivity absent = Robolectric.buildActivity(WXEntryActivity.class, fromRow).setup().get();
        AppHarness.waitForToast(AppHarness.string(R.string.install_weixin));
        // With no WeChat package, the entry activity toasts install_weixin and finishes.
        assertTrue(absent.isFinishing());

        install(WXApiStandIn.WEIXIN_PACKAGE);
        // Reset so the request read below can only come from this launch.
        WXApiStandIn.sLastReq = null;
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, fromRow).setup();
        // Runs the send posted by the entry activity before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiStandIn.sLastReq;
        assertEquals(mTitle, req.message.title);
        assertEquals(mUrl, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // After sending, the entry activity stays open until a new intent reaches it.
        assertFalse(wx.get().isFinishing());
        // Delivers the intent the entry activity started back to it as a new intent, which makes
        // it finish.
        wx.newIntent(shadowOf(wx.get()).getNextStartedActivity());
        assertTrue(wx.get().isFinishing());
    }

    private void assertQQShare(View button, int toast) throws Exception {
        // Reset before each click so the toast and params checked belong to this share alone.
        Tencent.sLastShareParams = null;
        ShadowToast.reset();
        button.performClick();
        AppHarness.waitForToast(AppHarness.string(toast));
    }

    @Test
    public void qqShareSendsTheArticleAndToastsTheOutcome() throws Exception {
        ActivityWeb web = openPage();
        assertQQShare(web.findViewById(R.id.shareQQ), R.string.share_error);
        // Without QQ installed, share_error is shown and no share call is made.
        assertNull(Tencent.sLastShareParams);

        install(Tencent.QQ_PACKAGE);
        // Both the row button and the page button must pass title, target URL and app name.
        for (View button : new View[] {mRow.findViewById(R.id.shareQQLly), web.findViewById(R.id.shareQQ)}) {
            assertQQShare(button, R.string.share_success);
            Bundle params = Tencent.sLastShareParams;
            assertEquals(mTitle, params.getString("title"));
            assertEquals(mUrl, params.getString("targetUrl"));
            assertEquals(AppHarness.string(R.string.app_name), params.getString("appName"));
        }

        // Calls the cancel callback directly on an inner listener of a new manager; it toasts
        // share_cancel.
        new QQShareMgr().new BaseUiListener().onCancel();
        AppHarness.waitForToast(AppHarness.string(R.string.share_cancel));
    }
}
