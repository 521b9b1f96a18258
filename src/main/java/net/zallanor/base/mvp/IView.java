/*
 * States a view can show: loading, empty, error, network error, restored.
 */
package net.zallanor.base.mvp;

public interface IView {
    void showLoading();    // 显示进度条
    void showEmpty(int...reason);
    void showError(String errorMsg);
    void showNetError();
    void restoreViewState();  // 恢复页面数据
}
