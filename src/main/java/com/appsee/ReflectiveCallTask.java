package com.appsee;

import java.lang.reflect.Method;

/**
 * Task that dispatches a proxied method call to the keyboard visibility monitor
 *
 * @hide
 */
class ReflectiveCallTask implements ExecutableTask {

    /**
     * @hide
     */
    final ReflectiveProxyHandler target;

    /**
     * @hide
     */
    final Method method;

    /**
     * @hide
     */
    final Object[] args;

    ReflectiveCallTask(final ReflectiveProxyHandler target, final Method method, final Object[] args) {
        this.target = target;
        this.method = method;
        this.args = args;
    }

    @Override
    public void execute() throws Exception {
        KeyboardVisibilityMonitor.dispatchEvent(this.target.listener, this.method.getName(), this.args);
    }
}
