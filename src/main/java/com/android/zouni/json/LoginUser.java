package com.android.zouni.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class LoginUser {
    private String msg;
    private DataBean data;

    /**
     * Parses the whole string as a LoginUser. Returns null when Gson throws JsonParseException.
     */
    public static LoginUser objectFromData(String str) {
        try {
            return new Gson().fromJson(str, LoginUser.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String refreshToken;
        private UserBean user;

        public static class UserBean {
            private String nick_name;

            public String getNick_name() {
                return nick_name;
            }
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public UserBean getUser() {
            return user;
        }
    }
}
