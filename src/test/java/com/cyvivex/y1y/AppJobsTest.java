/*
 * Launches SDK_WebView and CToolFrameActivity under Robolectric and drives them through
 * InterfaceOfJs, ApiAndroid and RenviLioSDK, checking which urls the page loads, which intents
 * start and which callbacks arrive. Before every case, setUp starts StandInServers, loads the
 * native library, points Config's WeChat host at a local port, clears cookies and grants the
 * permissions. RecordingWebView supplies the list of loaded urls, and pump turns asynchronous work
 * into waits by running the main looper until a condition holds.
 */
package com.cyvivex.y1y;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.SelvaLix.Lib.ApiAndroid;
import com.SelvaLix.Lib.CToolFrameActivity;
import com.SelvaLix.Lib.CToolFrameApplication;
import com.SelvaLix.Lib.IActivityListener;
import com.amap.api.location.AMapLocation;
import com.cyvivex.y1y.wxapi.WXEntryActivity;
import com.renvilio.sdk.InterfaceCallBack;
import com.renvilio.sdk.InterfaceForJava;
import com.renvilio.sdk.RenviLioSDK;
import com.renvilio.sdk.SDKMainActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** The app's jobs, from its start, with the stand-in servers running. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	static final String PKG = "com.cyvivex.y1y";
	/**
	 * The three permissions that a launcher start asks for, in this order. setUp grants them all,
	 * so the other cases never stop at a permission request.
	 */
	static final String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.ACCESS_FINE_LOCATION };
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		standin.StandInServers.start();
		// Loads the RenviLioSDK native library before each case; loading it again in a later case
		// in the same class loader does nothing.
		System.loadLibrary("RenviLioSDK");
		// Config reads this property on each call, so the WeChat token and user-info requests go
		// to local port 11080.
		System.setProperty("wx.api.base", "http://127.0.0.1:11080");
		// Cookies hold the logged-in "UserID?Token" pair, so clearing them starts each case logged
		// out.
		CookieManager.getInstance().removeAllCookie();
		shadowOf(app).grantPermissions(PERMISSIONS);
	}

	static void pump(BooleanSupplier done) throws InterruptedException {
		// 10000000000 ns is a ten-second budget. Each round runs due main-looper work and sleeps
		// 10 ms, and once the budget is spent the assertion fails with "timed out".
		long end = System.nanoTime() + 10000000000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			// Idling runs what was posted to the main thread; without it, that work would never
			// run while the test thread waits.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Every url the app's web view was told to load. */
	static List<String> loads(SDK_WebView a) {
		// The cast works because robolectric.properties installs RecordingWebView as the WebView
		// shadow; obtainWebview gives the page's WebView.
		return ((RecordingWebView) Shadow.extract(a._wm.webview.obtainWebview())).loads;
	}

	static String last(SDK_WebView a) {
		List<String> l = loads(a);
		// Throws IndexOutOfBoundsException if nothing has loaded yet, since size() - 1 is then -1.
		return l.get(l.size() - 1);
	}

	static ActivityController<SDK_WebView> launch(Intent intent) {
		// setup drives the activity through create, start and resume, so its first page is already
		// loaded when this returns.
		return Robolectric.buildActivity(SDK_WebView.class, intent).setup();
	}

	static Intent loginRequest() {
		// The same intent that RenviLioSDK.RequestAccredit sends, as
		// gameRequestOpensLoginOrAuthorizePage checks: an SDK_WebView request of type Login naming
		// this package.
		return new Intent().setClassName(PKG, PKG + ".SDK_WebView").putExtra("RequestType", "Login").putExtra("PackageName", PKG);
	}

	/** Records the callbacks by name and arguments. */
	static <T> T recorder(Class<T> type, final List<String> events) {
		// Stores each call as its method name plus Arrays.toString of its arguments, for example
		// OnActivityCreate[null], or as the bare name when there are no arguments. The handler
		// answers true to every method, so it only fits interfaces whose methods return boolean or
		// nothing.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			events.add(m.getName() + (args == null || args.length == 0 ? "" : Arrays.toString(args)));
			return true;
		}));
	}

	static boolean has(List<String> events, String prefix) {
		// Scans a copy, so an event appended while the scan runs cannot disturb the loop.
		for (String e : new ArrayList<String>(events))
			if (e.startsWith(prefix))
				return true;
		return false;
	}

	/** An account made at the center, as a sign-up would. */
	static void register(String account, String password) throws Exception {
		// Speaks the center's line protocol on port 11000: a tab-separated HELLO line, then a
		// REGIST line with the account and password. Reading two reply lines makes the call wait
		// for the center's answers before the socket closes.
		try (Socket s = new Socket("center.example", 11000)) {
			s.getOutputStream().write(("HELLO\t1\tapp\tANDROID\t0\nREGIST\t" + account + "\t" + password + "\n").getBytes("UTF-8"));
			Scanner in = new Scanner(s.getInputStream(), "UTF-8");
			in.nextLine();
			in.nextLine();
		}
	}

	/** The login page's request: {UserID, Token}. */
	static String[] pageLogin(String account, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://center.example:11080/login").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("account=" + account + "&password=" + password).getBytes("UTF-8"));
		// The \A delimiter matches only at the start of the input, so next() returns the whole
		// response body, which is then parsed as JSON.
		JSONObject o = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		return new String[] { o.getString("UserID"), o.getString("Token") };
	}

	@Test
	public void startOpensStartPageAndConnectsCenter() throws Exception {
		// Stopping the center link first makes the launch open a new connection, and its
		// CenterConnected log line is awaited below.
		InterfaceForJava.CenterStop();
		// With the permissions denied, the launch has to ask for them, so the request it makes can
		// be checked.
		shadowOf(app).denyPermissions(PERMISSIONS);
		SDK_WebView a = launch(app.getPackageManager().getLaunchIntentForPackage(PKG)).get();
		// The start page loads first, then a script call telling the page it runs on Android.
		assertEquals(Arrays.asList("file:///android_asset/startUp.html", "javascript:GetIsAndroid('ANDROID')"), loads(a));
		assertFalse(JPushInterface.getRegistrationID(a).isEmpty());
		assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
		pump(() -> ShadowLog.getLogsForTag("RenviLioSDK").stream().anyMatch(l -> l.msg.equals("CenterConnected")));
		// Advancing the main looper clock by one second runs the delayed tasks; after that the web
		// view must be showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(a._wm.webview.obtainWebview().isShown());
		// AssetManager.open throws if a page is missing, so opening and closing each one checks
		// that all four pages ship in the assets.
		for (String page : new String[] { "startUp.html", "login.html", "authorize.html", "index.html" })
			app.getAssets().open(page).close();
	}

	@Test
	public void gameRequestOpensLoginOrAuthorizePage() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// RequestAccredit starts its activity from the activity handed to InitToolFrame, which is
		// why the started intent is read from the game activity.
		ApiAndroid.InitToolFrame(game);
		RenviLioSDK.RequestAccredit();
		Intent request = shadowOf(game).getNextStartedActivity();
		assertEquals(PKG + ".SDK_WebView", request.getComponent().getClassName());
		assertEquals("Login", request.getStringExtra("RequestType"));
		assertEquals(PKG, request.getStringExtra("PackageName"));

		ActivityController<SDK_WebView> c = launch(request);
		assertEquals("file:///android_asset/login.html", loads(c.get()).get(0));
		// Allowing before a login sends the game nothing and keeps the login page.
		c.get()._jsInterface.ApiNotifyAccreditResult(true);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		assertEquals("file:///android_asset/login.html", last(c.get()));
		// A stored "UserID?Token" cookie, here 10001 and 555, counts as logged in. Delivering the
		// same request again then moves to the authorize page, and a fresh launch opens it as
		// well.
		CookieManager.getInstance().setCookie("cookies", "10001?555");
		c.newIntent(request);
		assertEquals("file:///android_asset/authorize.html", last(c.get()));
		assertTrue(loads(launch(request).get()).contains("file:///android_asset/authorize.html"));
	}

	@Test
	public void pageLoginAndAuthorizationLogTheGameIn() throws Exception {
		register("alice", "pw1");
		String[] user = pageLogin("alice", "pw1");
		SDK_WebView a = launch(loginRequest()).get();
		// Stores the pair as the page would, joined by "?", before ApiLoginSuccess reports the
		// login.
		a._jsInterface.ApiGetLocalStorage(user[0] + "?" + user[1]);
		a._jsInterface.ApiLoginSuccess(user[0], user[1]);
		assertEquals("file:///android_asset/authorize.html", last(a));
		a._jsInterface.ApiNotifyAccreditResult(true);
		Intent allow = shadowOf(a).getNextStartedActivity();
		// The answer goes out on the action that SDKMainActivity is built from below, carrying
		// LoginResult Allow and the token from the login.
		assertEquals("com.cyvivex.y1ysdk.Launcher", allow.getAction());
		assertEquals("Allow", allow.getStringExtra("LoginResult"));
		assertEquals(user[1], allow.getStringExtra("Token"));
		// After a login, the page is also handed the JPush registration id through a script call.
		assertTrue(loads(a).contains("javascript:GetJPushRegistrationID('" + JPushInterface.getRegistrationID(a) + "')"));

		// The game's side: its SDK takes the answer in SDKMainActivity and logs in with the token.
		List<String> events = new ArrayList<String>();
		RenviLioSDK sdk = new RenviLioSDK();
		sdk.InitSDK(Robolectric.buildActivity(Activity.class).setup().get());
		sdk.SetCallBackInterface(recorder(InterfaceCallBack.class, events));
		ActivityController<SDKMainActivity> m = Robolectric.buildActivity(SDKMainActivity.class, allow).setup();
		pump(() -> has(events, "CenterLoginSucceed"));
		// Building SDKMainActivity from the Allow intent makes the SDK log in with the token. The
		// first recorded event must be that login, with the arguments token, user id and 1, in
		// that order.
		assertEquals("CenterLoginSucceed[" + user[1] + ", " + user[0] + ", 1]", events.get(0));

		// Refusing sends a second answer; delivered to the running SDKMainActivity, it ends that
		// activity with LoginResult UnAllow.
		a._jsInterface.ApiNotifyAccreditResult(false);
		m.newIntent(shadowOf(a).getNextStartedActivity());
		assertTrue(m.get().isFinishing());
		assertEquals("UnAllow", shadowOf(m.get()).getResultIntent().getStringExtra("LoginResult"));
		// Deleting the local storage clears every cookie, which is the logged-out state.
		a._jsInterface.ApiDelLocalStorage();
		assertFalse(CookieManager.getInstance().hasCookies());
	}

	@Test
	public void backKeyCancelsRequestOrNavigates() {
		SDK_WebView a = launch(loginRequest()).get();
		// On a login request, the back key answers the game with a cancel intent aimed at its
		// package. SDKMainActivity turns that into a Cancel result and finishes.
		a.onBackPressed();
		Intent cancel = shadowOf(a).getNextStartedActivity();
		assertEquals(PKG, cancel.getPackage());
		ActivityController<SDKMainActivity> m = Robolectric.buildActivity(SDKMainActivity.class).setup();
		m.newIntent(cancel);
		assertTrue(m.get().isFinishing());
		assertEquals("Cancel", shadowOf(m.get()).getResultIntent().getStringExtra("LoginResult"));
		// A plain relaunch, with no answer in it, just closes it.
		SDKMainActivity plain = Robolectric.buildActivity(SDKMainActivity.class).setup().newIntent(new Intent()).get();
		assertTrue(plain.isFinishing());

		// When the intent carries no request, back goes to the web view's previous page if there
		// is one, and no activity starts.
		SDK_WebView b = launch(new Intent()).get();
		WebView web = b._wm.webview.obtainWebview();
		shadowOf(web).setCanGoBack(true);
		b.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void pageDownloadsAndInstallsApk() throws Exception {
		final byte[] apk = new byte[200000];
		// Port 0 lets the system choose a free port. Every path answers with the same 200000-byte
		// body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			x.sendResponseHeaders(200, apk.length);
			x.getResponseBody().write(apk);
			x.close();
		});
		server.start();
		try {
			SDK_WebView a = launch(new Intent()).get();
			final InterfaceOfJs js = a._jsInterface;
			// The nanoTime part makes the file name new on each run, so an apk left by an earlier
			// run cannot make ApiApkIsExists true at the start.
			final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/g" + System.nanoTime() + ".apk";
			assertFalse(js.ApiApkIsExists(url));
			js.ApiStartDownload(url, "");
			// Progress is polled until it reaches 100; after that, the file must exist.
			pump(() -> js.ApiGetDownloadProcess(url, "") == 100);
			assertTrue(js.ApiApkIsExists(url));
			assertTrue(js.ApiStartInstall(url));
			Intent install = shadowOf(a).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent uses the apk MIME type and a content uri from the app's file
			// provider.
			assertTrue(install.getData().toString().startsWith("content://com.cyvivex.y1y.fileprovider/"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void startsThirdPartyAppOnlyWhenLoggedIn() {
		SDK_WebView a = launch(new Intent()).get();
		InterfaceOfJs js = a._jsInterface;
		// ApiAppExist is true for an installed package, here the app itself.
		assertTrue(js.ApiAppExist(PKG));
		assertFalse(js.ApiAppExist("com.example.none"));
		// Without a stored login, the page only gets a toast and no activity starts.
		js.ApiStartAPP(PKG);
		assertEquals("爻乂爻未登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// With "10001?555" stored, starting an app passes UserID 10001 and Token 555 in the intent
		// and hands the page the JPush id again.
		js.ApiGetLocalStorage("10001?555");
		js.ApiStartAPP(PKG);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("555", open.getStringExtra("Token"));
		assertEquals("10001", open.getStringExtra("UserID"));
		assertEquals("javascript:GetJPushRegistrationID('" + JPushInterface.getRegistrationID(a) + "')", last(a));

		// An app without the SDK's launcher action is started through its own launcher entry.
		ComponentName plain = new ComponentName("com.example.plain", "com.example.plain.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(plain);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(plain, launcherFilter());
		// ApiStartAPP returns true after starting that launcher component. For a package that is
		// not installed it returns false and starts nothing.
		assertTrue(js.ApiStartAPP(plain.getPackageName()));
		assertEquals(plain, shadowOf(a).getNextStartedActivity().getComponent());
		assertFalse(js.ApiStartAPP("com.example.none"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** The files this process holds open. */
	static List<String> openFiles() {
		List<String> open = new ArrayList<String>();
		// Each entry in /proc/self/fd is a symbolic link to what that descriptor holds, so this
		// list exists only on Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				open.add(Files.readSymbolicLink(fd.toPath()).toString());
			} catch (IOException e) {
				// closed meanwhile
			}
		}
		return open;
	}

	static IntentFilter launcherFilter() {
		// A MAIN action with the LAUNCHER category, the filter that an app's home-screen entry
		// carries.
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		return f;
	}

	@Test
	public void pageGetsDeviceAndAppFacts() {
		InterfaceOfJs js = launch(new Intent()).get()._jsInterface;
		assertEquals("Android", js.ApiGetOperatingSystem());
		assertFalse(js.ApiGetDeviceID().isEmpty());
		// Two calls must return the same value, so the device id stays the same across calls
		// instead of changing each time.
		assertEquals(js.ApiGetDeviceID(), js.ApiGetDeviceID());
		assertEquals(1, js.ApiGetVersionCode());
		assertEquals("1.0", js.ApiGetVersionName());
		assertEquals("1", js.ApiGetAgentLabel());
		assertTrue(js.ApiConnectedNetwork());
		// A null active network makes ApiConnectedNetwork report no connection.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(js.ApiConnectedNetwork());
	}

	@Test
	public void locationReachesPageAsPrize() throws Exception {
		final SDK_WebView a = launch(new Intent()).get();
		InterfaceOfJs js = a._jsInterface;
		// With the permission denied, the location request asks for it with code 301. Granting it
		// and passing 301 back to onRequestPermissionsResult lets the request go on.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		js.ApiGetLocationUseAMap();
		assertEquals(301, shadowOf(a).getLastRequestedPermission().requestCode);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		a.onRequestPermissionsResult(301, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { 0 });
		AMapLocation amap = new AMapLocation("lbs");
		amap.setProvince("北京市");
		amap.setCity("北京市");
		// An AMap result reaches the page as GetPrize, with the province and then the city joined
		// by a comma.
		js._LocationListener.onLocationChanged(amap);
		assertEquals("javascript:GetPrize('北京市,北京市')", last(a));

		LocationManager lm = app.getSystemService(LocationManager.class);
		// With GPS enabled, the reading comes from a LocationManager update, longitude first:
		// 116.4 and 39.9 become GetPrize('116.4,39.9').
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		js.ApiGetLocationUseAMap();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.4);
		fix.setLatitude(39.9);
		shadowOf(lm).simulateLocation(fix);
		pump(() -> last(a).equals("javascript:GetPrize('116.4,39.9')"));

		// With both providers off, the network provider's last known location is used at once,
		// with no waiting.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Location old = new Location(LocationManager.NETWORK_PROVIDER);
		old.setLongitude(121.5);
		old.setLatitude(31.2);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, old);
		js.ApiGetLocationUseAMap();
		assertEquals("javascript:GetPrize('121.5,31.2')", last(a));
	}

	@Test
	public void wechatLoginReachesPageWithUserInfo() throws Exception {
		SDK_WebView a = launch(new Intent()).get();
		// Without a package named com.tencent.mm installed, the WeChat login cannot start and
		// returns false.
		assertFalse(a._jsInterface.ApiStartWxLoginNew());
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wx);
		assertTrue(a._jsInterface.ApiStartWxLoginNew());
		Intent auth = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", auth.getComponent().getPackageName());
		assertEquals(ConstantsAPI.COMMAND_SENDAUTH, auth.getIntExtra("_wxapi_command_type", 0));
		Intent share = null;
		for (String kind : new String[] { "网页", "文本,hello, friend" }) {
			// Each share must leave as a send-message command for WeChat. The loop keeps the last
			// intent, the text share, for the check below.
			a._jsInterface.ApiWxShare(2, kind);
			share = shadowOf(app).getNextStartedActivity();
			assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, share.getIntExtra("_wxapi_command_type", 0));
		}
		// A text share carries the page's message, commas and all.
		assertEquals("hello, friend", share.getStringExtra("_wxtextobject_text"));

		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp ok = new SendAuth.Resp();
		ok.code = "c" + System.nanoTime();
		entry.onResp(ok);
		Intent back = shadowOf(entry).getNextStartedActivity();
		SDK_WebView w = launch(back).get();
		// The page receives the auth code with ",3" appended, both through GetWxResult and from
		// ApiGetCodeAndAppID.
		assertEquals("javascript:GetWxResult('OK','" + ok.code + ",3')", last(w));
		assertEquals(ok.code + ",3", w._jsInterface.ApiGetCodeAndAppID());
		JSONObject info = new JSONObject(w._jsInterface.ApiGetWxUserInfo(back.getStringExtra("Arg")));
		assertFalse(info.getString("openid").isEmpty());
		assertTrue(entry.isFinishing());

		WXEntryActivity denied = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp no = new SendAuth.Resp();
		no.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
		denied.onResp(no);
		assertTrue(denied.isFinishing());
		assertEquals("DENIED", shadowOf(denied).getNextStartedActivity().getStringExtra("WXLoginResult"));
	}

	@Test
	public void deepLinkScanAndMenuReachPage() {
		// A VIEW uri loads only the part before '=': "index.html=from" loads index.html.
		ActivityController<SDK_WebView> c = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///android_asset/index.html=from")));
		SDK_WebView a = c.get();
		assertTrue(loads(a).contains("file:///android_asset/index.html"));
		int n = loads(a).size();
		// A uri that climbs out of the assets folder with ".." loads nothing, so the number of
		// loads stays the same.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///android_asset/../../data/x=1")));
		assertEquals(n, loads(a).size());
		// A result for request code 20000 passes its "result" extra to GetScanResult with quotes
		// escaped. it's becomes it\'s, so the script's string literal stays closed.
		a.onActivityResult(20000, Activity.RESULT_OK, new Intent().putExtra("result", "it's"));
		assertEquals("javascript:GetScanResult('it\\'s')", last(a));
		// Returning false keeps the options menu from showing.
		assertFalse(a.onCreateOptionsMenu(null));
	}

	@Test
	public void toolFrameForwardsLifecycleOverlayAndPicks() throws Exception {
		List<String> calls = new ArrayList<String>();
		// The listener is added before the activity is built, so it records the create, start and
		// resume calls.
		ApiAndroid.AddActivityListener(recorder(IActivityListener.class, calls));
		ActivityController<CToolFrameActivity> c = Robolectric.buildActivity(CToolFrameActivity.class).setup();
		CToolFrameActivity act = c.get();
		assertEquals(Arrays.asList("OnActivityCreate[null]", "OnStart", "OnActivityResume"), calls);

		// Init succeeds only once; a second call while the view exists returns false. Remove
		// behaves the same way below.
		assertTrue(ApiAndroid.WebView_Init());
		assertFalse(ApiAndroid.WebView_Init());
		ApiAndroid.WebView_Display(0, 0, 200, 100);
		ApiAndroid.WebView_UpdateURL("file:///android_asset/index.html");
		ViewGroup content = act.findViewById(android.R.id.content);
		// The overlay layout is appended as the last child of the content view, with the WebView
		// as its first child.
		ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		WebView web = (WebView) layout.getChildAt(0);
		assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
		// Hiding uses INVISIBLE, so the view keeps its place in the layout.
		ApiAndroid.WebView_SetVisible(false);
		assertEquals(View.INVISIBLE, web.getVisibility());
		File shot = new File(act.getCacheDir(), "shot.png");
		assertTrue(ApiAndroid.WebView_ScreenShot(shot.getPath()));
		assertTrue(shot.length() > 0);
		// A file read leaves no descriptor open; the source dir is the folder that holds the APK.
		File data = new File(act.getCacheDir(), "data.bin");
		Files.write(data.toPath(), new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, ApiAndroid.GetFileBuffer(data.getPath()));
		assertFalse(openFiles().contains(data.getCanonicalPath()));
		String apk = act.getApplicationInfo().sourceDir;
		// GetSourceDir returns the folder with a trailing separator, since appending the apk's
		// file name must rebuild sourceDir exactly.
		assertEquals(apk, ApiAndroid.GetSourceDir() + new File(apk).getName());
		assertTrue(ApiAndroid.WebView_Remove());
		assertFalse(ApiAndroid.WebView_Remove());
		// Removing takes the WebView out of the overlay layout, which is left empty.
		assertEquals(0, layout.getChildCount());

		ApiAndroid.PickImage();
		assertEquals(Intent.ACTION_PICK, shadowOf(act).getNextStartedActivity().getAction());
		act.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		// The pick result reaches registered listeners as OnActivityResult with request code 0 and
		// RESULT_OK, which is -1.
		assertTrue(calls.contains("OnActivityResult[0, -1, Intent { dat=content://media/... }]"));
		ApiAndroid.OpenUrl("http://center.example/");
		assertEquals(Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());
	}

	@Test
	public void networkChangeRestoresCenterConnection() throws Exception {
		CToolFrameActivity act = Robolectric.buildActivity(CToolFrameActivity.class).setup().get();
		new RenviLioSDK().InitSDK(act);
		final List<String> events = new ArrayList<String>();
		// The recorder gets the library's callbacks. The center is stopped, set to reconnect and
		// started again at center.example:11000, so a known connection exists before the network
		// changes.
		InterfaceForJava.InitSdk(act, recorder(InterfaceCallBack.class, events));
		InterfaceForJava.CenterStop();
		InterfaceForJava.CenterSetReconnect(true);
		InterfaceForJava.CenterSetServerAddress("center.example:11000");
		InterfaceForJava.CenterInit();
		pump(() -> has(events, "CenterConnected"));
		events.clear();

		// Uses an anonymous subclass because attachBaseContext is protected; the initializer gives
		// it the Robolectric application as its context before onCreate runs.
		CToolFrameApplication frame = new CToolFrameApplication() {
			{
				attachBaseContext(app);
			}
		};
		frame.onCreate();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
			NetworkInfo.State.CONNECTED);
		// Sets the private type name by reflection, since ShadowNetworkInfo.newInstance takes no
		// name.
		ReflectionHelpers.setField(net, "mTypeName", "WIFI");
		// The network goes connected, then absent, then connected again, and idling after each
		// broadcast delivers it.
		for (NetworkInfo state : new NetworkInfo[] { net, null, net }) {
			shadowOf(cm).setActiveNetworkInfo(state);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The center must drop after the loss and connect again afterwards, which the order of the
		// event indexes shows.
		pump(() -> events.indexOf("CenterDisconnect") >= 0 && events.lastIndexOf("CenterConnected") > events.indexOf("CenterDisconnect"));
		// Switching reconnect back off keeps the setting from carrying into later cases.
		InterfaceForJava.CenterSetReconnect(false);
	}
}
