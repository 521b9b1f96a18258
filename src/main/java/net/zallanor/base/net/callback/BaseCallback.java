package net.zallanor.base.net.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import net.zallanor.utils.TLog;

/**
 * A request's result, heard on the UI thread; T is the type the reply's data is read into.
 */
public abstract class BaseCallback<T> {

    private static final String TAG = "RequestManager";

    private final Type mType;

    public BaseCallback() {
        // Reads T from the direct superclass, as in new ReqCallback<Foo>() {}. A raw subclass
        // falls back to String.
        Type superclass = getClass().getGenericSuperclass();
        mType = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : String.class;
    }

    public Type getType() {
        return mType;
    }

    public abstract void onReqSuccess(T result);

    /**
     * Logs the URL, then hands on to the two-argument form. Its return value is not used here.
     */
    public void onFailure(String url, int errorCode, String errorMsg) {
        TLog.e(TAG, "Request failed: " + url);
        onFailure(errorCode, errorMsg);
    }

    /**
     * @return whether the failure was handled
     */
    public boolean onFailure(int errorCode, String errorMsg) {
        TLog.e(TAG, "onFailure, code: " + errorCode + ", msg: " + errorMsg);
        return false;
    }
}
