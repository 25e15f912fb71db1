package com.android.zouni.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

public class Category {
    private int status;
    private List<DataBean> data;

    /**
     * Parses the whole string as a Category. Returns null when Gson throws JsonParseException.
     */
    public static Category objectFromData(String str) {
        try {
            return new Gson().fromJson(str, Category.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
