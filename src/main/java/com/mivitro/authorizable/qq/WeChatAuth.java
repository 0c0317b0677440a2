/*
 * Drives WeChat login. init stores the credentials and registers the app, login sends an
 * authorization request and keeps the listener, and onCodeReceived runs the three-request token
 * chain whose result or failure goes to that listener. All state lives in static fields behind the
 * one instance and is shared with the helper classes through static accessors, so each field holds
 * a single login at a time. reset, fail and CancelHandle.cancel end a login early; each tears down
 * the same state.
 */
package com.mivitro.authorizable.qq;

import android.content.Context;

import com.mivitro.authorizable.Authorizer;
import com.mivitro.authorizable.AuthorizeAction;
import com.mivitro.authorizable.AuthorizeInfo;
import com.mivitro.authorizable.AuthorizeListener;
import com.mivitro.authorizable.AuthorizeResult;
import com.mivitro.authorizable.AuthorizeSession;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * 微信第三方认证Api.
 *
 * 先调用 {@link #init} 设置 appId 和 appSecret,
 * 拿到微信回调的 code 后交给 {@link #onCodeReceived}.
 */
public final class WeChatAuth implements Authorizer {

	/**
	 * The only instance, since the constructor is private; every helper class reaches state
	 * through it.
	 */
	public static final WeChatAuth instance = new WeChatAuth();

	/**
	 * Query values are positional (%1$s and so on) and are filled by String.format in the emitters
	 * after api() has rewritten the host.
	 */
	static final String ITEM_API_GET_ACCESS =
			"https://api.weixin.qq.com/sns/oauth2/access_token" +
					"?appid=%1$s" +
					"&secret=%2$s" +
					"&code=%3$s" +
					"&grant_type=authorization_code";
	static final String ITEM_API_REFRESH_ACCESS =
			"https://api.weixin.qq.com/sns/oauth2/refresh_token" +
					"?appid=%1$s" +
					"&grant_type=refresh_token" +
					"&refresh_token=%2$s";
	static final String ITEM_API_GET_USERINFO =
			"https://api.weixin.qq.com/sns/userinfo" +
					"?access_token=%1$s" +
					"&openid=%2$s";

	/**
	 * The three URLs above, pointed at the OAuth service that the system property wechat.api names
	 * (e.g. a local stand-in); without it they stay as they are.
	 */
	static String api(String url) {
		// The property is read on every call, so setting it later still redirects later requests;
		// the path and query are kept.
		return url.replace("https://api.weixin.qq.com", System.getProperty("wechat.api", "https://api.weixin.qq.com"));
	}

	/**
	 * Built on the first getValue() call through Kotlin's lazy; accessTokenLazy therefore always
	 * returns the same cold Single, which reads authCode only when subscribed.
	 */
	private static final Lazy<OkHttpClient> httpClientLazy = LazyKt.lazy(HttpClientSupplier.instance);
	private static final Lazy<Single<JSONObject>> accessTokenLazy = LazyKt.lazy(AccessTokenSupplier.instance);

	/**
	 * Set by init and read by the access call; appId is also read by the refresh call.
	 */
	private static String appId;
	private static String appSecret;

	/**
	 * Null until init runs; isInstalled and login dereference it, so init must be called first.
	 */
	private static IWXAPI wxApi;
	/**
	 * The latest code from onCodeReceived.
	 */
	private static String authCode;
	/**
	 * The listener of the login in progress; each terminal path sets it to null after at most one
	 * callback.
	 */
	private static AuthorizeListener listener;
	private static AuthorizeSession session;
	/**
	 * The running chain's subscription, kept so reset, fail and cancel can dispose it.
	 */
	private static Disposable disposable;

	private WeChatAuth() {
	}

	/**
	 * These static bridges let the helper classes reach private state; the field accessors below
	 * do not read the auth argument.
	 */
	public static Single<JSONObject> refresh(WeChatAuth auth, String refreshToken, JSONObject access) {
		return auth.refreshToken(refreshToken, access);
	}

	public static String fetchAppId(WeChatAuth auth) {
		return appId;
	}

	public static OkHttpClient httpClient(WeChatAuth auth) {
		return auth.getHttpClient();
	}

	public static AuthorizeListener getListener(WeChatAuth auth) {
		return listener;
	}

	public static Disposable getDisposable(WeChatAuth auth) {
		return disposable;
	}

	public static String getCode(WeChatAuth auth) {
		return authCode;
	}

	public static String fetchSecret(WeChatAuth auth) {
		return appSecret;
	}

	public static Single<AuthorizeInfo> userInfoSingle(WeChatAuth auth, String accessToken, String openId, JSONObject json) {
		return auth.userInfo(accessToken, openId, json);
	}

	public static void setListener(WeChatAuth auth, AuthorizeListener listener) {
		WeChatAuth.listener = listener;
	}

	public static void setDisposable(WeChatAuth auth, Disposable disposable) {
		WeChatAuth.disposable = disposable;
	}

	public static void setSession(WeChatAuth auth, AuthorizeSession session) {
		WeChatAuth.session = session;
	}

	/**
	 * A cold Single: nothing is sent until subscription, and each subscription sends a new
	 * request.
	 */
	private Single<JSONObject> refreshToken(String refreshToken, JSONObject access) {
		return Single.create(new RefreshTokenEmitter(refreshToken, access));
	}

	private Single<JSONObject> accessToken() {
		return accessTokenLazy.getValue();
	}

	private OkHttpClient getHttpClient() {
		return httpClientLazy.getValue();
	}

	private Single<AuthorizeInfo> userInfo(String accessToken, String openId, JSONObject json) {
		return Single.create(new UserInfoEmitter(accessToken, openId));
	}

	public IWXAPI getWxApi() {
		return wxApi;
	}

	public void init(Context context, String appId, String appSecret) {
		WeChatAuth.appId = appId;
		WeChatAuth.appSecret = appSecret;

		// Passing true enables the SDK's signature check; registerApp then registers appId with
		// the WeChat app.
		wxApi = WXAPIFactory.createWXAPI(context, appId, true);
		wxApi.registerApp(appId);
	}

	public void onCodeReceived(String code) {
		// The code is stored before the chain is subscribed, because AccessTokenEmitter reads it
		// at subscription time. subscribeOn(io) moves the blocking execute() calls off the
		// caller's thread, and observeOn(mainThread) delivers to SuccessConsumer or ErrorConsumer
		// on the UI thread.
		authCode = code;
		// code -> access token -> refreshed token -> user info
		disposable = accessToken()
				.flatMap(RefreshTokenMapper.instance)
				.flatMap(UserInfoMapper.instance)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(SuccessConsumer.instance, ErrorConsumer.instance);
	}

	/**
	 * 重置第三方登录
	 */
	public void reset() {
		// The chain is disposed first so that a late success or error cannot reach the listener;
		// onCancel then fires once before the state is cleared.
		if (disposable != null) {
			disposable.dispose();
		}
		disposable = null;
		if (listener != null) {
			listener.onCancel(this);
		}
		listener = null;
		session = null;
	}

	/**
	 * Performs the same teardown as reset, but reports the given text through onFailure instead of
	 * onCancel.
	 */
	public void fail(String error) {
		if (disposable != null) {
			disposable.dispose();
		}
		disposable = null;
		if (listener != null) {
			listener.onFailure(this, error);
		}
		listener = null;
		session = null;
	}

	@Override
	public boolean isInstalled() {
		return wxApi.isWXAppInstalled();
	}

	@Override
	public AuthorizeResult logout(AuthorizeAction action) {
		// Runs the given action against this authorizer; nothing is produced, so the method
		// returns null in every case.
		if (action != null) {
			action.perform(this);
		}
		return null;
	}

	@Override
	public AuthorizeSession login(Map<String, ?> options, AuthorizeListener listener) {
		// When WeChat is not installed, the listener, if set, gets onFailure immediately and null
		// is returned instead of a session.
		if (isInstalled()) {
			SendAuth.Req request = new SendAuth.Req();
			// The userinfo scope is requested because the chain ends with the userinfo call.
			request.scope = "snsapi_userinfo";
			request.state = "fenvifen_state";
			wxApi.sendReq(request);
			// The listener and session are stored after the request is sent; the code later
			// arrives through onCodeReceived, and the result is delivered to this listener.
			WeChatAuth.listener = listener;
			session = new CancelHandle();
			return session;
		} else {
			if (listener != null) {
				listener.onFailure(this, "Please install first.");
			}
		}
		return null;
	}
}
