/*
 * Declaration order matters because CoreLog compares ordinals, so each later constant enables more
 * logging calls.
 */
package com.eltenix.core.utils.log;

public enum LogLevel {
    No,
    Verbose,
    Debug,
    Info,
    Warn,
    Error,
    Assert
}
