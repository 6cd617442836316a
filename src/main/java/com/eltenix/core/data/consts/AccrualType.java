/*
 * Tells whether a currency accrual was earned or purchased.
 */
package com.eltenix.core.data.consts;

/**
 * Accrual types
 */
public enum AccrualType {
    Earned,
    Purchased
}
