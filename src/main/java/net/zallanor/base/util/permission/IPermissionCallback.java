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
     * Takes the same arguments as onPermissionRational; the shown code does not show when one is
     * called rather than the other.
     */
    void onPermissionIgnored(String permission, String rationalMsg);
}
