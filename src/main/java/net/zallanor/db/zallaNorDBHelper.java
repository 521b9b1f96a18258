package net.zallanor.db;

import net.zallanor.config.CheckOverflowConfig;
import net.zallanor.data.model.ScreenshotDBEntity;
import net.zallanor.db.overflow.controller.OverflowDBController;
import net.zallanor.db.sampling.controller.SamplingDBController;
import net.zallanor.db.screenshot.controller.ScreenshotDBController;

import org.json.JSONArray;

/**
 * Singleton facade over the screenshot, sampling and overflow controllers; it holds no state of
 * its own.
 */
public class zallaNorDBHelper {

    private ScreenshotDBController mScreenDBController;
    private SamplingDBController mSamplingDBController;
    private OverflowDBController mOverflowDBController;

    /**
     * Fetches each controller singleton once; the helper keeps those references for its whole
     * life.
     */
    private zallaNorDBHelper() {
        mScreenDBController = ScreenshotDBController.getInstance();
        mSamplingDBController = SamplingDBController.getInstance();
        mOverflowDBController = OverflowDBController.getInstance();
    }

    /**
     * The holder idiom builds the instance on first call, and class loading makes that thread-safe
     * without locks.
     */
    public static zallaNorDBHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    public JSONArray getStatisticResult() {
        return mSamplingDBController.getStatisticResult();
    }

    public String getSamplingLanguage() {
        return mSamplingDBController.getSamplingLanguage();
    }

    private static class LazyHolder {
        static final zallaNorDBHelper INSTANCE = new zallaNorDBHelper();
    }

    /**
     * 存储新的截屏数据
     *
     * @param pageId              页面ID
     * @param screenshotTimeStamp 截屏的时间
     * @param savedPath           截屏文件的保存路径
     * @param codeJson            当次截屏的全部的code
     */
    public void storeScreenshots(String pageId, long screenshotTimeStamp, String savedPath, String codeJson) {
        // The arguments are passed on unchanged and in the same order.
        mScreenDBController.storeScreenshot(pageId, screenshotTimeStamp, savedPath, codeJson);
    }

    /**
     * 根据图片地址查询数据表中存储的当时截屏时的数据
     *
     * @param imagePath 截屏图片地址
     */
    public ScreenshotDBEntity getTargetScreenshotInfo(String imagePath) {
        return mScreenDBController.getTargetScreenshotInfo(imagePath);
    }

    /**
     * 更新截屏记录中相关的code
     *
     * @param imagePath    截屏图片地址
     * @param updatedCodes 更新后的code
     */
    public void updateRelatedCodes(String imagePath, String updatedCodes) {
        // Forwards to the screenshot controller, passing the new codes string as given.
        mScreenDBController.updateRelatedCodes(imagePath, updatedCodes);
    }

    /**
     * 删除该截屏的历史记录
     *
     * @param imagePath 截屏图片地址
     */
    public void deleteScreenshotRecord(String imagePath) {
        mScreenDBController.deleteScreenshotRecord(imagePath);
    }

    /**
     * 记录获取到的code
     *
     * @param isEvaluate 是否为评价
     * @param code
     */
    public void storeCodeRetrieved(boolean isEvaluate, String code) {
        // The isEvaluate flag is passed through as given.
        mSamplingDBController.storeCodeRetrieved(isEvaluate, code);
    }

    public void clearSamplingResultDatabase() {
        // Delegates to clearSamplingDatabase on the sampling controller.
        mSamplingDBController.clearSamplingDatabase();
    }

    public JSONArray getOverflowResults() {
        return mOverflowDBController.getOverflowResults();
    }

    public void storeOverflowInfo(CheckOverflowConfig config) {
        mOverflowDBController.storeOverflowInfo(config);
    }

    public void clearOverflowDatabase() {
        mOverflowDBController.clearOverflowDatabase();
    }
}
