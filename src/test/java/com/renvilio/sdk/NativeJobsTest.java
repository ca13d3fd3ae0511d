/*
 * Connects RenviLioSDK and InterfaceForJava to the center at CENTER and checks registration,
 * password, token, archive and phone-code logins, along with payment, analytics, downloads and
 * device facts. Two Rec recorders form a chain: the library calls lib, lib records each call and
 * hands it to the SDK, and the SDK passes what it forwards on to game. Each case calls clear
 * before a step, so that await, which returns the first matching record, cannot find an older one.
 */
package com.renvilio.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.SelvaLix.Lib.ApiAndroid;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executors;

import standin.StandInServers;

/** The native library's background jobs, seen through RenviLioSDK against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class NativeJobsTest {
    /**
     * Host and port of the center that the library is told to use in setUp.
     */
    private static final String CENTER = "center.game.example:11000";

    private Activity activity;
    private RenviLioSDK sdk;
    /**
     * The end of the chain: it records what the SDK passes to the game and answers true.
     */
    private final Rec game = new Rec(null);
    /**
     * Built in setUp, since it needs the SDK as the next link.
     */
    private Rec lib;

    /** Records each callback (name, then arguments) and hands it on to next, if any. */
    private static final class Rec implements InvocationHandler {
        final List<Object[]> seen = new ArrayList<>();
        final InterfaceCallBack next;

        Rec(InterfaceCallBack next) {
            this.next = next;
        }

        InterfaceCallBack proxy() {
            return (InterfaceCallBack) Proxy.newProxyInstance(InterfaceCallBack.class.getClassLoader(),
                    new Class<?>[] {InterfaceCallBack.class}, this);
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            List<Object> e = new ArrayList<>();
            e.add(m.getName());
            if (args != null) {
                e.addAll(Arrays.asList(args));
            }
            // Each record is an array with the method name at index 0 followed by the arguments,
            // so await(...)[1] is the first argument.
            seen.add(e.toArray());
            // Forwarding goes through reflection, so an exception thrown by next arrives wrapped
            // in InvocationTargetException.
            return next == null ? Boolean.TRUE : m.invoke(next, args);
        }
    }

    @Before
    public void setUp() {
        StandInServers.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new RenviLioSDK();
        assertTrue(sdk.InitSDK(activity));
        sdk.SetCallBackInterface(game.proxy());
        // Sees every library event, and passes each on to the SDK as before.
        lib = new Rec(sdk);
        // The library is initialized with lib as its callback, so every event passes through lib
        // before the SDK sees it.
        assertTrue(InterfaceForJava.InitSdk(activity, lib.proxy()));
        InterfaceForJava.CenterSetServerAddress(CENTER);
        // Auto-register starts off in every case, so an unknown account gives CenterLoginNotExist
        // until a case turns it on.
        InterfaceForJava.CenterSetAutoRegiste(false);
    }

    private void clear() {
        game.seen.clear();
        lib.seen.clear();
    }

    /** Pumps the main looper until rec has seen the callback; returns its record. */
    private Object[] await(Rec rec, String name) throws InterruptedException {
        // A 10000 ms budget. Each round runs main-looper work and scans all records, oldest first,
        // then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] e : rec.seen) {
                if (e[0].equals(name)) {
                    return e;
                }
            }
            Thread.sleep(10);
        }
        List<Object> names = new ArrayList<>();
        for (Object[] e : rec.seen) {
            names.add(e[0]);
        }
        throw new AssertionError(name + " did not come; came: " + names);
    }

    @Test
    public void centerLoginAndToken() throws Exception {
        // nanoTime gives a new account name on each run, so registration never meets an existing
        // account.
        String account = "u" + System.nanoTime();
        InterfaceForJava.CenterSetAccount(account);
        InterfaceForJava.CenterSetPassword("pw1");
        InterfaceForJava.CenterRegist();
        await(lib, "CenterRegistSucceed");

        clear();
        RenviLioSDK.LoginAccount(account, "pw1", "ch");
        Object[] ok = await(game, "CenterLoginSucceed");
        // The login record holds the token, the user id and 1, as Longs at indexes 1 to 3.
        long token = (Long) ok[1];
        long userId = (Long) ok[2];
        // The center's user ids must be at least 10001.
        assertTrue(token > 0 && userId >= 10001);
        assertEquals(1L, ok[3]);
        assertTrue(InterfaceForJava.CenterIsHasArchive());
        // The center hears which app logs in, not the player's account.
        assertEquals(activity.getPackageName(), InterfaceForJava.ApiGetAppID());

        // The stand-in takes back only a token it issued to that user.
        clear();
        // CheckToken takes the token and the user id as strings and logs in again with them.
        sdk.CheckToken(String.valueOf(token), String.valueOf(userId));
        assertEquals(userId, await(game, "CenterLoginSucceed")[2]);

        clear();
        RenviLioSDK.LoginAccount(account, "wrong", "ch");
        await(lib, "CenterLoginPasswordWrong");

        clear();
        RenviLioSDK.LoginAccount("nobody" + System.nanoTime(), "pw", "ch");
        await(lib, "CenterLoginNotExist");
        // The SDK does not pass CenterLoginNotExist on, so game stays empty while lib sees it.
        assertTrue(game.seen.isEmpty());

        // With auto-register on, an unknown account is registered and logged in.
        clear();
        InterfaceForJava.CenterSetAutoRegiste(true);
        RenviLioSDK.LoginAccount("auto" + System.nanoTime(), "pw", "ch");
        // A newly made account gets a larger user id than the one registered above.
        assertTrue((Long) await(game, "CenterLoginSucceed")[2] > userId);

        // A made-up token ends the login activity with a failure.
        clear();
        sdk.CheckToken("123456789", String.valueOf(userId));
        await(lib, "CenterLoginErr");
        assertTrue(activity.isFinishing());
        // RESULT_FIRST_USER is 1, so the activity ends with result code 5 and LoginResult Fail.
        assertEquals(Activity.RESULT_FIRST_USER + 4, shadowOf(activity).getResultCode());
        assertEquals("Fail", shadowOf(activity).getResultIntent().getStringExtra("LoginResult"));
    }

    @Test
    public void archivePhoneCodeRegistrationAndStop() throws Exception {
        // 13000000000 plus nanoTime mod 10^9 gives an 11-digit number starting with 13; for
        // example, 13000000000 + 123456789 = 13123456789.
        String phone = String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
        InterfaceForJava.CenterSetAccount(phone);
        InterfaceForJava.CenterSetPassword("pw1");
        InterfaceForJava.CenterRegist();
        await(lib, "CenterRegistSucceed");
        clear();
        InterfaceForJava.CenterRegist();
        // Registering the same account a second time fails, with first argument 1.
        assertEquals(1L, await(lib, "CenterRegistErr")[1]);

        // A login leaves the archive; LoginToken then logs in from it through SDKMainActivity.
        clear();
        RenviLioSDK.LoginAccount(phone, "pw1", "ch");
        Object[] ok = await(game, "CenterLoginSucceed");
        clear();
        // With "0" for both values and true, LoginToken starts SDKMainActivity with LoginType
        // ByLocalToken. Building that activity replays a login whose record equals the earlier one
        // in every field.
        RenviLioSDK.LoginToken("0", "0", true);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("ByLocalToken", next.getStringExtra("LoginType"));
        Robolectric.buildActivity(SDKMainActivity.class, next).setup();
        assertArrayEquals(ok, await(game, "CenterLoginSucceed"));

        // Phone login with the code the stand-in sent, and with a wrong one.
        String code = new Scanner(new URL("http://center.example:11080/smscode?phone=" + phone).openStream()).next();
        InterfaceForJava.CenterSetPhone(phone);
        // The wrong code is picked to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        InterfaceForJava.CenterSetVertifyCode(code.equals("000000") ? "111111" : "000000");
        clear();
        InterfaceForJava.CenterLoginPhoneCode();
        await(lib, "CenterLoginPasswordWrong");
        InterfaceForJava.CenterSetVertifyCode(code);
        InterfaceForJava.CenterLoginPhoneCode();
        // The phone-code login lands on the same user id as the password login.
        assertEquals(ok[2], await(game, "CenterLoginSucceed")[2]);

        clear();
        InterfaceForJava.CenterStop();
        // Stopping the center link reports CenterDisconnect to the library.
        await(lib, "CenterDisconnect");
    }

    @Test
    public void payIsRefusedByTheStandIn() throws Exception {
        // Only CenterPayFail reaching the game is checked; the argument values are not compared.
        InterfaceForJava.ApiReqPay(1, "order1", "product1", 1, 600, 0, "data", "http://center.example/notify");
        await(game, "CenterPayFail");
    }

    @Test
    public void analyticsLoginSendsItsValues() throws Exception {
        // A nanoTime user id lets this run's Login line be told apart from earlier lines in
        // statLines.
        String userId = String.valueOf(System.nanoTime());
        RenviLioSDK.AnalyticsStartUp("game1");
        RenviLioSDK.AnalyticsLogin(userId, "acc1", "chan1");
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (String line : StandInServers.statLines()) {
                // Each stat line is tab-separated: EVENT, then the event name, then key=value
                // fields in any order, which is why contains is used.
                List<String> f = Arrays.asList(line.split("\t"));
                if (f.get(0).equals("EVENT") && f.get(1).equals("Login") && f.contains("userid=" + userId)) {
                    assertTrue(f.contains("account=acc1"));
                    assertTrue(f.contains("accountchannel=chan1"));
                    assertTrue(f.contains("appid=game1"));
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no Login event in " + StandInServers.statLines());
    }

    @Test
    public void downloadsLandAndStop() throws Exception {
        byte[] body = new byte[100000];
        for (int i = 0; i < body.length; i++) {
            // The byte pattern of i mod 256 makes a shifted, lost or repeated chunk show up in the
            // comparison.
            body[i] = (byte) i;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", x -> {
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.createContext("/slow", x -> {
            // Announces 1 MiB and sends 1024 chunks of 1 KB with 20 ms pauses, about 20 seconds in
            // all, so the download is still running when it is stopped.
            x.sendResponseHeaders(200, 1 << 20);
            try (OutputStream out = x.getResponseBody()) {
                for (int i = 0; i < 1024; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                // the client stopped
            }
        });
        // A cached thread pool lets the slow handler run without holding up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String file = base + "/file";
            assertTrue(InterfaceForJava.ApiDownload(file, "t/a.bin"));
            // This one ten-second deadline serves both waits below.
            long end = System.currentTimeMillis() + 10000;
            while (InterfaceForJava.ApiGetDownloadProcess(file) != 100 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(100, InterfaceForJava.ApiGetDownloadProcess(file));
            // Downloads land under apkdownload in the external storage dir, keeping the given
            // subpath.
            File got = new File(ApiAndroid.GetExtemalStorageDir(), "apkdownload/t/a.bin");
            assertArrayEquals(body, Files.readAllBytes(got.toPath()));

            String slow = base + "/slow";
            assertTrue(InterfaceForJava.ApiDownload(slow, "s.bin"));
            while (InterfaceForJava.ApiGetDownloadProcess(slow) < 1 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // Stopping a running download returns 1. After 1.5 s the progress must stay put for
            // another 0.5 s and sit strictly between 0 and 100.
            assertEquals(1, InterfaceForJava.ApiStopDownload(slow));
            Thread.sleep(1500);
            long stoppedAt = InterfaceForJava.ApiGetDownloadProcess(slow);
            Thread.sleep(500);
            assertEquals(stoppedAt, InterfaceForJava.ApiGetDownloadProcess(slow));
            assertTrue(stoppedAt > 0 && stoppedAt < 100);
            // Both the finished and the stopped download stay in the download list.
            assertTrue(Arrays.asList(InterfaceForJava.ApiGetDownloadList()).containsAll(Arrays.asList(file, slow)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void deviceFactsComeFromAndroid() {
        assertEquals(Build.MODEL, InterfaceForJava.ApiGetModel());
        // The width must match the default display's width in pixels, as the activity's window
        // manager reports it.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(),
                InterfaceForJava.ApiGetResolutionWidth());
    }
}
