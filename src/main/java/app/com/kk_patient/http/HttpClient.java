/*
 * Sends every request through one shared OkHttpClient. Its interceptor, session, rewrites the host
 * when kk.server is set, attaches the in-memory cookies, and merges any Set-Cookie replies back
 * into memory and into the saved login prefs. The public methods only build a RequestBody and set
 * the callback's checked and allOnMain flags before send enqueues the call, so those flags are
 * always set before the request starts. loadCookies runs at construction and on every clear(),
 * which is how cookies saved elsewhere get picked up.
 */
package app.com.kk_patient.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.elvonia.chat.smacklib.storage.ImageCompressor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.com.kk_patient.util.PrefsWrapper;
import app.com.kk_patient.util.adapter.IntegerTypeAdapter;
import app.com.kk_patient.util.adapter.StringTypeAdapter;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 网络请求（OkHttp）。回调的线程与错误码见 ResponseCallback。
 * <ul>
 * <li>postJson、postForm：HTTP 2xx 都当作成功</li>
 * <li>postJsonChecked、上传：还要求外层 {code, message, data} 的 code 为 200，否则把 code 与 body 交给失败回调</li>
 * <li>post、get：同 postJsonChecked，但所有回调都在主线程</li>
 * </ul>
 * 服务器据 cookie 认出登录的医生：每个请求带上服务器设置过的 cookie，
 * cookie 存在 loginMessage 的 "cookie" 中（"a=b; c=d"，与 H5 登录保存的 cookie 是同一份），退出登录时随之清除。
 * 系统属性 kk.server（如 http://127.0.0.1:1234）设置时，每个请求地址的协议、主机和端口换成它。
 */
public class HttpClient {

    /** 单图上传（聊天图片），multipart，文件放在 "file" 中 */
    public static final String UPLOAD_URL = "https://api.example/baseapi/file/upload";
    /** 单个文件上传（语音），请求体就是文件内容，文件名在参数 fileName 中 */
    public static final String UPLOAD_OCTET_STREAM_URL = "https://api.example/baseapi/file/uploadOctetStream";
    /** 多图上传，multipart，每张图一个 "files" */
    public static final String UPLOAD_IMAGES_URL = "https://api.example/baseapi/file/uploadImages";

    /**
     * Media types used by the request methods below; JSON covers every JSON post.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType JPEG = MediaType.parse("image/jpeg");
    private static final MediaType PNG = MediaType.parse("image/png");
    private static final MediaType IMAGE = MediaType.parse("image/*");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /** 解析返回用的 Gson：null 的字符串读成 ""，null 的整数读成 0 */
    static final Gson gson = new GsonBuilder()
            .serializeNulls()
            .disableHtmlEscaping()
            .registerTypeAdapter(String.class, new StringTypeAdapter())
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .registerTypeAdapter(int.class, new IntegerTypeAdapter())
            .create();

    private static HttpClient instance;

    private final OkHttpClient client;
    /** 当前登录的 cookie，名字 → 值 */
    private final Map<String, String> cookies = new LinkedHashMap<>();

    /**
     * Added with addInterceptor, so session sees each call once and gets the final response after
     * any redirects.
     */
    private HttpClient() {
        client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return session(chain);
                    }
                })
                .build();
        // Seeds the map from the saved prefs so the very first request already carries the stored
        // login.
        loadCookies();
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * 丢掉内存中的 cookie，重新从保存的登录信息中读取（登录、退出登录后保存的 cookie 会变）
     */
    public static HttpClient clear() {
        HttpClient client = getInstance();
        // Replaces the map rather than merging into it. Nothing set by this client is lost,
        // because saveCookies writes to the prefs after every change.
        client.loadCookies();
        return client;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void get(String url, ResponseCallback callback) {
        // get and post set both flags, so all their callbacks, failures included, run on the main
        // thread; postJson and postForm set neither flag.
        callback.checked = true;
        callback.allOnMain = true;
        send(url, null, callback);
    }

    public void post(String url, String json, ResponseCallback callback) {
        callback.checked = true;
        callback.allOnMain = true;
        send(url, RequestBody.create(JSON, json), callback);
    }

    public void postJson(String url, String json, ResponseCallback callback) {
        send(url, RequestBody.create(JSON, json), callback);
    }

    public void postJsonChecked(String url, String json, ResponseCallback callback) {
        callback.checked = true;
        send(url, RequestBody.create(JSON, json), callback);
    }

    public void postForm(String url, Map<String, String> params, ResponseCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        // Entries are added in the map's iteration order; keys and values must not be null.
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        send(url, form.build(), callback);
    }

    /**
     * 上传一张图片，不要原图时先压缩（ImageCompressor，500KB 以内的 jpeg）；上传进度回调 onProgress
     */
    public void upload(final String path, final boolean isOrigin, final ResponseCallback callback) {
        callback.checked = true;
        // 压缩较慢，放到工作线程
        client.dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                byte[] bytes;
                try {
                    // With isOrigin the file's bytes are sent untouched, otherwise the
                    // compressor's output is sent; either way the part is labeled image/jpeg under
                    // the "file" field.
                    bytes = isOrigin ? readFile(file) : new ImageCompressor().compress(file).getCompressedBytes();
                } catch (IOException | RuntimeException e) {
                    callback.fail("", String.valueOf(e.getMessage()));
                    return;
                }
                RequestBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), RequestBody.create(JPEG, bytes))
                        .build();
                // Wrapping the body in ProgressBody reports bytes as OkHttp writes them; the call
                // itself is enqueued from this worker thread.
                send(UPLOAD_URL, new ProgressBody(body, callback), callback);
            }
        });
    }

    /**
     * 上传一个文件（语音），请求体就是文件内容
     */
    public void uploadOctetStream(String path, ResponseCallback callback) {
        callback.checked = true;
        File file = new File(path);
        // A missing path or a directory fails at once, with the path as the message, before any
        // request is made.
        if (!file.isFile()) {
            callback.fail("", path);
            return;
        }
        // The body streams from the file when it is sent, so the file must still exist when OkHttp
        // writes it.
        send(UPLOAD_OCTET_STREAM_URL + "?fileName=" + file.getName(), RequestBody.create(OCTET_STREAM, file), callback);
    }

    /**
     * 上传多张本地图片（原图）
     */
    public void uploadImages(List<String> paths, ResponseCallback callback) {
        callback.checked = true;
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String path : paths) {
            File file = new File(path);
            // One bad path fails the whole batch before anything is sent, so the earlier files are
            // not uploaded either.
            if (!file.isFile()) {
                callback.fail("", path);
                return;
            }
            body.addFormDataPart("files", file.getName(), RequestBody.create(IMAGE, file));
        }
        send(UPLOAD_IMAGES_URL, body.build(), callback);
    }

    /**
     * 上传多张内存中的 png，fileNames 为各自的文件名
     */
    public void uploadPngs(List<byte[]> data, List<String> fileNames, ResponseCallback callback) {
        callback.checked = true;
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // data and fileNames are paired by index, so fileNames needs at least as many entries as
        // data.
        for (int i = 0; i < data.size(); i++) {
            body.addFormDataPart("files", fileNames.get(i), RequestBody.create(PNG, data.get(i)));
        }
        send(UPLOAD_IMAGES_URL, body.build(), callback);
    }

    /**
     * body 为 null 时 GET，否则 POST
     */
    private void send(String url, RequestBody body, ResponseCallback callback) {
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            // An invalid URL makes the builder throw IllegalArgumentException, which is turned
            // into a failure with an empty code instead of reaching the caller.
            request = (body == null ? builder.get() : builder.post(body)).build();
        } catch (IllegalArgumentException e) {
            callback.fail("", String.valueOf(e.getMessage()));
            return;
        }
        // ResponseCallback is passed directly as OkHttp's Callback, so its handling of the
        // response starts on OkHttp's dispatcher threads.
        client.newCall(request).enqueue(callback);
    }

    /**
     * 换地址（kk.server），带上 cookie，记下服务器设置的 cookie
     */
    private Response session(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        // Read on every call, so setting kk.server at runtime affects the next request without
        // rebuilding the client.
        String server = System.getProperty("kk.server");
        if (!TextUtils.isEmpty(server)) {
            HttpUrl base = HttpUrl.get(server);
            // Only the scheme, host and port change: a request to /baseapi/file/upload keeps that
            // path and its query but goes to the kk.server host and port.
            url = url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        }
        Request.Builder builder = request.newBuilder().url(url);
        String cookie = cookieHeader();
        if (!TextUtils.isEmpty(cookie)) {
            // header replaces any Cookie header the request already had, so the stored cookies are
            // sent in its place.
            builder.header("Cookie", cookie);
        }
        Response response = chain.proceed(builder.build());
        // Set-Cookie headers are parsed against the final response's URL, so cookies from the
        // rewritten host are accepted.
        List<Cookie> received = Cookie.parseAll(response.request().url(), response.headers());
        if (!received.isEmpty()) {
            saveCookies(received);
        }
        return response;
    }

    /**
     * Synchronized with cookieHeader and saveCookies, because loadCookies runs on the caller's
     * thread while the other two run inside the interceptor on OkHttp's threads.
     */
    private synchronized void loadCookies() {
        cookies.clear();
        String saved = new PrefsWrapper("loginMessage", Context.MODE_PRIVATE).getString("cookie", "");
        // Splits on ';' and then at the first '=': "a=b; c=d" gives a→b and c→d, "t=x=y" gives
        // t→"x=y", and pieces without '=' or starting with it are skipped.
        for (String pair : saved.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    private synchronized String cookieHeader() {
        StringBuilder header = new StringBuilder();
        // Rebuilds the header in insertion order: a→b followed by c→d yields "a=b; c=d", the same
        // form loadCookies parses.
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return header.toString();
    }

    private synchronized void saveCookies(List<Cookie> received) {
        for (Cookie cookie : received) {
            // 过期的 cookie 是服务器要删除它
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                cookies.remove(cookie.name());
            } else {
                cookies.put(cookie.name(), cookie.value());
            }
        }
        // Saves the whole map after every response that sets cookies, so a later loadCookies, in
        // this process or a new one, restores it.
        new PrefsWrapper("loginMessage", Context.MODE_PRIVATE).putString("cookie", cookieHeader());
    }

    private static byte[] readFile(File file) throws IOException {
        // Reads the whole file into memory; the finally block closes the file even when the read
        // fails.
        BufferedSource source = Okio.buffer(Okio.source(file));
        try {
            return source.readByteArray();
        } finally {
            source.close();
        }
    }

    /**
     * 写出请求体时统计已发送的字节数，回调 onProgress
     */
    private static class ProgressBody extends RequestBody {
        /**
         * Type and length are taken from the wrapped body, so the request headers match what is
         * written.
         */
        private final RequestBody body;
        private final ResponseCallback callback;

        ProgressBody(RequestBody body, ResponseCallback callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // max is the full body length, or -1 if it is unknown, and it is passed unchanged with
            // each report.
            final long max = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Counts only after the delegate write succeeds. For example, a 300 KB body
                    // written in three 100 KB chunks reports 100, 200 and 300 KB against max.
                    super.write(source, byteCount);
                    written += byteCount;
                    callback.progress(written, max);
                }
            });
            body.writeTo(counting);
            // Flushes the counting buffer so the last buffered bytes reach the real sink and get
            // reported before writeTo returns.
            counting.flush();
        }
    }
}
