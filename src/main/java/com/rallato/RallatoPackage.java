/*
 * Hands React Native the app's native side: three modules and sixteen view managers, covering
 * waves, frame animation, gradients, hour pickers and the schedule dial. The host calls the two
 * create methods with its application context, and each call builds fresh instances.
 */
package com.rallato;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.rallato.Module.RallaToModule.MessageStorage;
import com.rallato.Module.RallaToModule.WifiAPConfigModule;
import com.rallato.Module.RallaToModule.WifiAutoConnect;
import com.rallato.Module.RallaToModule.nativeview.RctDryWaterWave;
import com.rallato.Module.RallaToModule.nativeview.RctFrameAnmation;
import com.rallato.Module.RallaToModule.nativeview.RctGradient;
import com.rallato.Module.RallaToModule.nativeview.RctGradient2;
import com.rallato.Module.RallaToModule.nativeview.RctGradient3;
import com.rallato.Module.RallaToModule.nativeview.RctGradient4;
import com.rallato.Module.RallaToModule.nativeview.RctWaterWave;
import com.rallato.MyViewModule.RctPicker;
import com.rallato.MyViewModule.RctPicker1_24;
import com.rallato.MyViewModule.RctPicker2_24;
import com.rallato.MyViewModule.RctPicker3_24;
import com.rallato.MyViewModule.RctPicker4_24;
import com.rallato.MyViewModule.RctPicker5_24;
import com.rallato.MyViewModule.RctPicker6_24;
import com.rallato.MyViewModule.SchedulesView;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native side as the React Native host gets it: every module and view manager.
 */
public class RallatoPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Only the modules receive the ReactApplicationContext; the view managers are built
        // without one.
        return Arrays.<NativeModule>asList(new MessageStorage(reactContext),
                new WifiAPConfigModule(reactContext), new WifiAutoConnect(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Two different classes named RctPicker are registered, one from the nativeview package
        // and one from MyViewModule, so the first is written with its full name. React Native
        // tells managers apart by getName(), so those two must report different names.
        return Arrays.<ViewManager>asList(new RctWaterWave(), new RctDryWaterWave(),
                new RctFrameAnmation(), new RctGradient(), new RctGradient2(), new RctGradient3(),
                new RctGradient4(), new com.rallato.Module.RallaToModule.nativeview.RctPicker(),
                new RctPicker(), new RctPicker1_24(), new RctPicker2_24(), new RctPicker3_24(),
                new RctPicker4_24(), new RctPicker5_24(), new RctPicker6_24(), new SchedulesView());
    }
}
