package com.android.zouni.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

public class Article {
    private int status;
    private DataBean data;

    /**
     * Parses the whole string as an Article. Returns null when Gson throws JsonParseException.
     */
    public static Article objectFromData(String str) {
        try {
            return new Gson().fromJson(str, Article.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int articleCount;
        private List<ArticleListBean> articleList;

        public static class ArticleListBean {
            private int id;
            private String avatar;
            private String nick_name;
            private String user_name;
            private String add_time;
            private String title;
            private String content;
            private int thumbsup_count;
            private int comment_count;
            private int favorite_count;

            public int getId() {
                return id;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getNick_name() {
                return nick_name;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getAdd_time() {
                return add_time;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public int getThumbsup_count() {
                return thumbsup_count;
            }

            public int getComment_count() {
                return comment_count;
            }

            public int getFavorite_count() {
                return favorite_count;
            }
        }

        public int getArticleCount() {
            return articleCount;
        }

        public List<ArticleListBean> getArticleList() {
            return articleList;
        }
    }
}
