package net.zallanor.logic.screenshot;

/**
 * What becomes of a screenshot being saved.
 */
public class GlobalScreenshot {

    public interface OnSaveScreenshotCallback {
        /**
         * @param savedPath the PNG's path, as listing its folder gives it
         */
        void onPrepared(String savedPath);

        /**
         * This is called instead of onPrepared, and msg may be null where the exception carries no
         * message.
         */
        void onFailure(String msg);
    }
}
