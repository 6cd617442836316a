package com.meldezo.sdk;

/**
 * Why a full-screen ad failed to load or to show.
 */
public enum AdError {
    NoFill,
    InternalError
}
