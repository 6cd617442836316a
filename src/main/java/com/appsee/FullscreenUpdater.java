/*
 * Runnable that recomputes the monitor's keyboardShowing flag from three conditions (DeviceInfo's
 * cache allowing the inverse of the fullscreen value, the monitor being visible, and the input
 * method being in fullscreen mode), all of which must hold.
 */
package com.appsee;

class FullscreenUpdater implements Runnable {
    final KeyboardVisibilityMonitor manager;
    final boolean fullscreen;
    FullscreenUpdater(
            final KeyboardVisibilityMonitor keyboardVisibilityManager,
            boolean isFullscreen) {
        manager = keyboardVisibilityManager;
        fullscreen = isFullscreen;
    }

    @Override
    public void run() {
        final boolean old = manager.keyboardShowing;
        manager.keyboardShowing =
                DeviceInfo.getCache().isAllowed(!fullscreen) &&
                manager.isVisible() &&
                manager.inputMethodManager.isFullscreenMode();
        // Comparing with the saved old value sends the listener a call only on a real change; with
        // no listener set, the flag still updates.
        if (old != manager.keyboardShowing && manager.listener != null)
            manager.listener.onStateChanged(manager.keyboardShowing);
    }
}
