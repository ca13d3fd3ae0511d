/*
 * Starts SDK_WebView from the launcher intent and, for three seconds, prints each newly loaded url
 * and each new RenviLioSDK log message. It checks nothing.
 */
package com.cyvivex.y1y;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The start command (README): launches the app as Android does, from its manifest's launcher
 * entry, with the stand-in servers running, and prints for a few seconds what the screen loads
 * and what the center answers. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		standin.StandInServers.start();
		Application app = RuntimeEnvironment.getApplication();
		SDK_WebView a = Robolectric.buildActivity(SDK_WebView.class,
			app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		// The same loaded-url list that AppJobsTest reads; RecordingWebView fills it.
		List<String> loads = ((RecordingWebView) Shadow.extract(a._wm.webview.obtainWebview())).loads;
		int shown = 0, answers = 0;
		// 3000000000 ns is three seconds. Each round idles the main looper, prints, then sleeps 10
		// ms.
		for (long end = System.nanoTime() + 3000000000L; System.nanoTime() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			// shown and answers count the entries already printed, so each url and each log line
			// is printed once.
			for (; shown < loads.size(); shown++)
				System.out.println("screen loads: " + loads.get(shown));
			List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("RenviLioSDK");
			for (; answers < events.size(); answers++)
				System.out.println("center answers: " + events.get(answers).msg);
		}
	}
}
