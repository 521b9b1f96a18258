/*
 * Presenter tied to a view of type V between attachView and detachView.
 */
package net.zallanor.base.mvp;

public interface IPresenter<V extends IView> {
    void attachView(V view);
    void detachView();
}
