/*
 * Starts an appliance that sees two networks and points the app at it through the
 * rallato.appliance system property. It then builds every native module and view manager from
 * RallatoPackage on a Robolectric application, printing each module name and each created view's
 * class. MessageStorage, WifiAutoConnect and WifiAPConfig are then called the way JavaScript would
 * call them, and each callback prints its arguments. Last, the calls queued for JavaScript on the
 * context are drained and printed until six seconds pass with none. Nothing is asserted; the
 * printed output is the result.
 */
package com.rallato;

import android.view.View;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.rallato.Module.RallaToModule.MessageStorage;
import com.rallato.Module.RallaToModule.WifiAPConfigModule;
import com.rallato.Module.RallaToModule.WifiAutoConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import appliance.Appliance;

/**
 * React Native's part, and no more, with Robolectric as the phone and the appliance's stand-in on
 * this machine: takes the modules and views from the package and calls them as JavaScript would.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Builds a callback that prints the given tag and then every argument; deepToString also
     * expands nested arrays.
     */
    private static Callback print(String call) {
        return args -> System.out.println(call + " answers " + Arrays.deepToString(args));
    }

    @Test
    public void run() throws InterruptedException {
        Appliance appliance = new Appliance(Arrays.asList("home-router", "客厅"), "RALLATO-0001");
        // Set ahead of the context and modules, so the appliance's address is in place before any
        // of them is created.
        System.setProperty("rallato.appliance", appliance.start());
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        RallatoPackage rallatoPackage = new RallatoPackage();

        Map<String, NativeModule> modules = new HashMap<>();
        for (NativeModule module : rallatoPackage.createNativeModules(context)) {
            System.out.println("module " + module.getName());
            modules.put(module.getName(), module);
        }
        ThemedReactContext themedContext = new ThemedReactContext(context, context);
        // Each view gets its own tag, counting up from 1.
        int reactTag = 1;
        for (ViewManager<?> manager : rallatoPackage.createViewManagers(context)) {
            View view = manager.createView(reactTag++, themedContext);
            System.out.println("view " + manager.getName() + ": " + view.getClass().getSimpleName());
        }

        // Modules are looked up by the names they report from getName(); a cast fails with
        // ClassCastException if that name belongs to another type.
        MessageStorage storage = (MessageStorage) modules.get("MessageStorage");
        // The null in the first column lets the table assign the ID, which MessageStorageTest sees
        // come back as 1 for the first row.
        storage.excute("insert into newmessagestorage values (null,'Filter','Time to change the filter',"
                + "'2026-12-17 09:00:00','appliance','RALLATO-0001','user-1')");
        storage.get("select * from newmessagestorage", print("MessageStorage.get"));
        ((WifiAutoConnect) modules.get("WifiAutoConnect")).wifiTest(print("WifiAutoConnect.wifiTest"));
        WifiAPConfigModule apConfig = (WifiAPConfigModule) modules.get("WifiAPConfig");
        apConfig.getWlanInfo(print("WifiAPConfig.getWlanInfo"), print("WifiAPConfig.getWlanInfo error"));
        Thread.sleep(1000); // the module keeps one pending command: let the first go out
        apConfig.getEssidList();

        Object[] event;
        // poll returns null once six seconds pass with no new call, and that ends the loop.
        while ((event = context.getJSCalls().poll(6, TimeUnit.SECONDS)) != null) {
            System.out.println("event " + Arrays.deepToString(event));
        }
        appliance.stop();
    }
}
