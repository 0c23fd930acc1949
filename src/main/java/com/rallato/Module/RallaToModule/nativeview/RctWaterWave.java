/*
 * Registers WaterWave as the React Native view component RctWaterWave; each instance is a new view
 * with its own animation thread.
 */
package com.rallato.Module.RallaToModule.nativeview;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class RctWaterWave extends SimpleViewManager<WaterWave> {
    @Override
    public String getName() {
        return "RctWaterWave";
    }

    @Override
    protected WaterWave createViewInstance(ThemedReactContext reactContext) {
        return new WaterWave(reactContext);
    }
}
