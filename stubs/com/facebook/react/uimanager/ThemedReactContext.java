// Stand-in for React Native's ThemedReactContext: the context that views are made in. Its
// JavaScript calls reach the same host queue as those of the ReactApplicationContext.
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base, reactApplicationContext.getJSCalls());
    }
}
