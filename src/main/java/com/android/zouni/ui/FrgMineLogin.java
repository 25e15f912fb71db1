/*
 * Login form for the mine tab. A shared text watcher enables the login button only while both the
 * user and password fields are non-empty. Logging in hashes the password with MD5, puts the user,
 * the hash and the IMEI into JSON, RSA-encrypts it, and posts it as parameter "r" to the login
 * URL. The response is parsed into a LoginUser and stored in ZouniApp, after which
 * MainActivity.updateFrgMine refreshes the tab. WeChat login starts WXEntryActivity for a result
 * and also refreshes on return. init must supply the MainActivity first, because login, keyboard
 * hiding and the result handler all use mParentActivity.
 */
package com.android.zouni.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zouni.R;
import com.android.zouni.common.Config;
import com.android.zouni.common.Encry;
import com.android.zouni.common.PhoneUtils;
import com.android.zouni.common.ToolUtils;
import com.android.zouni.common.URLMgr;
import com.android.zouni.json.LoginUser;
import com.android.zouni.wxapi.WXEntryActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class FrgMineLogin extends FrgMineBase {

    private OnFragmentInteractionListener mListener;

    private ImageView mHeadIv;

    private EditText mUserText;

    private EditText mPwdText;

    private ImageButton mDeleteBtn;

    private ImageButton mShowPwdBtn;

    private ImageButton mLoginBtn;

    private TextView mFetchPassword;

    private TextView mRegistUser;

    private ImageButton mWeixinlogin;

    private ImageView mSettingIv;

    /**
     * A separate field from the one in FrgMineBase; this class's init sets only this copy, which
     * is the one the login code reads.
     */
    private MainActivity mParentActivity = null;

    /**
     * True while the password is masked; the show-password button flips it together with the input
     * type and icon.
     */
    private boolean mHidePwd = true;

    /**
     * Request code for the WeChat login activity, matched in onActivityResult.
     */
    private int REQUEST_LOGIN_WEIXIN = 0;

    public void init(MainActivity mainActivity) {
        mParentActivity = mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_mine_login, container, false);

        mHeadIv = (ImageView)view.findViewById(R.id.headIv);
        mUserText = (EditText)view.findViewById(R.id.userText);
        mDeleteBtn = (ImageButton)view.findViewById(R.id.deleteBtn);
        mPwdText = (EditText)view.findViewById(R.id.pwdText);
        mShowPwdBtn = (ImageButton)view.findViewById(R.id.showPwdBtn);
        mLoginBtn = (ImageButton)view.findViewById(R.id.loginBtn);
        mFetchPassword = (TextView)view.findViewById(R.id.fetchPassword);
        mRegistUser = (TextView)view.findViewById(R.id.registUser);

        mWeixinlogin = (ImageButton)view.findViewById(R.id.weixinlogin);
        mSettingIv = (ImageView)view.findViewById(R.id.settingIv);
        mSettingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZouniApp.getContext(), MineSettingActivity.class);
                // Opens settings with Config.TYPE_LOGIN_NO, whereas FrgMineMgr opens the same
                // screen with TYPE_LOGIN_YES.
                intent.putExtra(Config.KEY_TYPE, Config.TYPE_LOGIN_NO);
                startActivity(intent);
            }
        });
        // One watcher serves both fields and re-checks both texts on every change.
        mUserText.addTextChangedListener(mTextWatcher);
        mPwdText.addTextChangedListener(mTextWatcher);
        //点击删除输入框中的信息
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserText.setText("");
            }
        });

        //显示或隐藏密码
        mShowPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHidePwd) {
                    //显示密码
                    mPwdText.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowPwdBtn.setBackgroundResource(R.drawable.login_pwd_hide);
                    mHidePwd = false;
                } else {
                    //隐藏密码
                    mPwdText.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPwdBtn.setBackgroundResource(R.drawable.login_pwd_show);
                    mHidePwd = true;
                }
                // Keeps the cursor at the end of the password after the input type changes.
                mPwdText.setSelection(mPwdText.length());
            }
        });

        //登陆
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginZouni();
            }
        });

        //忘记密码
        mFetchPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolUtils.showToast("\u5fd8\u8bb0\u5bc6\u7801");
            }
        });
        //注册用户
        mRegistUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolUtils.printLog("regist User");

                Intent intent = new Intent(ZouniApp.getContext(), ActivityWeb.class);
                intent.putExtra(Config.KEY_TYPE, Config.TYPE_REGISTER);
                startActivity(intent);

            }
        });
        //微信登陆
        mWeixinlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When WeChat is not available, only a toast is shown and no activity is started.
                if (PhoneUtils.isWeixinAvilible() == true) {
                    loginWeixin();
                } else {
                    ToolUtils.showToast(R.string.install_weixin);
                }
            }
        });

        return view;
    }

    /**
     * The result comes back through onActivityResult, which refreshes the tab whatever the result
     * code is.
     */
    private void loginWeixin() {
        Intent intent = new Intent(ZouniApp.getContext(), WXEntryActivity.class);
        intent.putExtra(Config.KEY_TYPE, Config.TYPE_WEIXIN_LOGIN);
        startActivityForResult(intent, REQUEST_LOGIN_WEIXIN);
    }

    private void loginZouni() {
        String user = mUserText.getText().toString();
        String pwd = mPwdText.getText().toString();
        // Both fields must be non-empty; otherwise a toast is shown and no request is sent.
        if ((user == null || user.isEmpty())
                || (pwd == null || pwd.isEmpty())) {
            ToolUtils.showToast(R.string.user_pwd_null);
            return ;
        }

        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) mParentActivity.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the password field's window token before the request
        // starts.
        imm.hideSoftInputFromWindow(
                mPwdText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        //获取密码的MD5
        Encry encry = new Encry();
        // A null or empty hash counts as failure and stops the login before any network call.
        String md5Pwd = encry.encryptByMD5(pwd);
        if (null == md5Pwd || md5Pwd.isEmpty()) {
            ToolUtils.showToast(R.string.user_pwd_error);
            ToolUtils.printLog("[loginZouni]encry pwd error");
            return ;
        }
        ToolUtils.printLog("[loginZouni.encryptByRsa]md5pwd ready");

        // Keys r1, r2 and r3 carry the user name, the MD5 password and the device IMEI.
        JSONObject json = new JSONObject();
        try {
            json.put("r1", user);
            json.put("r2", md5Pwd);
            json.put("r3", PhoneUtils.getIMEI());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null || json.toString().isEmpty()) {
            ToolUtils.showToast(R.string.user_pwd_error);
            ToolUtils.printLog("[loginZouni]json is error");
            return ;
        }

        ToolUtils.printLog("[loginZouni.encryptByRsa]src.length=" + json.toString().length());
        // The JSON text is encrypted from its bytes in the platform default charset; a null or
        // empty result stops the login.
        String dst = encry.encryptByRsa(json.toString().getBytes());
        if (null == dst || dst.isEmpty()) {
            ToolUtils.showToast(R.string.user_pwd_error);
            ToolUtils.printLog("[loginZouni]encryptByRsa is error");
            return ;
        }
        ToolUtils.printLog("[loginZouni.encryptByRsa]dst=" + dst);

        RequestParams params = new RequestParams();
        // The encrypted blob is the only form parameter sent.
        params.put("r", dst);

        URLMgr mgr = new URLMgr();
        String url = mgr.getLoginUrl();
        ToolUtils.printLog("[FrgMineLogin.loginZouni]url=" + url);

        // The button stays disabled while the request runs; both callbacks enable it again.
        setLoginBtnEnable(false);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int code, Header[] headers, byte[] body) {
                setLoginBtnEnable(true);
                String result = new String(body);
                ToolUtils.printLog("[FrgMineLogin.loginZouni]code="+ code +",body="+result);
                LoginUser user = LoginUser.objectFromData(result);
                // Stored even when parsing yields null, in which case ZouniApp gets the raw body
                // with a null user.
                ZouniApp.setLoginUser(result, user);

                if (user == null) {
                    ToolUtils.showToast(R.string.login_fail);
                } else {
                    // A message from the server is shown whenever present, whether or not the
                    // login succeeded.
                    if (user.getMsg() != null) {
                        ToolUtils.showToast(user.getMsg());
                    }
                }
                // The mine tab is refreshed after every successful HTTP response, so MainActivity
                // decides from the stored user what to show.
                mParentActivity.updateFrgMine();
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
                setLoginBtnEnable(true);
                // A failed request clears any stored login before the tab is left unchanged.
                ZouniApp.setLoginUser(null, null);
                ToolUtils.showToast(R.string.login_fail);
                ToolUtils.printLog("[FrgMineLogin.loginZouni]body status=" + code);
                error.printStackTrace();
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ToolUtils.printLog("[FrgMineLogin]reqCode="+requestCode+";resultCode="+resultCode);
        if (requestCode == REQUEST_LOGIN_WEIXIN) {
            mParentActivity.updateFrgMine();
        }
    }

    /**
     * Sets the button image and its enabled state together, so they always match.
     */
    private void setLoginBtnEnable(boolean enable) {
        int resource = 0;
        if (enable) {
            resource = R.drawable.login_enable;
        } else {
            resource = R.drawable.login_disable;
        }
        mLoginBtn.setImageResource(resource);
        mLoginBtn.setEnabled(enable);
    }
    /**
     * Only afterTextChanged acts, enabling login just when both fields are non-empty; the fields
     * it reads are set in onCreateView before the watcher is registered.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String user = mUserText.getText().toString();
            String pwd = mPwdText.getText().toString();
            if ((user == null || user.isEmpty())
                    || (pwd == null || pwd.isEmpty())) {
                setLoginBtnEnable(false);
            } else {
                setLoginBtnEnable(true);
            }
        }
    };
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
