package com.eltenix.cheat.listener;

import com.eltenix.cheat.consts.TimeStatus;

/**
 * Time verifying listener
 * 
 * Must be implemented in order to handle time verification result
 */
public interface OnTimeVerifyListener {

    /**
     * Time verification result handler
     * 
     * @param status verification result
     */
    void onVerify(TimeStatus status);
    
}
