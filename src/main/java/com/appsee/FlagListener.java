package com.appsee;

/**
 * @hide
 */
interface FlagListener {

    /**
     * @hide
     */
    void onStateChanged(boolean enabled);

    /**
     * @hide
     */
    void onStateChangedWithExtra(boolean enabled, boolean showing);

}
