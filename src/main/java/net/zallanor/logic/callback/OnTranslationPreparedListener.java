package net.zallanor.logic.callback;

/**
 * 描述：翻译准备结束后，将结果回调给调用者
 */
public interface OnTranslationPreparedListener {

    /**
     * @param isSuccess 翻译是否准备成功
     * @param message   结果说明，失败时为错误信息
     */
    void onDataRetrieved(boolean isSuccess, String message);
}
