/*
 * Robolectric tests of one article row in the main feed. They cover the thumbs-up and favourite
 * clicks, which send requests and update the row's counts, and the comment, content and avatar
 * areas, which start activities. setUp starts the servers, logs out, opens MainActivity and waits
 * until the first category's list has rows. Expected counts and ids come from bean, which fetches
 * the page from the server again, so the server's count after an action can be compared with the
 * row. Rows are bound anew through FeedTest.row, so they show the adapter's current data.
 */
package com.android.zouni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zouni.common.Config;
import com.android.zouni.common.ZipUtils;
import com.android.zouni.json.Article;
import com.android.zouni.ui.ActivityWeb;
import com.android.zouni.ui.MainActivity;
import com.android.zouni.ui.ZouniApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleRowTest {
    private MainActivity mMain;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServers();
        // Clears the static login, so the favourite test first takes the need-login path.
        ZouniApp.setLoginUser(null, null);
        mMain = Robolectric.setupActivity(MainActivity.class);
        mList = FeedTest.loadedList(mMain, 0);
    }

    /** The feed's article at row i of the first category, as the server sends it. */
    static Article.DataBean.ArticleListBean bean(int i) throws Exception {
        // Pages hold three articles, so row i is on page i/3+1 at index i%3; for example, row 4 is
        // on page 2 at index 1. The body is compressed, and ZipUtils.uncompress turns it back into
        // JSON.
        String body = AppHarness.get(AppHarness.ROOT + "article?type=1&page=" + (i / 3 + 1));
        return Article.objectFromData(ZipUtils.uncompress(body)).getData().getArticleList().get(i % 3);
    }

    private int count(int viewId) {
        // Reads the number from a freshly bound row 0, so it reflects whatever the callback has
        // written into the adapter's data.
        return Integer.parseInt(((TextView) FeedTest.row(mList, 0).findViewById(viewId)).getText().toString());
    }

    private Intent click(int pos, int viewId) {
        FeedTest.row(mList, pos).findViewById(viewId).performClick();
        // Returns the intent the click started, or null if it started none.
        return shadowOf(mMain).getNextStartedActivity();
    }

    @Test
    public void thumbsUpShowsTheServersCountAndMessage() throws Exception {
        int before = count(R.id.thumbsupView);
        FeedTest.row(mList, 0).findViewById(R.id.thumbsupLly).performClick();
        AppHarness.waitForToast("点赞成功");
        // The row has gained one, and the next check shows that it matches the server's own count
        // after the like.
        assertEquals(before + 1, count(R.id.thumbsupView));
        assertEquals(bean(0).getThumbsup_count(), count(R.id.thumbsupView));
    }

    @Test
    public void favouriteNeedsLoginThenShowsTheNewCount() throws Exception {
        int before = count(R.id.collectView);
        FeedTest.row(mList, 0).findViewById(R.id.collectLly).performClick();
        // Running the looper once is enough here, because the need-login toast does not wait for a
        // server answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppHarness.string(R.string.need_login), ShadowToast.getTextOfLatestToast());
        // The server's favourite count has not moved, so the click without a login sent nothing
        // that counted.
        assertEquals(before, bean(0).getFavorite_count());

        // Stores the user in ZouniApp; the next click reads the login from there.
        AppHarness.login();
        FeedTest.row(mList, 0).findViewById(R.id.collectLly).performClick();
        AppHarness.waitForToast("收藏成功");
        assertEquals(before + 1, count(R.id.collectView));
    }

    @Test
    public void contentOpensTheArticlePageWithShareButtons() throws Exception {
        Article.DataBean.ArticleListBean article = bean(0);
        // the overlay that catches taps covers the content of a row as the list lays it out
        assertTrue(mList.getChildAt(mList.getHeaderViewsCount()).findViewById(R.id.contentText).getHeight() > 0);
        // The comment area passes the article id as a string extra.
        assertEquals(String.valueOf(article.getId()),
                click(0, R.id.commentLly).getStringExtra(Config.KEY_ARTICLE_ID));
        Intent intent = click(0, R.id.contentText);
        // Tapping the content opens ActivityWeb in record-show mode.
        assertEquals(Config.TYPE_RECORD_SHOW, intent.getIntExtra(Config.KEY_TYPE, 0));

        // Robolectric only records started intents, so the page is built from the captured intent.
        ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
        assertEquals(article.getTitle(), ((TextView) web.findViewById(R.id.titleText)).getText().toString());
        assertEquals(View.VISIBLE, web.findViewById(R.id.shareWeixin).getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.shareQQ).getVisibility());
        assertEquals(AppHarness.ROOT + "record/show?id=" + article.getId(),
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void onlyAnAvatarOpensTheAuthorsPage() throws Exception {
        int with = -1;
        int without = -1;
        // Walks the rows until one with an avatar and one without have both been found, loading
        // the next page whenever i reaches the loaded count.
        for (int i = 0; with < 0 || without < 0; i++) {
            if (i == FeedTest.rowCount(mList)) {
                loadMore();
            }
            if (bean(i).getAvatar().isEmpty()) {
                without = i;
            } else if (with < 0) {
                with = i;
            }
        }
        Intent intent = click(with, R.id.headIv);
        assertEquals(Config.TYPE_USER_PUBLIC, intent.getIntExtra(Config.KEY_TYPE, 0));
        ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
        assertEquals(AppHarness.ROOT + "user/public?name=" + bean(with).getUser_name(),
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // a row that showed an avatar, reused for an author without one, keeps neither
        View row = FeedTest.row(mList, with);
        ImageView head = (ImageView) row.findViewById(R.id.headIv);
        Drawable avatar = head.getDrawable();
        ((HeaderViewListAdapter) mList.getAdapter()).getWrappedAdapter().getView(without, row, mList);
        // The reused ImageView must lose both the author click listener and the old drawable.
        assertFalse(head.hasOnClickListeners());
        assertNotSame(avatar, head.getDrawable());
    }

    private void loadMore() throws Exception {
        // Taken before scrolling, so the wait can tell when the next page has been added.
        final int rows = FeedTest.rowCount(mList);
        FeedTest.scrollToEnd(mList);
        AppHarness.waitUntil("more rows", new Callable<Boolean>() {
            public Boolean call() {
                return FeedTest.rowCount(mList) > rows;
            }
        });
    }
}
