/*
 * Streams a successful OkHttp response body into the file at the target path and reports the
 * outcome to a BaseCallback. onFailure handles transport errors. onResponse handles a missing
 * callback, an error status, a missing body and any throwable while copying. Both outcome paths
 * hand the callback off through the handler executor's runOnUiThread, and success passes null as
 * its result.
 */
package net.zallanor.base.net.callback;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.zallanor.base.util.concurrent.ApiExecutor;
import net.zallanor.base.util.concurrent.ApiExecutorFactory;
import net.zallanor.utils.TLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 下载文件响应回调
 * 该回调在子线程接收数据流, 完成后通过 ApiExecutor 子线程转主线程 分发回调
 * 传入目标路径, 通过流数据 写入到该目标路径, 文件不存在会自动创建
 */
public class DownloadCallback<T> implements Callback {
    private static final String TAG = "RequestManager";
    private final BaseCallback<T> reqCallBack;
    /**
     * Opened with FileOutputStream, so an existing file is truncated. A missing parent directory
     * makes the open throw, and that is reported as a failure.
     */
    private final String targetPath;

    public DownloadCallback(BaseCallback<T> reqCallBack, String targetPath) {
        this.reqCallBack = reqCallBack;
        this.targetPath = targetPath;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        TLog.e(TAG, "DownloadCallback onFailure: " + e.toString());
        // 统一处理返回结果
        final String requestUrl = call.request().url().toString();
        // reqCallBack may be null here; the posted runnable checks it before calling onFailure.
        failedCallBack(requestUrl, e.getMessage(), reqCallBack);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        TLog.e("请求 json 结束，得到响应", System.currentTimeMillis()+"");
        final String requestUrl = call.request().url().toString();
        // With no callback nobody would hear the result, so the body is neither read nor written
        // to disk; the response is closed so its connection goes back to the pool.
        if (reqCallBack == null) {
            response.close();
            return;
        }

        if (!response.isSuccessful()) {
            // An error status leaves the target file as it is and is reported as a failure.
            response.close();
            failedCallBack(requestUrl, response.message(), reqCallBack);
            return;
        }

        if (response.body() == null) {
            // A null body is reported with an empty error message.
            failedCallBack(requestUrl, "", reqCallBack);
            return;
        }

        // 文件目标地址
        File file = new File(targetPath);
        InputStream is = null;
        FileOutputStream fos = null;
        TLog.e(TAG, "开始下载 ！！！ " + System.currentTimeMillis());
        try {
            is = response.body().byteStream();
            TLog.e(TAG, "下载获取到 stream ！！！ " + System.currentTimeMillis());
            fos = new FileOutputStream(file);
            // Each read fills at most 500 bytes and returns -1 only at end of stream. A 1200-byte
            // body might be written as 500, 500 and 200 bytes before -1 stops the loop.
            byte[] buffer = new byte[500];
            int len;
            TLog.e(TAG, "开始循环 ！！！ " + System.currentTimeMillis());
            while ((len = is.read(buffer, 0, buffer.length)) >= 0) {
                fos.write(buffer, 0, len);
            }
            TLog.e(TAG, "下载完成 ！！！ " + System.currentTimeMillis());
            successCallBack(reqCallBack);

        } catch (final Throwable e) {
            TLog.e(TAG, "DownloadCallback onResponse catch Exception: " + e.toString());
            failedCallBack(requestUrl, e.getMessage(), reqCallBack);
        } finally {
            // Both streams are closed on every path; either may still be null if an earlier step
            // threw.
            closeQuietly(is);
            closeQuietly(fos);
        }

    }

    // 假如回调不为空，直接回调成功的方法
    private void successCallBack(final BaseCallback<T> callBack) {
        // onReqSuccess runs on the thread runOnUiThread targets, not on the OkHttp thread that did
        // the copy.
        ApiExecutor apiExecutor = ApiExecutorFactory.getHandlerExecutor();
        apiExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqSuccess(null);
                }
            }
        });
    }

    // 失败统一回调
    private void failedCallBack(final String url, final String errorMsg, final BaseCallback<T> callBack) {
        ApiExecutor apiExecutor = ApiExecutorFactory.getHandlerExecutor();
        apiExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    // -1 is the code used for every download failure, whether from the network, an
                    // error status or writing the file.
                    callBack.onFailure(url, -1, errorMsg);
                }
            }
        });
    }

    /**
     * Close errors are printed and swallowed so one failing close neither skips the other nor
     * changes the reported result.
     */
    private void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
