/*
 * Public callback with separate methods for a granted or a refused request.
 */
package net.zallanor.ui.floatwindow;

public interface PermissionListener {

    void onSuccess();

    void onFail();
}
