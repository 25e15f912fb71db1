/*
 * Runs one of two Weixin flows inside a short-lived activity, chosen by an int extra: sharing a
 * web-page link, or logging in. Login is a chain of steps. An auth request yields a code in
 * onResp. A worker thread exchanges that code for an openid and tokens. A second thread fetches
 * the user profile into mUserInfoJsonObj. The main thread then posts that profile to the app's own
 * server. Each worker thread hands its result to mHandler as a message carrying a Bundle, so each
 * next step starts on the main thread.
 */
package com.android.zouni.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.zouni.R;
import com.android.zouni.common.Config;
import com.android.zouni.common.PhoneUtils;
import com.android.zouni.common.ToolUtils;
import com.android.zouni.common.URLMgr;
import com.android.zouni.json.LoginUser;
import com.android.zouni.ui.ZouniApp;
import com.android.zouni.util.JsonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Set to this in onCreate; exitActivity finishes through it, so it is still null if onCreate
	 * returned early on a null intent.
	 */
	private Activity mActivity;

	private IWXAPI mWxAPI;
	/**
	 * Held only so onDestroy can drop the auth request once the activity ends.
	 */
	private SendAuth.Req mSendAuthReq;

	private Config mConfig = new Config();
	/**
	 * Stays -1 unless the launching intent carries Config.KEY_TYPE; any value other than the login
	 * or share type sends no request of its own.
	 */
	private int mOpType = -1;

	/**
	 * The login codes run in the order 22, 20, 21, then loginWxUser is called directly; 10 is the
	 * only share step.
	 */
	private final int MSG_WEIXIN_SHARE = 10; // share
	private final int MSG_OPENID_ACCESSTOKEN = 20; // login step 2
	private final int MSG_NICKNAME_UID = 21; // login step 3
	private final int MSG_WEIXIN_LOGIN = 22; // login step 1
	/**
	 * Written by getUID's worker thread and read later by loginWxUser on the main thread, which
	 * accepts it only when its unionid equals the uid passed in.
	 */
	private JSONObject mUserInfoJsonObj = null;
	/**
	 * These keys only label Bundle entries passed between the worker threads and mHandler.
	 */
	private String KEY_OPEN_ID = "openid";
	private String KEY_ACCESS_TOKEN = "accessToken";
	private String KEY_REFRESH_TOKEN = "refreshToken";
	private String KEY_UNIONID = "unionid";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		if (null == intent) {
			ToolUtils.printLog("[WXEntryActivity.onCreate]intent is null");
			this.finish();
			return;
		}
		mActivity = this;
		mOpType = intent.getIntExtra(Config.KEY_TYPE, -1);
		setContentView(R.layout.weixin_login);

		ToolUtils.printLog("[WXEntryActivity.onCreate]start");
		mWxAPI = WXAPIFactory.createWXAPI(this, mConfig.APP_ID, false);

		// Checked first so a missing app gets the install prompt instead of the generic failure
		// toast.
		if (!mWxAPI.isWXAppInstalled()) { // before registerApp
			ToolUtils.showToast(R.string.install_weixin);
			this.finish();
			return;
		}
		
		boolean bRet = mWxAPI.registerApp(mConfig.APP_ID);
		// The &= requires both registration and API support; isWXAppSupportAPI is still called
		// when registration already failed.
		bRet &= mWxAPI.isWXAppSupportAPI();
		
		
		if (!bRet) {
			ToolUtils.showToast(R.string.fail);
			this.finish();
			return;
		}
		// Lets the SDK pass a request or response carried by the launching intent to onReq or
		// onResp.
		mWxAPI.handleIntent(this.getIntent(), this);

		if (Config.TYPE_WEIXIN_LOGIN == mOpType) {
			// Posting to the handler defers sendReq until onCreate has finished.
			mHandler.sendEmptyMessage(MSG_WEIXIN_LOGIN);
			ToolUtils.showToast(R.string.logining);
		} else if (Config.TYPE_WEIXIN_SHARE == mOpType) {
			// share
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_WEIXIN_SHARE;
			// Both extras are copied as-is, so a missing extra arrives in shareByWeixin as null.
			Bundle bundle = new Bundle();
			bundle.putString(Config.KEY_ARTICLE_URL,
					intent.getStringExtra(Config.KEY_ARTICLE_URL));
			bundle.putString(Config.KEY_ARTICLE_TITLE,
					intent.getStringExtra(Config.KEY_ARTICLE_TITLE));
			msg.obj = bundle;
			mHandler.sendMessage(msg);
		}

		ToolUtils.printLog("[WXEntryActivity.onCreate]end");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ToolUtils.printLog("[WXEntryActivity.onNewIntent]mType=" + mOpType);
		// On a new intent, login is handed to the SDK so its response reaches onResp, while share
		// simply finishes.
		if (Config.TYPE_WEIXIN_LOGIN == mOpType) {
			ToolUtils.printLog("[WXEntryActivity.onNewIntent]");
			// Replaces the stored intent so later getIntent calls see the latest one.
			setIntent(intent);
			mWxAPI.handleIntent(intent, this);
		} else if (Config.TYPE_WEIXIN_SHARE == mOpType) {
			ToolUtils.printLog("[WXEntryActivity.onNewIntent]share,so finish");
			this.finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWxAPI = null;
		mSendAuthReq = null;
		// Drops queued steps so none runs after mWxAPI has been set to null.
		mHandler.removeMessages(MSG_WEIXIN_SHARE);
		mHandler.removeMessages(MSG_WEIXIN_LOGIN);
		mHandler.removeMessages(MSG_NICKNAME_UID);
		mHandler.removeMessages(MSG_OPENID_ACCESSTOKEN);
		ToolUtils.printLog("[WXEntryActivity.onDestroy]end");
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are only logged, never answered.
		ToolUtils.printLog("[WXEntryActivity.onReq]finish");
	}

	@Override
	public void onResp(BaseResp resp) {
		ToolUtils.printLog("[WXEntryActivity.onResp]errCode=" + resp.errCode);
		// Only errCode 0 counts as success; any other code exits without a toast.
		boolean bSuc = resp.errCode == 0;
		if (bSuc) {
			// An auth response continues login; any other successful response is treated as a
			// completed share.
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp sendResp = (SendAuth.Resp) resp;
				String code = sendResp.code; // weixin authorization code
				getOpenID(code);

			} else {
				ToolUtils.showToast(R.string.share_success);
				exitActivity();
			}
		} else {
			exitActivity();
		}
	}

	/**
	 * share to weixin
	 * 
	 */
	private void shareByWeixin(String articleUrl, String articleTitle) {
		WXWebpageObject webObj = new WXWebpageObject();
		webObj.webpageUrl = articleUrl;
		WXMediaMessage msg = new WXMediaMessage(webObj);
		msg.title = articleTitle;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Concatenates the current millisecond time with a random double to make a per-request
		// transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis())
				+ String.valueOf(Math.random());
		req.message = msg;

		// The share goes to the timeline scene only if the installed app reports an API level of
		// at least this constant; otherwise it goes to a single chat.
		if (mWxAPI.getWXAppSupportAPI() >= 0x21020001) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		mWxAPI.sendReq(req);
		ToolUtils.printLog("[WXEntryActivity.shareByWeixin]end");
	}

	/**
	 * 2.get openid and access token
	 */
	private void getOpenID(final String code) {
		// Runs the token exchange off the main thread; success continues through
		// MSG_OPENID_ACCESSTOKEN.
		new Thread() {
			public void run() {
				ToolUtils.printLog("[WXEntryActivity.getOpenID]");
				Config config = new Config();
				StringBuffer sb = new StringBuffer();
				// Builds the grant request from the app id, app secret and the one-time code
				// received in onResp.
				sb.append("https://api.weixin.qq.com/sns/oauth2/access_token?");
				sb.append("appid=" + config.APP_ID);
				sb.append("&secret=" + config.APP_SECRET);
				sb.append("&code=" + code);
				sb.append("&grant_type=authorization_code");

				boolean bException = false;

				try {
					JSONObject jsonObjRsp = JsonUtils
							.initSSLWithHttpClinet(sb.toString());
					// A null reply is treated like an exception and ends the login below.
					if (null == jsonObjRsp) {
						bException = true;
						ToolUtils
								.printLog("[WXEntryActivity.getOpenID]initSSLWithHttpClinet null");
					} else {
						// getString throws JSONException when a key is absent, for example in an
						// error reply without "openid", which the catch below turns into a
						// failure.
						String openid = jsonObjRsp.getString("openid")
								.trim();
						String access_token = jsonObjRsp
								.getString("access_token").trim();
						String refresh_token = jsonObjRsp
								.getString("refresh_token").trim();

						Message msg = mHandler.obtainMessage();
						msg.what = MSG_OPENID_ACCESSTOKEN;
						Bundle bundle = new Bundle();
						bundle.putString(KEY_OPEN_ID, openid);
						bundle.putString(KEY_ACCESS_TOKEN, access_token);
						bundle.putString(KEY_REFRESH_TOKEN, refresh_token);
						msg.obj = bundle;
						mHandler.sendMessage(msg);
					}

				} catch (ClientProtocolException e) {
					bException = true;
					e.printStackTrace();
				} catch (IOException e) {
					bException = true;
					e.printStackTrace();
				} catch (JSONException e) {
					bException = true;
					e.printStackTrace();
				} finally {
					// Only the failure path exits here; on success the activity stays open and
					// waits for the handler message.
					if (bException) {
						ToolUtils
								.printLog("[WXEntryActivity.getOpenID]exception");
						ToolUtils.showToast(R.string.login_fail);
						exitActivity();
					}
				}
			}
		}.start();
	}

	/**
	 * 3.get weixin info
	 */
	private void getUID(final String openId, final String accessToken,
			final String refresh_token) {
		new Thread() {
			public void run() {
				// Uses the access token and openid from step 2 to ask for the user's profile.
				String urlStr = "https://api.weixin.qq.com/sns/userinfo?" + "access_token=" + accessToken
						+ "&openid=" + openId;
				ToolUtils.printLog("[WXEntryActivity.getUID]getUID");
				boolean bException = false;

				try {
					// Stored in the field so loginWxUser can read the remaining profile fields
					// later.
					mUserInfoJsonObj = JsonUtils.initSSLWithHttpClinet(urlStr);
					if (null == mUserInfoJsonObj) {
						bException = true;
					} else {

						// Only unionid travels in the message; nickname, sex and the other fields
						// are read from mUserInfoJsonObj in step 4.
						String uid = mUserInfoJsonObj.getString("unionid");
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_NICKNAME_UID;
						Bundle bundle = new Bundle();
						bundle.putString(KEY_UNIONID, uid);
						bundle.putString(KEY_OPEN_ID, openId);
						bundle.putString(KEY_REFRESH_TOKEN, refresh_token);
						bundle.putString(KEY_ACCESS_TOKEN, accessToken);
						msg.obj = bundle;
						mHandler.sendMessage(msg);
					}

				} catch (ClientProtocolException e) {
					bException = true;
					e.printStackTrace();
				} catch (IOException e) {
					bException = true;
					e.printStackTrace();
				} catch (JSONException e) {
					bException = true;
					e.printStackTrace();
				} finally {
					if (bException) {
						ToolUtils.showToast(R.string.login_fail);
						ToolUtils.printLog("[WXEntryActivity.getUID]exception");
						exitActivity();
					}
				}
			}
		}.start();
	}

	/**
	 * 4.login from server
	 */
	private void loginWxUser(String openid, final String uid,
			String access_token, String refresh_token) {
		// Clears any stored login first, so every failure path below leaves no user logged in.
		ZouniApp.setLoginUser(null, null);
		URLMgr mgr=new URLMgr();
		String url=mgr.getLoginWxUrl();	
		ToolUtils.printLog("[WXEntryActivity.loginWxUser]uid=" + uid);
		ToolUtils.printLog("[WXEntryActivity.loginWxUser]url=" + url);
		if (null == uid) {
			ToolUtils
					.printLog("[WXEntryActivity.loginWxUser]input para error");
			ToolUtils.showToast(R.string.login_fail);
			exitActivity();
			return;
		}

		try {
			RequestParams params = new RequestParams();

			// The unionid match ties the cached profile to this uid; any missing profile key, or a
			// non-integer "sex", throws into the catch below.
			if (null != mUserInfoJsonObj && uid.equals(mUserInfoJsonObj.getString("unionid"))) {
				params.put("openid", openid);
				params.put("nickname", mUserInfoJsonObj.getString("nickname"));
				params.put("sex", mUserInfoJsonObj.getInt("sex"));
				params.put("province", mUserInfoJsonObj.getString("province"));
				params.put("city", mUserInfoJsonObj.getString("city"));
				params.put("country", mUserInfoJsonObj.getString("country"));
				params.put("headimgurl",
						mUserInfoJsonObj.getString("headimgurl"));
				params.put("unionid", uid);
				params.put("refresh_token", refresh_token);
				// The value sent under "imsi" comes from PhoneUtils.getIMEI.
				params.put("imsi", PhoneUtils.getIMEI());

				AsyncHttpClient client = new AsyncHttpClient();
				// The post is asynchronous; the activity exits only from one of these callbacks,
				// not from this method.
				client.post(url, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								// The body is decoded with the platform default charset.
								String res = new String(responseBody, 0, responseBody.length);
								LoginUser loginUser = LoginUser.objectFromData(res);
								// The raw text and parsed object are stored before the check
								// below, and the toast shows the server's message when the parsed
								// user carries one.
								ZouniApp.setLoginUser(res, loginUser);
								if (null != loginUser && null != loginUser.getMsg()) {
									ToolUtils.showToast(loginUser.getMsg());
								} else {
									ToolUtils.showToast(R.string.login_fail);
								}
								exitActivity();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								ToolUtils.showToast(R.string.login_fail);
								exitActivity();
								ToolUtils.printLog("[WXEntryActivity.loginWxUser]fail");
							}
						});
			} else {
				ToolUtils
						.printLog("[WXEntryActivity.loginWxUser]input para error");
				ToolUtils.showToast(R.string.login_fail);
				exitActivity();
			}

		} catch (JSONException ex) {
			ToolUtils.printLog("[WXEntryActivity.loginWxUser]ex="
					+ ex.getMessage());
			ex.printStackTrace();
			ToolUtils.showToast(R.string.login_fail);
			exitActivity();
		}
	}

	/**
	 * finish with RESULT_OK
	 */
	private void exitActivity() {
		Intent nIntent = new Intent();
		setResult(RESULT_OK, nIntent);
		mActivity.finish();
		ToolUtils.printLog("[WXEntryActivity.loginWxUser]exitActivity");
	}

	/**
	 * Created during construction on the main thread, so each step it dispatches runs there,
	 * including shareByWeixin and loginWxUser.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (MSG_WEIXIN_SHARE == msg.what) {
				Bundle bundle = (Bundle) msg.obj;
				String articleUrl = bundle
						.getString(Config.KEY_ARTICLE_URL);
				String articleTitle = bundle
						.getString(Config.KEY_ARTICLE_TITLE);
				shareByWeixin(articleUrl, articleTitle);
			} else if (MSG_WEIXIN_LOGIN == msg.what) {
				ToolUtils.printLog("[WXEntryActivity.sendAuth]");
				mSendAuthReq = new SendAuth.Req();
				mSendAuthReq.scope = mConfig.WEIXIN_SCOPE;
				mSendAuthReq.state = mConfig.WEIXIN_STATE;
				mWxAPI.sendReq(mSendAuthReq);
			} else if (MSG_OPENID_ACCESSTOKEN == msg.what
					|| MSG_NICKNAME_UID == msg.what) {
				Bundle bundle = (Bundle) msg.obj;
				String openId = bundle.getString(KEY_OPEN_ID);
				String accessToken = bundle.getString(KEY_ACCESS_TOKEN);
				String refreshToken = bundle.getString(KEY_REFRESH_TOKEN);
				if (MSG_OPENID_ACCESSTOKEN == msg.what) {
					ToolUtils.printLog("[WXEntryActivity.getUID]");
					getUID(openId, accessToken, refreshToken);
				} else if (MSG_NICKNAME_UID == msg.what) {
					String uid = bundle.getString(KEY_UNIONID);
					ToolUtils.printLog("[WXEntryActivity.login]WX_UID=" + uid);
					loginWxUser(openId, uid, accessToken, refreshToken);
				}
			}
		}
	};
}
