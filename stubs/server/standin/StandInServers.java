/*
 * Stand-in for the SDK's center server (a game's sign-in and billing server: plain but honest;
 * billing always answers unpaid), its statistics server, the app's web login and WeChat's
 * sign-in API, all on 127.0.0.1, state in memory.
 * Center, TCP 11000, UTF-8 lines, fields split by one TAB, HELLO first:
 *   HELLO 1 appid channel gameid -> WELCOME | REFUSED (then closes)
 *   REGIST account password -> REGIST_OK | REGIST_ERR code (1 exists, 2 empty)
 *   LOGIN account password -> LOGIN_OK token userid level | LOGIN_NOTEXIST | LOGIN_WRONGPWD | LOGIN_ERR
 *   PHONE phone code -> as LOGIN; code = the last one /smscode gave for the phone
 *   TOKEN token userid -> LOGIN_OK ... | LOGIN_TIMEOUT (24 h after issue) | LOGIN_ERR
 *   PAY userid payType orderID productID amount price currency requestData notifyUrl -> PAY_FAIL
 * Statistics, TCP 10010 and 10011: "EVENT name key=value..." lines, kept and printed, no answer.
 * HTTP 11080, any origin: POST /login, GET /smscode?phone=, /sns/oauth2/access_token, /sns/userinfo.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public final class StandInServers {
    static final class Account {
        String password;
        long userId;
    }

    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    private static final Map<Long, long[]> tokens = new HashMap<Long, long[]>(); // token -> userid, expiry
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final Set<String> usedCodes = new HashSet<String>();
    private static final Map<String, String> wxTokens = new HashMap<String, String>(); // access_token -> openid
    private static final List<String> stat = new ArrayList<String>();
    private static final SecureRandom random = new SecureRandom();
    private static long nextUserId = 10001;
    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            listen(new ServerSocket(11000, 50, lo), true);
            listen(new ServerSocket(10010, 50, lo), false);
            listen(new ServerSocket(10011, 50, lo), false);
            HttpServer http = HttpServer.create(new InetSocketAddress(lo, 11080), 0);
            http.createContext("/", StandInServers::http);
            daemon(http::start); // the dispatcher thread inherits daemon status
            started = true;
        } catch (IOException e) {
            throw new RuntimeException("stand-in servers: " + e, e);
        }
    }

    public static List<String> statLines() {
        synchronized (stat) {
            return new ArrayList<String>(stat);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in servers on 127.0.0.1: center 11000, statistics 10010/10011, http 11080");
        Thread.currentThread().join();
    }

    private static void listen(ServerSocket server, boolean center) {
        daemon(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    daemon(() -> serve(s, center));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket socket, boolean center) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
            boolean hello = false;
            for (String line; (line = in.readLine()) != null; ) {
                if (!center) {
                    System.out.println("stat: " + line);
                    synchronized (stat) {
                        stat.add(line);
                    }
                    continue;
                }
                String[] f = line.split("\t", -1);
                String answer;
                if (!hello || f[0].equals("HELLO")) {
                    hello = f[0].equals("HELLO") && f.length > 1 && f[1].equals("1");
                    answer = hello ? "WELCOME" : "REFUSED";
                } else {
                    answer = center(f);
                }
                if (f.length > 2 && (f[0].equals("REGIST") || f[0].equals("LOGIN"))) {
                    line = f[0] + " " + f[1] + " ***";
                }
                System.out.println("center: " + (line + " -> " + answer).replace('\t', ' '));
                out.print(answer + "\n");
                out.flush();
                if (!hello) {
                    break;
                }
            }
        } catch (IOException e) {
            // client went away
        }
    }

    private static synchronized String center(String[] f) {
        String cmd = f[0];
        if (cmd.equals("PAY")) {
            return "PAY_FAIL";
        }
        if (f.length < 3) {
            return cmd.equals("REGIST") ? "REGIST_ERR\t2" : "LOGIN_ERR";
        }
        if (cmd.equals("REGIST")) {
            if (f[1].isEmpty() || f[2].isEmpty()) {
                return "REGIST_ERR\t2";
            }
            if (accounts.containsKey(f[1])) {
                return "REGIST_ERR\t1";
            }
            Account a = new Account();
            a.password = f[2];
            a.userId = nextUserId++;
            accounts.put(f[1], a);
            return "REGIST_OK";
        }
        if (cmd.equals("LOGIN") || cmd.equals("PHONE")) {
            Account a = accounts.get(f[1]);
            if (a == null) {
                return "LOGIN_NOTEXIST";
            }
            String secret = cmd.equals("LOGIN") ? a.password : smsCodes.get(f[1]);
            if (!f[2].equals(secret)) {
                return "LOGIN_WRONGPWD";
            }
            return loginOk(issue(a), a.userId);
        }
        if (cmd.equals("TOKEN")) {
            try {
                long[] t = tokens.get(Long.parseLong(f[1]));
                long userId = Long.parseLong(f[2]);
                if (t == null || t[0] != userId) {
                    return "LOGIN_ERR";
                }
                if (System.currentTimeMillis() > t[1]) {
                    return "LOGIN_TIMEOUT";
                }
                return loginOk(Long.parseLong(f[1]), userId);
            } catch (NumberFormatException e) {
                // not a token: LOGIN_ERR
            }
        }
        return "LOGIN_ERR";
    }

    private static long issue(Account a) {
        long token = Math.max(1, random.nextLong() >>> 1);
        tokens.put(token, new long[] {a.userId, System.currentTimeMillis() + 24L * 3600 * 1000});
        return token;
    }

    /** Level is 1 for every account: nothing here raises it. */
    private static String loginOk(long token, long userId) {
        return "LOGIN_OK\t" + token + "\t" + userId + "\t1";
    }

    private static void http(HttpExchange x) throws IOException {
        x.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
        if (x.getRequestMethod().equals("OPTIONS")) {
            x.getResponseHeaders().add("Access-Control-Allow-Methods", "GET, POST");
            x.getResponseHeaders().add("Access-Control-Allow-Headers", "Content-Type");
            x.sendResponseHeaders(204, -1);
            x.close();
            return;
        }
        Map<String, String> p = form(x.getRequestURI().getRawQuery());
        Scanner in = new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A");
        p.putAll(form(in.hasNext() ? in.next() : ""));
        String path = x.getRequestURI().getPath();
        String body;
        int status = 200;
        synchronized (StandInServers.class) {
            if (path.equals("/login")) {
                body = webLogin(p.get("account"), p.get("password"));
            } else if (path.equals("/smscode")) {
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(p.get("phone"), code);
                System.out.println("sms code for " + p.get("phone") + ": " + code);
                body = code;
            } else if (path.equals("/sns/oauth2/access_token")) {
                String code = p.get("code");
                if (code == null || code.isEmpty() || !usedCodes.add(code)) {
                    body = "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
                } else {
                    String openId = openId(p.get("appid"));
                    String token = hex();
                    wxTokens.put(token, openId);
                    // The reply says expires_in 7200, but entries in wxTokens never expire here. A
                    // refresh request gets 404, whereas WeChat stops taking an access token after
                    // that time and lets the refresh_token renew it.
                    body = "{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"refresh_token\":\"" + hex()
                            + "\",\"openid\":\"" + openId + "\",\"scope\":\"snsapi_userinfo\",\"unionid\":\"u"
                            + openId + "\"}";
                }
            } else if (path.equals("/sns/userinfo")) {
                String openId = p.get("openid");
                if (openId == null || !openId.equals(wxTokens.get(p.get("access_token")))) {
                    body = "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}";
                } else {
                    // WeChat answers with the user's own profile, but here every matching openid
                    // and access_token pair gets the same fixed nickname, sex 0 and empty place
                    // and avatar fields.
                    body = "{\"openid\":\"" + openId + "\",\"nickname\":\"WeChat user\",\"sex\":0,\"province\":\"\","
                            + "\"city\":\"\",\"country\":\"\",\"headimgurl\":\"\",\"privilege\":[],\"unionid\":\"u"
                            + openId + "\"}";
                }
            } else {
                status = 404;
                body = "not found";
            }
        }
        System.out.println("http: " + x.getRequestMethod() + " " + path + " -> " + status);
        byte[] bytes = body.getBytes("UTF-8");
        x.getResponseHeaders().add("Content-Type", (body.startsWith("{") ? "application/json" : "text/plain")
                + "; charset=utf-8");
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String webLogin(String account, String password) {
        if (account == null || password == null || account.isEmpty() || password.isEmpty()) {
            return "{\"error\":\"EMPTY\"}";
        }
        Account a = accounts.get(account);
        if (a == null) {
            return "{\"error\":\"NOTEXIST\"}";
        }
        if (!a.password.equals(password)) {
            return "{\"error\":\"WRONGPWD\"}";
        }
        return "{\"UserID\":\"" + a.userId + "\",\"Token\":\"" + issue(a) + "\"}";
    }

    /** The stand-in has one WeChat user per app id. */
    private static String openId(String appId) {
        return "o" + Integer.toHexString(String.valueOf(appId).hashCode());
    }

    private static String hex() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }
}
