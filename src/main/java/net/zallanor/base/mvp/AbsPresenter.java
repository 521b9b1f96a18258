package net.zallanor.base.mvp;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import net.zallanor.base.net.AIHelpRequest;
import net.zallanor.base.net.callback.ReqCallback;
import net.zallanor.utils.SpUtil;

import org.json.JSONObject;

/**
 * A presenter with its screen (V) and, where R is a class, a repository made for it.
 */
public abstract class AbsPresenter<V, R extends IRepository> {

    protected Context mContext;
    protected V mView;
    protected R mRepo;
    protected SpUtil mSp;

    public AbsPresenter(Context context) {
        mContext = context;
        mSp = SpUtil.getInstance();
        mRepo = createRepository();
    }

    @SuppressWarnings("unchecked")
    private R createRepository() {
        // Only the direct superclass is read. A subclass of a concrete presenter gets null here.
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            return null;
        }
        // Index 1 is R. Null when R is an interface, such as IRepository itself.
        Type repoType = ((ParameterizedType) superclass).getActualTypeArguments()[1];
        if (!(repoType instanceof Class) || ((Class<?>) repoType).isInterface()) {
            return null;
        }
        try {
            // R needs a no-argument constructor, or the presenter cannot be made. This runs from
            // the constructor, before the subclass's fields are set.
            return ((Class<R>) repoType).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot make the repository " + repoType, e);
        }
    }

    /**
     * The view stays attached after its screen finishes, so late replies still reach it.
     */
    public void attachView(V view) {
        mView = view;
    }

    protected <T> void post(String url, JSONObject params, ReqCallback<T> callback) {
        AIHelpRequest.getInstance().requestPostByJson(url, params, callback);
    }
}
