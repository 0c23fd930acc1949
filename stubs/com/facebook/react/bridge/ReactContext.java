// Stand-in for React Native's ReactContext: an Android Context wrapping the application. There is
// no JavaScript engine here: every call made on a module that getJSModule hands out is queued, in
// order, as its arguments (for an event: its name and payload), and the host reads them from
// getJSCalls().
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ReactContext extends ContextWrapper {
    private final BlockingQueue<Object[]> jsCalls;

    public ReactContext(Context base) {
        this(base, new LinkedBlockingQueue<>());
    }

    protected ReactContext(Context base, BlockingQueue<Object[]> jsCalls) {
        super(base);
        this.jsCalls = jsCalls;
    }

    public <T> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(),
                new Class<?>[]{moduleInterface}, (proxy, method, args) -> {
                    jsCalls.add(args);
                    return null;
                }));
    }

    public BlockingQueue<Object[]> getJSCalls() {
        return jsCalls;
    }
}
