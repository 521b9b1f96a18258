package net.zallanor.base.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import net.zallanor.base.mvp.AbsPresenter;

/**
 * An SDK screen: its layout, its views set up in initView, and a presenter made from P with the
 * screen as its view (none for a raw BaseActivity).
 */
public abstract class BaseActivity<P extends AbsPresenter> extends AppCompatActivity {

    protected Context mContext;
    protected P mPresenter;

    public abstract int getLayoutId();

    public abstract void initView();

    /**
     * Whether the screen opens and closes with a fade.
     */
    public boolean isApplyPendingTransition() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the enter fade.
        if (isApplyPendingTransition()) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        setContentView(getLayoutId());
        mContext = this;
        // Made after setContentView and mContext are set. initView runs after it, so initView can
        // use mPresenter.
        mPresenter = createPresenter();
        initView();
    }

    @SuppressWarnings("unchecked")
    private P createPresenter() {
        // Only the direct superclass is read. A subclass of a concrete screen gets no presenter.
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            return null;
        }
        try {
            Class<P> presenterClass = (Class<P>) ((ParameterizedType) superclass).getActualTypeArguments()[0];
            // P needs a public constructor taking a Context.
            P presenter = presenterClass.getConstructor(Context.class).newInstance(this);
            presenter.attachView(this);
            return presenter;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot make the presenter of " + getClass(), e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the exit uses the fade.
        if (isApplyPendingTransition()) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
