package net.zallanor.base.util.luban;

import java.io.File;

/**
 * Compression callback interface
 */

public interface OnCompressListener {
    /**
     * fire before compression
     */
    void onStart();

    /**
     * Compression success calls
     *
     * @param file compressed file
     */
    void onSuccess(File file);

    /**
     * Compression error calls
     *
     * @param e abnormal
     */
    void onError(Throwable e);
}
