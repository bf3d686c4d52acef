/*
 * Turns one OkHttp completion into a single outcome and passes it to overridable hooks. OkHttp
 * calls onFailure or onResponse on its worker thread. onResponse reads and closes the body, tries
 * to parse the outer envelope, then chooses success, a server error or an unreadable answer. Each
 * outcome runs its worker-thread hooks inline and then posts the main-thread hooks through a
 * Handler on the main looper; allOnMain moves all of them there. The checked and allOnMain flags
 * are read when the answer arrives, so they must be set before the call is enqueued.
 */
package app.com.kk_patient.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import app.com.kk_patient.bean.net.BaseResponseBean;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 网络请求回调。HttpClient 把它直接交给 OkHttp，结果在这里分发到各个钩子：
 * <ul>
 * <li>成功：onSuccess(工作线程) → onSuccessOnMain、onResponse(主线程)</li>
 * <li>失败：onResponseError 或 onError(message)、onError(code, body)(工作线程) → onErrorOnMain、onFailure(主线程)</li>
 * </ul>
 * code 为 ""、"-1"、"-2" 时没有可用的服务器回答（"" 请求没发出，"-1" 连接失败，"-2" 回答无法读取），
 * 否则为服务器的 code，body 为服务器返回的整个 json（BaseResponseBean，含 message）。
 * post/get 的回调全部在主线程调用。子类按需覆写，所有钩子默认什么都不做。
 */
public class ResponseCallback implements Callback {

    /**
     * Shared parser from HttpClient, so subclasses decode bodies with the same settings.
     */
    protected Gson gson = HttpClient.gson;

    /** 检查外层 code，不是 200 的当作失败（postJsonChecked、post/get、上传） */
    boolean checked;
    /** 所有钩子都在主线程调用（post/get） */
    boolean allOnMain;

    public void onSuccess(String body) {
    }

    public void onSuccessOnMain(String body) {
    }

    public void onResponse(String body) {
    }

    public void onError(String code, String body) {
    }

    public void onErrorOnMain(String code, String body) {
    }

    public void onFailure(String code, String body) {
    }

    /** 没有可用的服务器回答时，异常信息 */
    public void onError(String message) {
    }

    /** 服务器回答了错误 code 时，code 与 message */
    public void onResponseError(String code, String message) {
    }

    /** 服务器的回答带外层 code 时（成功或失败都会先调用） */
    public void onMessage(String code, String body) {
    }

    /** 上传进度，已发送字节数 / 总字节数，主线程 */
    public void onProgress(long progress, long max) {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // String.valueOf turns a null exception message into the text "null", so hooks never
        // receive null here.
        fail("-1", String.valueOf(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        String body;
        try {
            // string() reads the whole body. The finally closes the response on both paths, so the
            // connection is released even when reading fails.
            body = response.body().string();
        } catch (IOException e) {
            fail("-2", String.valueOf(e.getMessage()));
            return;
        } finally {
            response.close();
        }
        // Stays null when the body is not a JSON object, and the checks below then treat the
        // answer as having no outer code.
        BaseResponseBean envelope = null;
        try {
            envelope = gson.fromJson(body, BaseResponseBean.class);
        } catch (JsonParseException e) {
            // 不是 json 对象：postJson 照常当作成功，检查 code 的请求当作无法读取
        }
        String code = envelope == null ? null : envelope.getCode();
        if (code != null) {
            onMessage(code, body);
        }
        // HTTP failure is checked before the envelope. An HTTP 500 whose body has no code reports
        // "500". An HTTP 200 with code "401" fails only when checked; otherwise it still reaches
        // succeed.
        if (!response.isSuccessful()) {
            serverError(code != null ? code : String.valueOf(response.code()), body, envelope);
        } else if (checked && code == null) {
            fail("-2", body);
        } else if (checked && !"200".equals(code)) {
            serverError(code, body, envelope);
        } else {
            succeed(body);
        }
    }

    /**
     * Unless allOnMain is set, onSuccess finishes on the worker thread before the main-thread
     * hooks are posted, so those hooks can rely on its work.
     */
    void succeed(final String body) {
        if (!allOnMain) {
            onSuccess(body);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (allOnMain) {
                    onSuccess(body);
                }
                onSuccessOnMain(body);
                onResponse(body);
            }
        });
    }

    private void serverError(final String code, final String body, final BaseResponseBean envelope) {
        deliverError(code, body, envelope == null ? null : envelope.getMessage(), true);
    }

    /**
     * 没有可用的服务器回答
     */
    void fail(String code, String message) {
        deliverError(code, message, message, false);
    }

    /**
     * answered chooses onResponseError(code, message) for a server reply and onError(message)
     * otherwise; onError(code, body) follows in both cases. When called from fail, body and
     * message are the same exception text.
     */
    private void deliverError(final String code, final String body, final String message, final boolean answered) {
        Runnable errorHooks = new Runnable() {
            @Override
            public void run() {
                if (answered) {
                    onResponseError(code, message);
                } else {
                    onError(message);
                }
                onError(code, body);
            }
        };
        if (!allOnMain) {
            errorHooks.run();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (allOnMain) {
                    errorHooks.run();
                }
                onErrorOnMain(code, body);
                onFailure(code, body);
            }
        });
    }

    /**
     * Posts each update separately, so onProgress runs on the main thread in the order the updates
     * were reported.
     */
    void progress(final long progress, final long max) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onProgress(progress, max);
            }
        });
    }
}
