package util;

/**
 * Called with the outcome of a request the user or a background task answers later.
 */
public interface PermissionCallback {
    void onPermissionResult(boolean hasPermission);
}
