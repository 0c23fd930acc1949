/*
 * Registers DryWaterWave as the React Native view component RctDryWaterWave; each instance is a
 * new view with its own animation thread.
 */
package com.rallato.Module.RallaToModule.nativeview;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class RctDryWaterWave extends SimpleViewManager<DryWaterWave> {
    @Override
    public String getName() {
        return "RctDryWaterWave";
    }

    @Override
    protected DryWaterWave createViewInstance(ThemedReactContext reactContext) {
        return new DryWaterWave(reactContext);
    }
}
