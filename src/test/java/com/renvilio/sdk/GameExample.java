/*
 * Initializes RenviLioSDK on a plain activity and installs a proxy callback that prints every call
 * it receives. It then logs a player in with auto-register on and starts analytics, and idles the
 * main looper until the login succeeds or ten seconds pass.
 */
package com.renvilio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The README's example: the SDK as a game uses it, printing the callbacks it gets.
 * Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void run() throws Exception {
		standin.StandInServers.start();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		RenviLioSDK sdk = new RenviLioSDK();
		sdk.InitSDK(game);
		final boolean[] loggedIn = { false };
		sdk.SetCallBackInterface((InterfaceCallBack) Proxy.newProxyInstance(InterfaceCallBack.class.getClassLoader(),
			new Class<?>[] { InterfaceCallBack.class }, (p, m, args) -> {
				System.out.println("callback: " + m.getName() + (args == null ? "" : Arrays.toString(args)));
				// The or-assignment keeps the flag true once it is set, and the loop below stops
				// on it.
				loggedIn[0] |= m.getName().equals("CenterLoginSucceed");
				return true;
			}));
		// A new player: the center makes the account at the first login.
		sdk.CenterSetAutoRegiste(true);
		RenviLioSDK.LoginAccount("player1", "secret1", "ANDROID");
		RenviLioSDK.AnalyticsStartUp("demo-game");
		// The loop ends without asserting anything, so a failed login simply ends the run after
		// ten seconds.
		for (long end = System.nanoTime() + 10000000000L; !loggedIn[0] && System.nanoTime() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
	}
}
