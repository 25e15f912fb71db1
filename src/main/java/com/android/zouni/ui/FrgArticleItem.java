/*
 * Shows a pull-to-refresh list of articles, fetched page by page over HTTP and appended to one
 * item list that backs an ArticleAdapter. init must set the server id and tab type before update
 * can build a URL. onCreateView wires the adapter and a last-item listener that asks for the next
 * page, and initUpdate starts from page 1 only when the list is still empty. Each successful
 * response is uncompressed and parsed into an Article. If it is for the expected page, its entries
 * are appended through ArticleHolder, the adapter is notified and mPageIndex moves on, while
 * mMaxCount takes the server's article total to stop further paging.
 */
package com.android.zouni.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.zouni.R;
import com.android.zouni.adapter.ArticleAdapter;
import com.android.zouni.common.ErrCode;
import com.android.zouni.common.ToolUtils;
import com.android.zouni.common.URLMgr;
import com.android.zouni.common.ZipUtils;
import com.android.zouni.holder.ArticleHolder;
import com.android.zouni.json.Article;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class FrgArticleItem extends ListFragment {

    private PullToRefreshListView mPullRefreshListView;

    /**
     * Set by init and only read back through getLocalId; no request in this class uses it.
     */
    private int mLocalId = 0;

    //服务端的id
    private int mServerId = 0;
    private String mServerName = "";

    /**
     * Next page to request, counted from 1; it advances only after a page's entries have been
     * appended.
     */
    private int mPageIndex = 1;
    /**
     * Total article count reported by the server; starting at Integer.MAX_VALUE keeps the
     * end-of-list check from stopping paging before the first response arrives.
     */
    private int mMaxCount = Integer.MAX_VALUE;
    /**
     * Owned here and handed to the adapter; ArticleHolder.analyze appends into this same list, so
     * the adapter shows new rows once notified.
     */
    private List<Map<String, Object>> mListItems = new ArrayList<Map<String, Object>>();
    private ArticleAdapter mAdapter = null;
    /**
     * Selects the URL builder in update: TYPE_ZOUNI or TYPE_HOT; any other value makes update log
     * and send nothing.
     */
    private int mTabType = 0;

    /**
     * Must run before update, which builds its URL from mServerId and mTabType.
     */
    public void init(int id, int serverId, String serverName, int type) {
        this.mLocalId = id;
        this.mServerId = serverId;
        this.mServerName = serverName;
        this.mTabType = type;
    }
    public int getLocalId() {
        return this.mLocalId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ToolUtils.printLog("[FrgArticleItem.onCreateView]serverid="+mServerId);
        URLMgr.struct();
        View view = inflater.inflate(R.layout.frg_article_list, null);

        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // three articles per page: stop once all of them are loaded
                if (mMaxCount <= (mPageIndex - 1) * 3) {
                    ToolUtils.showToast("\u5df2\u7ed3\u675f");
                } else {
                    // For example, with mMaxCount 7 after two pages, mPageIndex is 3 and 7 >
                    // (3-1)*3 = 6, so page 3 is fetched; after three pages 7 <= 9 and only the
                    // toast is shown.
                    update(mPageIndex);
                }
            }
        });

        ListView actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);

         // The adapter wraps mListItems itself, so appends made later in update appear after
         // notifyDataSetChanged.
         mAdapter = new ArticleAdapter(getActivity(), mListItems);
         actualListView.setAdapter(mAdapter);
        return view;
    }


    /**
     * Does nothing when items are already loaded, so showing the tab again does not reload it;
     * otherwise paging is reset and page 1 is requested.
     */
    public void initUpdate() {
        if (mListItems.isEmpty() != true) {
            ToolUtils.printLog("[FrgArticleItem.update]mListItems is not empty");
            return;
        }
        mPageIndex = 1;
        mMaxCount = Integer.MAX_VALUE;
        update(mPageIndex);
    }

    /**
     * Asynchronous: it returns before the response arrives. Several calls for the same page may be
     * in flight at once; only a successful response that arrives while mPageIndex still equals
     * pageIndex is applied, and later ones are logged and ignored.
     */
    public void update(int pageIndex) {
        URLMgr mgr = new URLMgr();
        String url = "";
        if (FrgArticleBase.TYPE_ZOUNI == mTabType) {
            url = mgr.getZouniUrl(mServerId, pageIndex);
        } else if (FrgArticleBase.TYPE_HOT == mTabType) {
            url = mgr.getHotUrl(mServerId, pageIndex);
        } else {
            ToolUtils.printLog("[update]is errType");
            return ;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] body) {
                // The body is decoded with the platform default charset and then handed to
                // ZipUtils.uncompress.
                String src = new String(body, 0, body.length);
                String unCompress = ZipUtils.uncompress(src);

                ToolUtils.printLog("[FrgArticleItem.update]code=" + code +
                        ";body.size=" + unCompress.length());

                // Any exception while parsing or appending is logged here; when it happens before
                // mPageIndex++, the same page is requested again next time.
                try {
                    Article article = Article.objectFromData(unCompress);
                    if (article == null
                            || ErrCode.SUCCESS != article.getStatus()
                            || article.getData() == null) {
                        ToolUtils.printLog("[FrgArticleItem.update]article is null or error");
                    } else if (pageIndex != mPageIndex) {
                        ToolUtils.printLog("[FrgArticleItem.update]page " + pageIndex + " is already loaded");
                    } else {
                        // The total is stored even when this page's list turns out empty.
                        mMaxCount = article.getData().getArticleCount();
                        List<Article.DataBean.ArticleListBean> list = article.getData().getArticleList();
                        if (list == null || list.isEmpty()) {
                            ToolUtils.printLog("[FrgArticleItem.update]articleList is null");
                        } else {
                            ArticleHolder holder = new ArticleHolder();
                            holder.analyze(list, mListItems);
                            mAdapter.notifyDataSetChanged();
                            // Advanced only after a non-empty page was appended, so an empty or
                            // failed page is retried on the next end-of-list event.
                            mPageIndex++;

                        }

                    }

                } catch (Exception ex) {
                    ToolUtils.printLog("[FrgArticleItem.update]ex=" + ex.getMessage());
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
                ToolUtils.printLog("[FrgArticleItem.getType]body status=" + code);
                error.printStackTrace();
            }
        });
    }

    /* ============================================================================
     * Below is for pull to refresh
     * ============================================================================
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu ids 0 to 3. Case 0 requests the next page and clears the refreshing state at once,
        // without waiting for the response.
        switch (item.getItemId()) {
            case 0:
                update(mPageIndex);
                mPullRefreshListView.setRefreshing(false);
                break;
            case 1:
                mPullRefreshListView.setScrollingWhileRefreshingEnabled(
                        !mPullRefreshListView.isScrollingWhileRefreshingEnabled());
                break;
            case 2:
                mPullRefreshListView.setMode(mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH ?
                        PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
                break;
            case 3:
                mPullRefreshListView.demo();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
