/*
 * libRenviLioSDK: the native side of InterfaceForJava, ApiAndroid and CToolFrameActivity.
 * Network work and downloads run in background threads; Java is called back only from the
 * thread that runs CLibRunOnce/CLibRun, through a queue of events.
 */
#include <jni.h>
#include <curl/curl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <poll.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/stat.h>

#define STR 256
#define JNIF(type, name) JNIEXPORT type JNICALL Java_com_renvilio_sdk_InterfaceForJava_##name

/* events, in the order of EV_NAME */
enum { E_CONNECTED, E_CONNECT_FAILED, E_DISCONNECT, E_REFUSED, E_LOGIN_INITED, E_PAY_OK, E_PAY_FAIL,
	E_PAY_CANCEL, E_LOGIN_OK, E_LOGIN_ERR, E_LOGIN_TIMEOUT, E_LOGIN_NOTEXIST, E_LOGIN_WRONGPWD,
	E_REGIST_INITED, E_REGIST_OK, E_REGIST_ERR };
static const char *const EV_NAME[] = { "FnCenterConnected", "FnCenterConnectFailed", "FnCenterDisconnect",
	"FnCenterRefused", "FnCenterLoginInited", "FnCenterPaySuccess", "FnCenterPayFail", "FnCenterPayCancel",
	"FnCenterLoginSucceed", "FnCenterLoginErr", "FnCenterLoginTokenTimeOut", "FnCenterLoginNotExist",
	"FnCenterLoginPasswordWrong", "FnCenterRegistInited", "FnCenterRegistSucceed", "FnCenterRegistErr" };

typedef struct Ev { int id; jlong a, b, c; struct Ev *next; } Ev;

/* center requests for the worker thread; lines are made when asked, ready to send */
enum { C_INIT, C_LOGIN, C_REGIST, C_PAY, C_STOP, C_DROP };
typedef struct Cmd { int kind; char *addr, *hello, *line, *reg; struct Cmd *next; } Cmd;

typedef struct Dl { char *url, *path; int pct, stop, running; struct Dl *next; } Dl;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;	/* everything below but the events */
static pthread_mutex_t g_evlock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;
static Ev *g_evh, *g_evt;
static Cmd *g_cmdh, *g_cmdt;
static Dl *g_dls;
static jclass g_ifj, g_api;
static pthread_t g_worker;
static int g_worker_on, g_stop, g_looping, g_fd = -1;

/* center settings and results */
static char c_addr[STR], c_appid[STR], c_channel[STR], c_account[STR], c_password[STR], c_phone[STR],
	c_code[STR], c_release[STR], c_property[STR];
static int c_gameid, c_zoneid, c_serverid, c_autoreg, c_reconnect, c_netdown, c_has_token, c_has_uid;
static long long c_set_token, c_set_uid, c_token, c_uid;
static time_t c_retry;
static char g_appid[STR], g_promo[STR], g_files[STR], g_devid[40], g_pick[1024];

/* analytics values, sent as key=value when not empty */
enum { A_APPID, A_RELEASE, A_PROMO, A_APPVER, A_APPVERSTR, A_SOURCE, A_USERID, A_ACCOUNT, A_ACCCHAN,
	A_LEVEL, A_GENDER, A_AGE, A_SERVER, A_N };
static const char *const A_KEY[] = { "appid", "releasechannel", "promotionchannel", "appver", "appverstring",
	"source", "userid", "account", "accountchannel", "level", "gender", "age", "gameserver" };
static char a_val[A_N][STR], a_addr[STR];

/* the worker's own: the connection's address and hello, the read buffer, a lost connection */
static char w_addr[STR], w_hello[4 * STR], w_buf[4096];
static int w_len, w_lost;

static void post(int id, jlong a, jlong b, jlong c)
{
	Ev *e = calloc(1, sizeof *e);
	e->id = id;
	e->a = a;
	e->b = b;
	e->c = c;
	pthread_mutex_lock(&g_evlock);
	if (g_evt)
		g_evt->next = e;
	else
		g_evh = e;
	g_evt = e;
	pthread_mutex_unlock(&g_evlock);
}

/* dispatches up to n events; 0 when a callback threw (the exception stays pending) */
static int dispatch(JNIEnv *env, int n)
{
	while (n-- > 0 && g_ifj) {
		Ev *e;
		jvalue v[3];
		jmethodID m;
		const char *sig = "()Z";
		pthread_mutex_lock(&g_evlock);
		e = g_evh;
		if (e && !(g_evh = e->next))
			g_evt = NULL;
		pthread_mutex_unlock(&g_evlock);
		if (!e)
			break;
		if (e->id == E_LOGIN_OK)
			sig = "(JJJ)Z";
		else if (e->id == E_REGIST_ERR)
			sig = "(J)Z";
		v[0].j = e->a;
		v[1].j = e->b;
		v[2].j = e->c;
		m = (*env)->GetStaticMethodID(env, g_ifj, EV_NAME[e->id], sig);
		free(e);
		if (m)
			(*env)->CallStaticBooleanMethodA(env, g_ifj, m, v);
		if ((*env)->ExceptionCheck(env))
			return 0;
	}
	return 1;
}

/* tab-joined fields ending in "\n"; tabs and line breaks inside a field become spaces */
static char *join(int n, const char **f)
{
	size_t len = 2;
	int i;
	char *s, *p;
	for (i = 0; i < n; i++)
		len += strlen(f[i]) + 1;
	p = s = malloc(len);
	for (i = 0; i < n; i++) {
		const char *q;
		if (i)
			*p++ = '\t';
		for (q = f[i]; *q; q++)
			*p++ = (*q == '\t' || *q == '\n' || *q == '\r') ? ' ' : *q;
	}
	*p++ = '\n';
	*p = 0;
	return s;
}

static int tcp_connect(const char *host, const char *port)
{
	struct addrinfo hints, *res, *r;
	struct timeval tv = { 5, 0 };
	int fd = -1;
	memset(&hints, 0, sizeof hints);
	hints.ai_socktype = SOCK_STREAM;
	if (!*host || getaddrinfo(host, port, &hints, &res))
		return -1;
	for (r = res; r && fd < 0; r = r->ai_next) {
		fd = socket(r->ai_family, r->ai_socktype, r->ai_protocol);
		if (fd < 0)
			continue;
		setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);	/* bounds connect too */
		tv.tv_sec = 10;
		setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
		tv.tv_sec = 5;
		if (connect(fd, r->ai_addr, r->ai_addrlen)) {
			close(fd);
			fd = -1;
		}
	}
	freeaddrinfo(res);
	return fd;
}

/* splits "host:ports" into host and the text after the last ':' */
static const char *split_addr(const char *addr, char *host)
{
	const char *colon = strrchr(addr, ':');
	if (!colon || colon - addr >= STR)
		return NULL;
	memcpy(host, addr, colon - addr);
	host[colon - addr] = 0;
	return colon + 1;
}

static int send_all(int fd, const char *s)
{
	size_t n = strlen(s);
	while (n > 0) {
		ssize_t r = send(fd, s, n, MSG_NOSIGNAL);
		if (r <= 0)
			return -1;
		s += r;
		n -= r;
	}
	return 0;
}

/* ---- the worker thread: one center connection, requests answered in order ---- */

static void close_conn(void)
{
	int fd;
	pthread_mutex_lock(&g_lock);
	fd = g_fd;
	g_fd = -1;
	pthread_mutex_unlock(&g_lock);
	if (fd >= 0)
		close(fd);
	w_len = 0;
}

/* closes the connection with FnCenterDisconnect; lost: reconnect when asked to */
static void drop(int lost)
{
	close_conn();
	post(E_DISCONNECT, 0, 0, 0);
	w_lost = lost;
	pthread_mutex_lock(&g_lock);
	c_retry = 0;
	pthread_mutex_unlock(&g_lock);
}

static int read_line(char *out, int cap)
{
	for (;;) {
		char *nl = memchr(w_buf, '\n', w_len);
		int r;
		if (nl) {
			int n = nl - w_buf;
			if (n > 0 && w_buf[n - 1] == '\r')
				n--;
			if (n >= cap)
				n = cap - 1;
			memcpy(out, w_buf, n);
			out[n] = 0;
			w_len -= nl + 1 - w_buf;
			memmove(w_buf, nl + 1, w_len);
			return n;
		}
		if (w_len == sizeof w_buf)
			w_len = 0;
		r = recv(g_fd, w_buf + w_len, sizeof w_buf - w_len, 0);
		if (r <= 0)
			return -1;
		w_len += r;
	}
}

/* sends one request line; the answer, or NULL when the connection was lost */
static const char *ask(const char *line)
{
	static char ans[1024];
	if (g_fd < 0)
		return NULL;
	if (send_all(g_fd, line) || read_line(ans, sizeof ans) < 0) {
		drop(1);
		return NULL;
	}
	return ans;
}

static int connect_to(const char *addr, const char *hello)
{
	char host[STR], ans[64];
	const char *port = split_addr(addr, host);
	int fd = port ? tcp_connect(host, port) : -1;
	pthread_mutex_lock(&g_lock);
	if (fd >= 0 && g_stop) {
		close(fd);
		fd = -1;
	}
	g_fd = fd;
	pthread_mutex_unlock(&g_lock);
	if (fd < 0) {
		post(E_CONNECT_FAILED, 0, 0, 0);
		return 0;
	}
	w_len = 0;
	snprintf(w_addr, sizeof w_addr, "%s", addr);
	snprintf(w_hello, sizeof w_hello, "%s", hello);
	if (send_all(fd, hello) || read_line(ans, sizeof ans) < 0) {
		close_conn();
		post(E_CONNECT_FAILED, 0, 0, 0);
		return 0;
	}
	if (!strcmp(ans, "WELCOME")) {
		w_lost = 0;
		post(E_CONNECTED, 0, 0, 0);
		return 1;
	}
	close_conn();
	post(E_REFUSED, 0, 0, 0);
	return 0;
}

/* a connection for the request: the open one, else (or for CenterInit to a new address) a new one */
static int ensure(Cmd *c)
{
	if (g_fd >= 0 && (c->kind != C_INIT || !strcmp(w_addr, c->addr)))
		return 1;
	if (g_fd >= 0)
		drop(0);
	return connect_to(c->addr, c->hello);
}

static void archive_path(char *p, size_t n)
{
	pthread_mutex_lock(&g_lock);
	snprintf(p, n, "%s%s", g_files, g_files[0] ? "center.archive" : "");
	pthread_mutex_unlock(&g_lock);
}

static void login(Cmd *c)
{
	const char *a;
	long long t, u, l;
	char path[600];
	post(E_LOGIN_INITED, 0, 0, 0);
	a = ask(c->line);
	if (a && c->reg && !strcmp(a, "LOGIN_NOTEXIST")) {
		a = ask(c->reg);
		if (a && !strcmp(a, "REGIST_OK"))
			a = ask(c->line);
		else if (a)
			a = "LOGIN_NOTEXIST";
	}
	archive_path(path, sizeof path);
	if (a && sscanf(a, "LOGIN_OK\t%lld\t%lld\t%lld", &t, &u, &l) == 3) {
		FILE *f = path[0] ? fopen(path, "w") : NULL;
		if (f) {
			fprintf(f, "%lld %lld\n", t, u);
			fclose(f);
		}
		pthread_mutex_lock(&g_lock);
		c_token = t;
		c_uid = u;
		pthread_mutex_unlock(&g_lock);
		post(E_LOGIN_OK, t, u, l);
	} else if (a && !strcmp(a, "LOGIN_NOTEXIST"))
		post(E_LOGIN_NOTEXIST, 0, 0, 0);
	else if (a && !strcmp(a, "LOGIN_WRONGPWD"))
		post(E_LOGIN_WRONGPWD, 0, 0, 0);
	else if (a && !strcmp(a, "LOGIN_TIMEOUT")) {
		if (path[0])
			unlink(path);
		post(E_LOGIN_TIMEOUT, 0, 0, 0);
	} else
		post(E_LOGIN_ERR, 0, 0, 0);
}

static void run(Cmd *c)
{
	const char *a;
	char *line;
	long long code = -1, uid;
	switch (c->kind) {
	case C_INIT:
		if (ensure(c) && c->line)
			login(c);
		break;
	case C_LOGIN:
		if (ensure(c))
			login(c);
		else
			post(E_LOGIN_ERR, 0, 0, 0);
		break;
	case C_REGIST:
		if (ensure(c)) {
			post(E_REGIST_INITED, 0, 0, 0);
			a = ask(c->line);
			if (a && !strcmp(a, "REGIST_OK")) {
				post(E_REGIST_OK, 0, 0, 0);
				break;
			}
			if (a)
				sscanf(a, "REGIST_ERR\t%lld", &code);
		}
		post(E_REGIST_ERR, code, 0, 0);
		break;
	case C_PAY:
		a = NULL;
		if (ensure(c)) {
			pthread_mutex_lock(&g_lock);
			uid = c_uid;
			pthread_mutex_unlock(&g_lock);
			line = malloc(strlen(c->line) + 32);
			sprintf(line, "PAY\t%lld%s", uid, c->line);
			a = ask(line);
			free(line);
		}
		post(a && !strcmp(a, "PAY_OK") ? E_PAY_OK : a && !strcmp(a, "PAY_CANCEL") ? E_PAY_CANCEL : E_PAY_FAIL, 0, 0, 0);
		break;
	case C_STOP:
	case C_DROP:
		if (g_fd >= 0)
			drop(c->kind == C_DROP);
		else if (c->kind == C_STOP)
			w_lost = 0;
		break;
	}
}

static void free_cmd(Cmd *c)
{
	free(c->addr);
	free(c->hello);
	free(c->line);
	free(c->reg);
	free(c);
}

/* between requests: notices a lost connection, and reconnects one when asked to */
static void idle(void)
{
	struct pollfd p;
	char tmp[256];
	int again;
	pthread_mutex_lock(&g_lock);
	again = g_fd < 0 && w_lost && c_reconnect && !c_netdown && time(NULL) >= c_retry;
	if (again)
		c_retry = time(NULL) + 3;
	pthread_mutex_unlock(&g_lock);
	if (g_fd >= 0) {
		p.fd = g_fd;
		p.events = POLLIN;
		if (poll(&p, 1, 0) > 0 && recv(g_fd, tmp, sizeof tmp, MSG_DONTWAIT) <= 0)
			drop(1);
	} else if (again) {
		char addr[STR], hello[sizeof w_hello];
		strcpy(addr, w_addr);
		strcpy(hello, w_hello);
		connect_to(addr, hello);
	}
}

static void *worker(void *arg)
{
	Cmd *c;
	pthread_mutex_lock(&g_lock);
	while (!g_stop) {
		struct timespec ts;
		if ((c = g_cmdh)) {
			if (!(g_cmdh = c->next))
				g_cmdt = NULL;
			pthread_mutex_unlock(&g_lock);
			run(c);
			free_cmd(c);
			pthread_mutex_lock(&g_lock);
			continue;
		}
		pthread_mutex_unlock(&g_lock);
		idle();
		pthread_mutex_lock(&g_lock);
		clock_gettime(CLOCK_REALTIME, &ts);
		ts.tv_nsec += 100000000;
		if (ts.tv_nsec >= 1000000000) {
			ts.tv_sec++;
			ts.tv_nsec -= 1000000000;
		}
		if (!g_cmdh && !g_stop)
			pthread_cond_timedwait(&g_cond, &g_lock, &ts);
	}
	while ((c = g_cmdh)) {
		g_cmdh = c->next;
		free_cmd(c);
	}
	g_cmdt = NULL;
	pthread_mutex_unlock(&g_lock);
	if (g_fd >= 0)
		drop(0);
	return NULL;
}

/* with g_lock held */
static void start_worker(void)
{
	if (g_worker_on)
		return;
	g_stop = 0;
	g_worker_on = !pthread_create(&g_worker, NULL, worker, NULL);
}

/* queues a request with the address and hello set now; takes the lines */
static jboolean queue(int kind, char *line, char *reg)
{
	Cmd *c = calloc(1, sizeof *c);
	char id[16];
	const char *f[5] = { "HELLO", "1" };
	c->kind = kind;
	c->line = line;
	c->reg = reg;
	pthread_mutex_lock(&g_lock);
	snprintf(id, sizeof id, "%d", c_gameid);
	f[2] = c_appid;
	f[3] = c_channel;
	f[4] = id;
	c->addr = strdup(c_addr);
	c->hello = join(5, f);
	if (g_cmdt)
		g_cmdt->next = c;
	else
		g_cmdh = c;
	g_cmdt = c;
	start_worker();
	pthread_cond_signal(&g_cond);
	pthread_mutex_unlock(&g_lock);
	return JNI_TRUE;
}

static char *line3(const char *a, const char *b, const char *c)
{
	const char *f[3] = { a, b, c };
	return join(3, f);
}

/* LOGIN with the account set, and REGIST when auto-register is on; call with g_lock held */
static void login_lines(char **line, char **reg)
{
	*line = line3("LOGIN", c_account, c_password);
	*reg = c_autoreg ? line3("REGIST", c_account, c_password) : NULL;
}

/* ---- downloads ---- */

static void mkdirs(const char *path)
{
	char *p = strdup(path), *s;
	for (s = p + (*p == '/'); (s = strchr(s, '/')); s++) {
		*s = 0;
		mkdir(p, 0777);
		*s = '/';
	}
	free(p);
}

static int dl_progress(void *p, curl_off_t total, curl_off_t now, curl_off_t ut, curl_off_t un)
{
	Dl *d = p;
	int stop;
	pthread_mutex_lock(&g_lock);
	if (total > 0)
		d->pct = now >= total ? 99 : (int)(now * 100 / total);
	stop = d->stop;
	pthread_mutex_unlock(&g_lock);
	return stop;
}

static void *dl_run(void *p)
{
	Dl *d = p;
	CURL *c = NULL;
	CURLcode r = CURLE_FAILED_INIT;
	FILE *f;
	mkdirs(d->path);
	f = fopen(d->path, "wb");
	if (f && (c = curl_easy_init())) {
		curl_easy_setopt(c, CURLOPT_URL, d->url);
		curl_easy_setopt(c, CURLOPT_WRITEDATA, f);
		curl_easy_setopt(c, CURLOPT_NOPROGRESS, 0L);
		curl_easy_setopt(c, CURLOPT_XFERINFOFUNCTION, dl_progress);
		curl_easy_setopt(c, CURLOPT_XFERINFODATA, d);
		curl_easy_setopt(c, CURLOPT_FOLLOWLOCATION, 1L);
		curl_easy_setopt(c, CURLOPT_FAILONERROR, 1L);
		curl_easy_setopt(c, CURLOPT_NOSIGNAL, 1L);
		r = curl_easy_perform(c);
		curl_easy_cleanup(c);
	}
	if (f)
		fclose(f);
	pthread_mutex_lock(&g_lock);
	if (r == CURLE_OK)
		d->pct = 100;
	d->running = 0;
	pthread_mutex_unlock(&g_lock);
	return NULL;
}

/* with g_lock held */
static Dl *find_dl(const char *url)
{
	Dl *d;
	for (d = g_dls; d && strcmp(d->url, url); d = d->next)
		;
	return d;
}

/* ---- statistics: a short connection for each run of events, sent in order ---- */

static Cmd *g_sth, *g_stt;	/* events to send: addr and line */
static int g_sending;

/* connects to the first port of "host:port[,port]" that answers */
static int stat_connect(const char *addr)
{
	char host[STR], port[16];
	const char *ports = split_addr(addr, host);
	int fd = -1;
	while (fd < 0 && ports && *ports) {
		size_t n = strcspn(ports, ",");
		snprintf(port, sizeof port, "%.*s", (int)n, ports);
		ports += n + (ports[n] == ',');
		fd = tcp_connect(host, port);
	}
	return fd;
}

/* sends the queued events in order, over one connection while the queue lasts */
static void *stat_send(void *arg)
{
	Cmd *c;
	int fd = -1;
	pthread_mutex_lock(&g_lock);
	while ((c = g_sth)) {
		if (!(g_sth = c->next))
			g_stt = NULL;
		pthread_mutex_unlock(&g_lock);
		if (fd < 0)
			fd = stat_connect(c->addr);
		if (fd >= 0 && send_all(fd, c->line)) {
			close(fd);
			fd = -1;
		}
		free_cmd(c);
		pthread_mutex_lock(&g_lock);
	}
	g_sending = 0;
	pthread_mutex_unlock(&g_lock);
	if (fd >= 0)
		close(fd);
	return NULL;
}

static const char *devid(void);

static jboolean stat_event(const char *name)
{
	const char *f[A_N + 3] = { "EVENT", name };
	char kv[A_N + 1][STR + 20];
	int i, n = 2;
	pthread_t t;
	Cmd *c = calloc(1, sizeof *c);
	pthread_mutex_lock(&g_lock);
	for (i = 0; i < A_N; i++)
		if (a_val[i][0]) {
			snprintf(kv[i], sizeof kv[i], "%s=%.*s", A_KEY[i], STR - 1, a_val[i]);
			f[n++] = kv[i];
		}
	snprintf(kv[A_N], sizeof kv[A_N], "deviceid=%s", devid());
	f[n++] = kv[A_N];
	c->line = join(n, f);
	c->addr = strdup(a_addr);
	if (g_stt)
		g_stt->next = c;
	else
		g_sth = c;
	g_stt = c;
	if (!g_sending && !pthread_create(&t, NULL, stat_send, NULL)) {
		g_sending = 1;
		pthread_detach(t);
	}
	pthread_mutex_unlock(&g_lock);
	return JNI_TRUE;
}

/* ---- small helpers for the JNI functions ---- */

static jboolean set_str(JNIEnv *env, char *dst, jstring s)
{
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	pthread_mutex_lock(&g_lock);
	snprintf(dst, STR, "%s", c ? c : "");
	pthread_mutex_unlock(&g_lock);
	if (c)
		(*env)->ReleaseStringUTFChars(env, s, c);
	return JNI_TRUE;
}

static jboolean set_int(char *dst, int v)
{
	pthread_mutex_lock(&g_lock);
	snprintf(dst, STR, "%d", v);
	pthread_mutex_unlock(&g_lock);
	return JNI_TRUE;
}

static jstring get_str(JNIEnv *env, const char *src)
{
	char copy[STR];
	pthread_mutex_lock(&g_lock);
	snprintf(copy, sizeof copy, "%s", src);
	pthread_mutex_unlock(&g_lock);
	return (*env)->NewStringUTF(env, copy);
}

/* the device id, made once and kept in the files directory; with g_lock held */
static const char *devid(void)
{
	char path[600];
	FILE *f;
	snprintf(path, sizeof path, "%sdeviceid", g_files);
	if (!g_devid[0] && g_files[0] && (f = fopen(path, "r"))) {
		if (fscanf(f, "%32s", g_devid) != 1)
			g_devid[0] = 0;
		fclose(f);
	}
	if (!g_devid[0]) {
		unsigned char b[16];
		int i;
		f = fopen("/dev/urandom", "rb");
		if (!f || fread(b, 1, sizeof b, f) != sizeof b)
			for (i = 0; i < 16; i++)
				b[i] = (unsigned char)(rand() ^ time(NULL) >> i);
		if (f)
			fclose(f);
		for (i = 0; i < 16; i++)
			sprintf(g_devid + 2 * i, "%02x", b[i]);
		if (g_files[0] && (f = fopen(path, "w"))) {
			fprintf(f, "%s\n", g_devid);
			fclose(f);
		}
	}
	return g_devid;
}

static int read_archive(long long *t, long long *u)
{
	char path[600];
	FILE *f;
	int ok = 0;
	snprintf(path, sizeof path, "%scenter.archive", g_files);
	if (g_files[0] && (f = fopen(path, "r"))) {
		ok = fscanf(f, "%lld %lld", t, u) == 2;
		fclose(f);
	}
	return ok;
}

/* a static String method of ApiAndroid */
static jstring api_str(JNIEnv *env, const char *name)
{
	jmethodID m = g_api ? (*env)->GetStaticMethodID(env, g_api, name, "()Ljava/lang/String;") : NULL;
	return m ? (jstring)(*env)->CallStaticObjectMethod(env, g_api, m) : NULL;
}

static jint api_int(JNIEnv *env, const char *name)
{
	jmethodID m = g_api ? (*env)->GetStaticMethodID(env, g_api, name, "()I") : NULL;
	return m ? (*env)->CallStaticIntMethod(env, g_api, m) : -1;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	curl_global_init(CURL_GLOBAL_ALL);
	return JNI_VERSION_1_6;
}

/* ---- library ---- */

JNIF(jboolean, CInitSdk)(JNIEnv *env, jclass cls, jobject context)
{
	jclass ifj = (*env)->FindClass(env, "com/renvilio/sdk/InterfaceForJava");
	jclass api = ifj ? (*env)->FindClass(env, "com/SelvaLix/Lib/ApiAndroid") : NULL;
	jmethodID m;
	jstring dir;
	if (!api)
		return JNI_FALSE;
	if (g_ifj)
		(*env)->DeleteGlobalRef(env, g_ifj);
	if (g_api)
		(*env)->DeleteGlobalRef(env, g_api);
	g_ifj = (*env)->NewGlobalRef(env, ifj);
	g_api = (*env)->NewGlobalRef(env, api);
	m = (*env)->GetStaticMethodID(env, api, "GetActivity", "()Landroid/app/Activity;");
	if (!m || !(*env)->CallStaticObjectMethod(env, api, m))
		return !(*env)->ExceptionCheck(env);
	if ((dir = api_str(env, "GetFilesDir")))
		set_str(env, g_files, dir);
	pthread_mutex_lock(&g_lock);
	if (g_files[0])
		devid();
	pthread_mutex_unlock(&g_lock);
	return !(*env)->ExceptionCheck(env);
}

JNIF(jboolean, CLibStartUp)(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&g_lock);
	start_worker();
	pthread_mutex_unlock(&g_lock);
	return JNI_TRUE;
}

JNIF(jboolean, CLibRunOnce)(JNIEnv *env, jclass cls, jint n)
{
	return dispatch(env, n);
}

JNIF(jboolean, CLibRun)(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&g_lock);
	g_looping = 1;
	while (g_looping) {
		pthread_mutex_unlock(&g_lock);
		if (!dispatch(env, 1000))
			return JNI_FALSE;
		usleep(10000);
		pthread_mutex_lock(&g_lock);
	}
	pthread_mutex_unlock(&g_lock);
	return JNI_TRUE;
}

JNIF(jboolean, CLibShutDown)(JNIEnv *env, jclass cls)
{
	Dl *d;
	int on;
	pthread_mutex_lock(&g_lock);
	g_looping = 0;
	on = g_worker_on;
	g_stop = 1;
	if (g_fd >= 0)
		shutdown(g_fd, SHUT_RDWR);
	for (d = g_dls; d; d = d->next)
		d->stop = 1;
	pthread_cond_signal(&g_cond);
	pthread_mutex_unlock(&g_lock);
	if (on)
		pthread_join(g_worker, NULL);
	pthread_mutex_lock(&g_lock);
	g_worker_on = 0;
	pthread_mutex_unlock(&g_lock);
	return JNI_TRUE;
}

/* ---- downloads ---- */

JNIF(jboolean, CApiDownload)(JNIEnv *env, jclass cls, jstring url, jstring path)
{
	const char *u = (*env)->GetStringUTFChars(env, url, NULL), *p = (*env)->GetStringUTFChars(env, path, NULL);
	jboolean ok = JNI_TRUE;
	pthread_t t;
	Dl *d;
	pthread_mutex_lock(&g_lock);
	if (!(d = find_dl(u))) {
		d = calloc(1, sizeof *d);
		d->url = strdup(u);
		d->next = g_dls;
		g_dls = d;
	}
	if (!d->running) {
		free(d->path);
		d->path = strdup(p);
		d->pct = d->stop = 0;
		d->running = 1;
		if (pthread_create(&t, NULL, dl_run, d))
			ok = d->running = 0;
		else
			pthread_detach(t);
	}
	pthread_mutex_unlock(&g_lock);
	(*env)->ReleaseStringUTFChars(env, url, u);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return ok;
}

JNIF(jobjectArray, CApiGetDownloadList)(JNIEnv *env, jclass cls)
{
	jclass str = (*env)->FindClass(env, "java/lang/String");
	jobjectArray arr;
	Dl *d;
	int n = 0;
	pthread_mutex_lock(&g_lock);
	for (d = g_dls; d; d = d->next)
		n++;
	arr = (*env)->NewObjectArray(env, n, str, NULL);
	for (d = g_dls, n = 0; arr && d; d = d->next) {
		jstring s = (*env)->NewStringUTF(env, d->url);
		(*env)->SetObjectArrayElement(env, arr, n++, s);
		(*env)->DeleteLocalRef(env, s);
	}
	pthread_mutex_unlock(&g_lock);
	return arr;
}

JNIF(jlong, CApiGetDownloadProcess)(JNIEnv *env, jclass cls, jstring url)
{
	const char *u = (*env)->GetStringUTFChars(env, url, NULL);
	Dl *d;
	jlong pct;
	pthread_mutex_lock(&g_lock);
	pct = (d = find_dl(u)) ? d->pct : -1;
	pthread_mutex_unlock(&g_lock);
	(*env)->ReleaseStringUTFChars(env, url, u);
	return pct;
}

JNIF(jlong, CApiStopDownload)(JNIEnv *env, jclass cls, jstring url)
{
	const char *u = url ? (*env)->GetStringUTFChars(env, url, NULL) : NULL;
	Dl *d;
	pthread_mutex_lock(&g_lock);
	if (u && (d = find_dl(u)))
		d->stop = 1;
	else
		d = NULL;
	pthread_mutex_unlock(&g_lock);
	if (u)
		(*env)->ReleaseStringUTFChars(env, url, u);
	return d != NULL;
}

/* ---- device ---- */

JNIF(jstring, ApiGetConnectionMode)(JNIEnv *env, jclass cls) { return api_str(env, "GetNetWorkType"); }
JNIF(jstring, ApiGetOperators)(JNIEnv *env, jclass cls) { return api_str(env, "GetOperatorName"); }
JNIF(jstring, ApiGetModel)(JNIEnv *env, jclass cls) { return api_str(env, "GetModel"); }
JNIF(jstring, ApiGetPlatformVer)(JNIEnv *env, jclass cls) { return api_str(env, "GetPlatformVer"); }
JNIF(jstring, ApiGetMacAddress)(JNIEnv *env, jclass cls) { return api_str(env, "GetMacAddress"); }
JNIF(jstring, ApiGetLanguage)(JNIEnv *env, jclass cls) { return api_str(env, "GetLanguage"); }
JNIF(jlong, ApiGetResolutionWidth)(JNIEnv *env, jclass cls) { return api_int(env, "GetResolutionWidth"); }
JNIF(jlong, ApiGetResolutionHeight)(JNIEnv *env, jclass cls) { return api_int(env, "GetResolutionHeight"); }
JNIF(jstring, ApiGetOperatingSystem)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "Android"); }
JNIF(jstring, ApiGetPromotionChannelID)(JNIEnv *env, jclass cls) { return get_str(env, g_promo); }
JNIF(jstring, ApiGetAppID)(JNIEnv *env, jclass cls) { return get_str(env, g_appid); }

JNIF(jstring, ApiGetDeviceID)(JNIEnv *env, jclass cls)
{
	char id[40];
	pthread_mutex_lock(&g_lock);
	snprintf(id, sizeof id, "%s", devid());
	pthread_mutex_unlock(&g_lock);
	return (*env)->NewStringUTF(env, id);
}

JNIF(jboolean, ApiVibrator)(JNIEnv *env, jclass cls, jint ms)
{
	jmethodID m = g_api ? (*env)->GetStaticMethodID(env, g_api, "Vibrator", "(I)Z") : NULL;
	return m ? (*env)->CallStaticBooleanMethod(env, g_api, m, ms) : JNI_FALSE;
}

JNIF(jboolean, CApiReqPay)(JNIEnv *env, jclass cls, jint payType, jstring orderID, jstring productID,
		jint amount, jint price, jint currency, jstring requestData, jstring notifyUrl)
{
	jstring js[4] = { orderID, productID, requestData, notifyUrl };
	const char *s[4], *f[9];
	char n[4][16];
	char *line;
	int i;
	for (i = 0; i < 4; i++)
		s[i] = js[i] ? (*env)->GetStringUTFChars(env, js[i], NULL) : "";
	snprintf(n[0], 16, "%d", payType);
	snprintf(n[1], 16, "%d", amount);
	snprintf(n[2], 16, "%d", price);
	snprintf(n[3], 16, "%d", currency);
	f[0] = "";	/* the worker puts "PAY<TAB><userid>" in front */
	f[1] = n[0];
	f[2] = s[0];
	f[3] = s[1];
	f[4] = n[1];
	f[5] = n[2];
	f[6] = n[3];
	f[7] = s[2];
	f[8] = s[3];
	line = join(9, f);
	for (i = 0; i < 4; i++)
		if (js[i])
			(*env)->ReleaseStringUTFChars(env, js[i], s[i]);
	return queue(C_PAY, line, NULL);
}

/* ---- analytics ---- */

JNIF(jboolean, CAnalyticsSetServerAddress)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, a_addr, s); }
JNIF(jboolean, CAnalyticsSetReleaseChannelID)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, a_val[A_RELEASE], s); }
JNIF(jboolean, CAnalyticsSetAppVer)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, a_val[A_APPVER], s); }
JNIF(jboolean, CAnalyticsSetAppVerString)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, a_val[A_APPVERSTR], s); }
JNIF(jboolean, CAnalyticsSetUserID)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, a_val[A_USERID], s); }
JNIF(jboolean, CAnalyticsSetAccount)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, a_val[A_ACCOUNT], s); }
JNIF(jboolean, CAnalyticsSetAccountChannelID)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, a_val[A_ACCCHAN], s); }
JNIF(jboolean, CAnalyticsSetGameServer)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, a_val[A_SERVER], s); }
JNIF(jboolean, CAnalyticsSeSource)(JNIEnv *env, jclass cls, jint v) { return set_int(a_val[A_SOURCE], v); }
JNIF(jboolean, CAnalyticsSetLevel)(JNIEnv *env, jclass cls, jint v) { return set_int(a_val[A_LEVEL], v); }
JNIF(jboolean, CAnalyticsSetGender)(JNIEnv *env, jclass cls, jint v) { return set_int(a_val[A_GENDER], v); }
JNIF(jboolean, CAnalyticsSetAge)(JNIEnv *env, jclass cls, jint v) { return set_int(a_val[A_AGE], v); }
JNIF(jboolean, CAnalyticsSetAnonymous)(JNIEnv *env, jclass cls) { return stat_event("AnonymousLogin"); }
JNIF(jboolean, CAnalyticsStartUp)(JNIEnv *env, jclass cls) { return stat_event("StartUp"); }
JNIF(jboolean, CAnalyticsLogin)(JNIEnv *env, jclass cls) { return stat_event("Login"); }
JNIF(jboolean, CAnalyticsLogout)(JNIEnv *env, jclass cls) { return stat_event("Logout"); }
JNIF(jboolean, CAnalyticsPause)(JNIEnv *env, jclass cls) { return stat_event("Pause"); }
JNIF(jboolean, CAnalyticsResume)(JNIEnv *env, jclass cls) { return stat_event("Resume"); }
JNIF(jboolean, CAnalyticsExit)(JNIEnv *env, jclass cls) { return stat_event("Exit"); }

JNIF(jboolean, CAnalyticsSetAppID)(JNIEnv *env, jclass cls, jstring s)
{
	set_str(env, a_val[A_APPID], s);
	return set_str(env, g_appid, s);
}

JNIF(jboolean, CAnalyticsSetPromotionChannelID)(JNIEnv *env, jclass cls, jstring s)
{
	set_str(env, a_val[A_PROMO], s);
	return set_str(env, g_promo, s);
}

/* ---- center ---- */

JNIF(jboolean, CCenterSetAppID)(JNIEnv *env, jclass cls, jstring s)
{
	set_str(env, c_appid, s);
	return set_str(env, g_appid, s);
}

JNIF(jboolean, CCenterSetServerAddress)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, c_addr, s); }
JNIF(jboolean, CCenterSetChannel)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, c_channel, s); }
JNIF(jboolean, CCenterSetAccount)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, c_account, s); }
JNIF(jboolean, CCenterSetPassword)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, c_password, s); }
JNIF(jboolean, CCenterSetPhone)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, c_phone, s); }
JNIF(jboolean, CCenterSetVertifyCode)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, c_code, s); }
JNIF(jboolean, CCenterSetPromotionChannelID)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, g_promo, s); }
JNIF(jboolean, CCenterSetReleaseChannelID)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, c_release, s); }
JNIF(jboolean, CCenterSetPropertyChannelID)(JNIEnv *env, jclass cls, jstring s) { return set_str(env, c_property, s); }
JNIF(jstring, CCenterGetChannel)(JNIEnv *env, jclass cls) { return get_str(env, c_channel); }
JNIF(jstring, CCenterGetAccount)(JNIEnv *env, jclass cls) { return get_str(env, c_account); }
JNIF(jstring, CCenterGetPassword)(JNIEnv *env, jclass cls) { return get_str(env, c_password); }

/* a setter of a number kept under the lock */
#define SETNUM(name, type, var) JNIF(jboolean, name)(JNIEnv *env, jclass cls, type v) \
{ pthread_mutex_lock(&g_lock); var = v; pthread_mutex_unlock(&g_lock); return JNI_TRUE; }
SETNUM(CCenterSetAutoRegist, jboolean, c_autoreg)
SETNUM(CCenterSetReconnect, jboolean, c_reconnect)
SETNUM(CCenterSetZoneID, jint, c_zoneid)
SETNUM(CCenterSetServerID, jint, c_serverid)
SETNUM(CCenterSetGameID, jint, c_gameid)

/* a setter of the token login's token or user id, marked as given until that login takes it */
#define SETID(name, var, has) JNIF(jboolean, name)(JNIEnv *env, jclass cls, jlong v) \
{ pthread_mutex_lock(&g_lock); var = v; has = 1; pthread_mutex_unlock(&g_lock); return JNI_TRUE; }
SETID(CCenterSetToken, c_set_token, c_has_token)
SETID(CCenterSetLoginUserID, c_set_uid, c_has_uid)

/* a getter of what the last login gave, read under the lock */
#define GETNUM(name, var) JNIF(jlong, name)(JNIEnv *env, jclass cls) \
{ jlong v; pthread_mutex_lock(&g_lock); v = var; pthread_mutex_unlock(&g_lock); return v; }
GETNUM(CCenterGetLoginedHashCode, c_token)
GETNUM(CCenterGetLoginedPlayerID, c_uid)

JNIF(jboolean, CCenterSetAccountAnonymous)(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&g_lock);
	snprintf(c_account, STR, "guest%s", devid());
	snprintf(c_password, STR, "%s", g_devid);
	c_autoreg = 1;
	pthread_mutex_unlock(&g_lock);
	return JNI_TRUE;
}

JNIF(jboolean, CCenterInit)(JNIEnv *env, jclass cls)
{
	char *line = NULL, *reg = NULL;
	pthread_mutex_lock(&g_lock);
	if (c_account[0] && c_password[0])
		login_lines(&line, &reg);
	pthread_mutex_unlock(&g_lock);
	return queue(C_INIT, line, reg);
}

JNIF(jboolean, CCenterLogin)(JNIEnv *env, jclass cls)
{
	char *line, *reg;
	pthread_mutex_lock(&g_lock);
	login_lines(&line, &reg);
	pthread_mutex_unlock(&g_lock);
	return queue(C_LOGIN, line, reg);
}

JNIF(jboolean, CCenterLoginPhoneCode)(JNIEnv *env, jclass cls)
{
	char *line;
	pthread_mutex_lock(&g_lock);
	line = line3("PHONE", c_phone, c_code);
	pthread_mutex_unlock(&g_lock);
	return queue(C_LOGIN, line, NULL);
}

JNIF(jboolean, CCenterLoginToken)(JNIEnv *env, jclass cls)
{
	long long t = 0, u = 0;
	char ts[24], us[24];
	int ok = 1;
	pthread_mutex_lock(&g_lock);
	if (c_has_token || c_has_uid) {
		t = c_has_token ? c_set_token : 0;
		u = c_has_uid ? c_set_uid : 0;
	} else
		ok = read_archive(&t, &u);
	c_has_token = c_has_uid = 0;
	pthread_mutex_unlock(&g_lock);
	if (!ok) {
		post(E_LOGIN_ERR, 0, 0, 0);
		return JNI_FALSE;
	}
	snprintf(ts, sizeof ts, "%lld", t);
	snprintf(us, sizeof us, "%lld", u);
	return queue(C_LOGIN, line3("TOKEN", ts, us), NULL);
}

JNIF(jboolean, CCenterRegist)(JNIEnv *env, jclass cls)
{
	char *line;
	pthread_mutex_lock(&g_lock);
	line = line3("REGIST", c_account, c_password);
	pthread_mutex_unlock(&g_lock);
	return queue(C_REGIST, line, NULL);
}

JNIF(jboolean, CCenterStop)(JNIEnv *env, jclass cls) { return queue(C_STOP, NULL, NULL); }

JNIF(jboolean, CCenterIsHasArchive)(JNIEnv *env, jclass cls)
{
	long long t, u;
	int ok;
	pthread_mutex_lock(&g_lock);
	ok = read_archive(&t, &u);
	pthread_mutex_unlock(&g_lock);
	return ok;
}

/* ---- ApiAndroid and CToolFrameActivity ---- */

JNIEXPORT void JNICALL Java_com_SelvaLix_Lib_ApiAndroid_NativePickImage(JNIEnv *env, jclass cls, jstring uri)
{
	const char *c = uri ? (*env)->GetStringUTFChars(env, uri, NULL) : NULL;
	pthread_mutex_lock(&g_lock);
	snprintf(g_pick, sizeof g_pick, "%s", c ? c : "");
	pthread_mutex_unlock(&g_lock);
	if (c)
		(*env)->ReleaseStringUTFChars(env, uri, c);
}

JNIEXPORT void JNICALL Java_com_SelvaLix_Lib_CToolFrameActivity_OnNetChange(JNIEnv *env, jclass cls, jstring data)
{
	const char *c = data ? (*env)->GetStringUTFChars(env, data, NULL) : NULL;
	int down = c && !strcmp(c, "disConnected"), up = c && !strcmp(c, "connected");
	if (c)
		(*env)->ReleaseStringUTFChars(env, data, c);
	pthread_mutex_lock(&g_lock);
	if (down || up)
		c_netdown = down;
	if (up)
		c_retry = 0;
	pthread_mutex_unlock(&g_lock);
	if (down)
		queue(C_DROP, NULL, NULL);
}
