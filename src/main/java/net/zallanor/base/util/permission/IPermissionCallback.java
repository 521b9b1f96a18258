package net.zallanor.base.util.permission;

/**
 * Callback for the outcome of a permission request; each method receives the permission string it
 * concerns.
 */
public interface IPermissionCallback {
    // cancel permission
    void onPermissionDenied(String permission);

    // select never permission
    void onPermissionRational(String permission, String rationalMsg);

    /**
     * Takes the same arguments as onPermissionRational.
     */
    void onPermissionIgnored(String permission, String rationalMsg);
}
