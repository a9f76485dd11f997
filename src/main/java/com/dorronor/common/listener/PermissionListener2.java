package com.dorronor.common.listener;

/** The answer to a runtime permission request; onDeniedWithNeverAsk when the system will not ask again. */
public interface PermissionListener2 {
    void onGranted();

    void onDenied();

    void onDeniedWithNeverAsk();
}
