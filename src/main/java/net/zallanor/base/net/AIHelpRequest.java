/*
 * Sends the SDK's HTTP calls through one OkHttpClient, with a 15 s connect and a 30 s read
 * timeout, held by a lazy singleton. Each public method builds a request carrying the same
 * headers, read from Const and UserProfile when it is built. It then hands the request to enqueue,
 * which runs it asynchronously. enqueue reads enveloped replies by their JSON code, msg and data,
 * and raw replies by HTTP status. Successes and failures both reach the callback through the
 * main-thread handler, and a null callback is skipped.
 */
package net.zallanor.base.net;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.zallanor.base.net.callback.BaseCallback;
import net.zallanor.base.net.callback.ReqCallback;
import net.zallanor.base.net.callback.UploadCallback;
import net.zallanor.base.net.json.JsonHelper;
import net.zallanor.base.util.concurrent.ApiExecutorFactory;
import net.zallanor.common.API;
import net.zallanor.common.Const;
import net.zallanor.common.UserProfile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * The SDK's requests to its server. A path is joined to API.REQUEST_SCHEME and API.HOST_URL when
 * it is sent; a full http(s) URL is used as it is.
 */
public class AIHelpRequest {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final int CODE_SUCCESS = 200;
    /**
     * Marks failures that carry no server code: IO errors, bodies that are not JSON or fail to
     * parse, and envelopes missing code.
     */
    private static final int CODE_NETWORK_ERROR = -1;

    private final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private AIHelpRequest() {
    }

    public static AIHelpRequest getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * params must be non-null; its JSON text becomes the body.
     */
    public <T> void requestPostByJson(String url, JSONObject params, ReqCallback<T> callback) {
        Request request = newRequest(getRequestUrl(url))
                .post(RequestBody.create(MEDIA_TYPE_JSON, params.toString()))
                .build();
        enqueue(request, callback, true);
    }

    /**
     * Hears the reply's body as it is, with no envelope: a file.
     */
    public void requestGetByAsync(String url, Map<String, String> params, ReqCallback<String> callback) {
        // HttpUrl.get throws IllegalArgumentException on the caller's thread for a malformed URL.
        // For example, path "/file.json" with params {v=3} becomes scheme+host+"/file.json?v=3".
        HttpUrl.Builder urlBuilder = HttpUrl.get(getRequestUrl(url)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        enqueue(newRequest(urlBuilder.build().toString()).get().build(), callback, false);
    }

    /**
     * The file goes as a multipart form part named "file", typed image/png whatever its extension.
     */
    public <T> void requestUpLoadFile(String url, File file, UploadCallback<T> callback) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file))
                .build();
        enqueue(newRequest(getRequestUrl(url)).post(body).build(), callback, true);
    }

    private static String getRequestUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return API.REQUEST_SCHEME + API.HOST_URL + url;
    }

    /**
     * Header values are read at each call, so changes to Const or UserProfile apply to later
     * requests. OkHttp's Headers.Builder.add throws NullPointerException for a null value.
     */
    private static Request.Builder newRequest(String url) {
        Headers headers = new Headers.Builder()
                .add("appKey", Const.APP_KEY)
                .add("sdkVersion", Const.SDK_VERSION)
                .add("platform", Const.SDK_PLATFORM)
                .add("buildType", Const.BUILD_TYPE)
                .add("appVersion", Const.APP_VERSION)
                .add("language", Const.TARGET_LAN)
                .add("userId", UserProfile.USER_ID)
                .build();
        return new Request.Builder().url(url).headers(headers);
    }

    /**
     * An enveloped reply succeeds with code 200 and hands on its data; any other code fails with
     * the reply's msg, and no reply fails with -1.
     */
    private <T> void enqueue(Request request, final BaseCallback<T> callback, final boolean isEnveloped) {
        // Kept as text so failure callbacks report the final URL, query included.
        final String url = request.url().toString();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failedCallBack(callback, url, CODE_NETWORK_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the body on every path, including the early return and
                // exceptions.
                try (ResponseBody body = response.body()) {
                    // A missing body is read as empty text, which for an enveloped reply fails
                    // JSON parsing and ends in the catch with -1.
                    String text = body == null ? "" : body.string();
                    // Raw replies are judged by HTTP status, and a failure carries the HTTP code
                    // and reason phrase.
                    if (!isEnveloped) {
                        if (response.isSuccessful()) {
                            successCallBack(callback, text);
                        } else {
                            failedCallBack(callback, url, response.code(), response.message());
                        }
                        return;
                    }
                    // Enveloped replies ignore HTTP status. For example, {"code":200,"data":{...}}
                    // parses data into the callback's type, and {"code":500,"msg":"busy"} fails
                    // with 500 and "busy". An HTML error page throws JSONException and fails with
                    // -1.
                    JSONObject reply = new JSONObject(text);
                    int code = reply.optInt("code", CODE_NETWORK_ERROR);
                    if (code == CODE_SUCCESS) {
                        // Without a callback, data is read as String, and successCallBack then
                        // drops the result.
                        successCallBack(callback, JsonHelper.parse(reply.opt("data"), callback == null ? String.class : callback.getType()));
                    } else {
                        failedCallBack(callback, url, code, reply.optString("msg"));
                    }
                } catch (Exception e) {
                    // Also catches Gson errors from JsonHelper.parse, so a data shape that does
                    // not fit T fails with -1 instead of escaping on OkHttp's thread.
                    failedCallBack(callback, url, CODE_NETWORK_ERROR, e.getMessage());
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void successCallBack(final BaseCallback<T> callback, final Object result) {
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onReqSuccess((T) result);
                }
            }
        });
    }

    private static <T> void failedCallBack(final BaseCallback<T> callback, final String url, final int code, final String msg) {
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(url, code, msg);
                }
            }
        });
    }

    /**
     * The holder class is initialised on the first getInstance call, so the client is built once
     * and class initialisation makes that thread-safe.
     */
    private static class LazyHolder {
        static final AIHelpRequest INSTANCE = new AIHelpRequest();
    }
}
