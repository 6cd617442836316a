/*
 * Task that, when executed, asks native extensions to save the main thread's id.
 */
package com.appsee;

final class MainThreadIdSaver implements ExecutableTask {
    @Override
    public void execute() throws Exception {
        AppseeNativeExtensions.saveMainThreadId();
    }
}
