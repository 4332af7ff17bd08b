/*
 * Keeps one static, process-wide flag; OverlayLauncher sets it to true just before starting
 * OverlayPermissionActivity in overlay mode.
 */
package com.naver.plug.cafe.ui.overlay.lifecycle;

/**
 * 오버레이로의 전환 요청 플래그 스태틱 클래스
 */
public class OverlayState {

    private static boolean overlayRequested;

    public static boolean isOverlayRequested() {
        return overlayRequested;
    }

    public static void setOverlayRequested(boolean samrtPlugRecor_requested) {
        overlayRequested = samrtPlugRecor_requested;
    }
}
