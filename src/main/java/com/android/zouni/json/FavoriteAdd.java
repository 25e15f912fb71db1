package com.android.zouni.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class FavoriteAdd {
    private int status;
    private String msg;
    private DataBean data;

    /**
     * Parses the whole string as a FavoriteAdd. Returns null when Gson throws JsonParseException.
     */
    public static FavoriteAdd objectFromData(String str) {
        try {
            return new Gson().fromJson(str, FavoriteAdd.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int favoriteCount;

        public int getFavoriteCount() {
            return favoriteCount;
        }
    }
}
