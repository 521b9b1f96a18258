package net.zallanor.base.net.callback;

/**
 * The result of a file upload.
 */
public abstract class UploadCallback<T> extends BaseCallback<T> {
}
