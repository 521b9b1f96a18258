package net.zallanor.logic.callback;

/**
 * 描述：翻译汉化成功后，将翻译内容回调给调用者
 */
public interface OnTranslationPreparedListener {

    /**
     * @param locally 本地翻译还是服务器
     */
    void onDataRetrieved(boolean locally, String trans);
}
