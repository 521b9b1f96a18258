package net.zallanor.base.net.callback;

/**
 * The result of a JSON request.
 */
public abstract class ReqCallback<T> extends BaseCallback<T> {
}
