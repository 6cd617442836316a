package com.eltenix.cheat.listener;

import com.eltenix.cheat.consts.VerifyStatus;

/**
 * Timestamp hash signature verify listener
 * 
 * Must be implemented in order to handle signature verify result
 */
public interface OnVerifyListener {

    /**
     * Timestamp verify result handler
     * 
     * @param status operation result
     */
    void onVerify(VerifyStatus status);
    
}
