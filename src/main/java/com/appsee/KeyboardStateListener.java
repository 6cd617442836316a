package com.appsee;

/**
 * @hide
 */
interface KeyboardStateListener {

    /**
     * @hide
     */
    void onStateChanged(boolean enabled);

    /**
     * @hide
     */
    void onStateChangedWithExtra(boolean enabled, boolean showing);

}
