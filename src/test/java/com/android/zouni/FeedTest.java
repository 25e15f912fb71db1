/*
 * Robolectric tests of the main feed: the category tabs, paging to the end of a list, switching
 * tabs, the hot list, the search icon, a failed category load and an unreadable body. The other
 * tests share the static helpers here. loadedList waits until a category page shows rows, row and
 * title bind rows through the wrapped adapter, serverTitles reads a page straight from the server,
 * and scrollToEnd drives the pull-to-refresh list's scroll callbacks. Titles are checked against
 * what the server sends, while the tab count, the first tab's name and the page sizes are fixed
 * numbers.
 */
package com.android.zouni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zouni.common.Config;
import com.android.zouni.common.ZipUtils;
import com.android.zouni.json.Article;
import com.android.zouni.ui.ActivityWeb;
import com.android.zouni.ui.FrgArticleItem;
import com.android.zouni.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private MainActivity mMain;

    @Before
    public void setUp() {
        AppHarness.startServers();
        mMain = Robolectric.setupActivity(MainActivity.class);
    }

    /** The list of the page at this tab index, once it has loaded a first page. */
    static ListView loadedList(final MainActivity main, final int tab) throws Exception {
        // A one-element array, so the anonymous Callable can hand back the list it finds.
        final ListView[] list = new ListView[1];
        AppHarness.waitUntil("articles of tab " + tab, new Callable<Boolean>() {
            public Boolean call() {
                // The fragment in R.id.content hosts the category pages as child fragments;
                // getFragments may return null before any child is added, which is why the loop
                // falls back to an empty list.
                List<Fragment> frgs = main.getSupportFragmentManager().findFragmentById(R.id.content)
                        .getChildFragmentManager().getFragments();
                for (Fragment frg : frgs == null ? new ArrayList<Fragment>() : frgs) {
                    // getView stays null until the fragment has built its view, so the search
                    // keeps waiting.
                    if (frg instanceof FrgArticleItem && ((FrgArticleItem) frg).getLocalId() == tab
                            && frg.getView() != null) {
                        list[0] = ((PullToRefreshListView) frg.getView().findViewById(R.id.pull_refresh_list))
                                .getRefreshableView();
                        // Returns false while the list is empty, so waitUntil keeps running the
                        // looper until the first page's answer has been bound.
                        return rowCount(list[0]) > 0;
                    }
                }
                return false;
            }
        });
        return list[0];
    }

    static int rowCount(ListView list) {
        // The ListView wraps the app's adapter in a HeaderViewListAdapter; counting the wrapped
        // adapter leaves out header and footer rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The row view at pos, bound by the app's adapter. */
    static View row(ListView list, int pos) {
        // A null convertView makes each call build a new row, independent of the rows on screen.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(pos, null, list);
    }

    static String title(ListView list, int pos) {
        return ((TextView) row(list, pos).findViewById(R.id.titleView)).getText().toString();
    }

    /** The titles of a page as the server sends them. */
    static List<String> serverTitles(String path) throws Exception {
        List<String> titles = new ArrayList<String>();
        Article article = Article.objectFromData(ZipUtils.uncompress(AppHarness.get(AppHarness.ROOT + path)));
        for (Article.DataBean.ArticleListBean curr : article.getData().getArticleList()) {
            titles.add(curr.getTitle());
        }
        return titles;
    }

    /** Scrolls to the list end as a user would: the last row shows and the scroll stops. */
    static void scrollToEnd(ListView list) {
        // The ListView's grandparent is the PullToRefreshListView that receives its scroll
        // callbacks.
        PullToRefreshListView ptr = (PullToRefreshListView) list.getParent().getParent();
        // Taken from the outer adapter, so it includes headers. First 0 with visible and total
        // both equal to total means every row, the last one included, is on screen.
        int total = list.getAdapter().getCount();
        ptr.onScroll(list, 0, total, total);
        // Reporting the last row as visible and then the idle state is how a user stopping at the
        // end looks to the list.
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void categoriesBecomeTabsAndTheListPagesToItsEnd() throws Exception {
        final ListView list = loadedList(mMain, 0);
        LinearLayout tabs = (LinearLayout) mMain.findViewById(R.id.mainTitleLly);
        // The servers send three categories, and each becomes one tab.
        assertEquals(3, tabs.getChildCount());
        assertEquals("段子", ((TextView) tabs.getChildAt(0)).getText().toString());

        List<String> page1 = serverTitles("article?type=1&page=1");
        // A first page holds three rows.
        assertEquals(3, rowCount(list));
        assertEquals(page1.get(0), title(list, 0));

        // 7 articles: pages of 3, 3 and 1, then the end; the end shown twice before an answer
        // adds its page once
        int[] rows = {6, 7};
        // expected is final, so the Callable can read it; each wait needs the exact count 6 and
        // then 7.
        for (final int expected : rows) {
            scrollToEnd(list);
            scrollToEnd(list);
            AppHarness.waitUntil(expected + " rows", new Callable<Boolean>() {
                public Boolean call() {
                    return rowCount(list) == expected;
                }
            });
        }
        // Row 6 is the only article on page 3.
        assertEquals(serverTitles("article?type=1&page=3").get(0), title(list, 6));
        // A further end scroll after the last page only toasts; the row count stays at 7.
        scrollToEnd(list);
        AppHarness.waitForToast("\u5df2\u7ed3\u675f");
        assertEquals(7, rowCount(list));
    }

    @Test
    public void choosingATabRestylesItAndLoadsIts() throws Exception {
        loadedList(mMain, 0);
        LinearLayout tabs = (LinearLayout) mMain.findViewById(R.id.mainTitleLly);
        // Child 2 is the third category tab.
        tabs.getChildAt(2).performClick();

        // Tab index 2 loads type=3: on the server the type is one more than the tab index.
        ListView list = loadedList(mMain, 2);
        assertEquals(serverTitles("article?type=3&page=1"), titles(list));
        int enable = mMain.getResources().getColor(R.color.enable);
        int disable = mMain.getResources().getColor(R.color.disable);
        // The chosen tab takes R.color.enable and the others take R.color.disable.
        assertEquals(disable, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        assertEquals(enable, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rowCount(list); i++) {
            titles.add(title(list, i));
        }
        return titles;
    }

    @Test
    public void hotListShowsTheHotOrder() throws Exception {
        loadedList(mMain, 0);
        // After radio1 the tab 0 page is found again, now filled from the hot list.
        mMain.findViewById(R.id.radio1).performClick();
        ListView list = loadedList(mMain, 0);
        assertEquals(serverTitles("hot?type=1&page=1"), titles(list));
        // Guards the previous check: it only means something if the hot order differs from the
        // plain order.
        assertTrue(!serverTitles("hot?type=1&page=1").equals(serverTitles("article?type=1&page=1")));
    }

    @Test
    public void searchIconOpensTheSearchPage() throws Exception {
        mMain.findViewById(R.id.searchIv).performClick();
        // Robolectric records the started intent instead of launching the activity.
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), intent.getComponent().getClassName());
        assertEquals(Config.TYPE_SEARCH, intent.getIntExtra(Config.KEY_TYPE, 0));

        ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
        assertEquals(AppHarness.ROOT + "search",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(web.getString(R.string.title_search),
                ((TextView) web.findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void aFailedCategoryLoadToastsAndLeavesNoTabs() throws Exception {
        // With the app server stopped, the category request fails; finally restarts the server for
        // the tests that follow.
        stub.ZouniServer.stop();
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            AppHarness.waitForToast("查询类型失败，请检查网络");
            assertEquals(0, ((LinearLayout) main.findViewById(R.id.mainTitleLly)).getChildCount());
        } finally {
            stub.ZouniServer.start();
        }
    }

    @Test
    public void aBadBodyGivesNoArticles() throws Exception {
        // uncompress returns an empty string both for text that is not Base64 and for Base64 that
        // is not gzip, and objectFromData turns that empty result into null.
        assertEquals("", ZipUtils.uncompress("not base64 at all"));
        assertEquals("", ZipUtils.uncompress("aGVsbG8="));   // Base64, but not gzip
        assertEquals(null, Article.objectFromData(ZipUtils.uncompress("aGVsbG8=")));
        // The server's real body still gives three titles, so the failures above come from the
        // input alone.
        assertEquals(3, serverTitles("article?type=1&page=1").size());
    }
}
