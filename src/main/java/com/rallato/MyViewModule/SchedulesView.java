/*
 * Exposes MySchedules to React Native as the native component SchedulesView, creating a new
 * tick-ring view for each instance JavaScript renders.
 */
package com.rallato.MyViewModule;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class SchedulesView extends SimpleViewManager<MySchedules> {

    @Override
    protected MySchedules createViewInstance(ThemedReactContext reactContext) {
        return new MySchedules(reactContext);
    }

    @Override
    public String getName() {
        return "SchedulesView";
    }
}
