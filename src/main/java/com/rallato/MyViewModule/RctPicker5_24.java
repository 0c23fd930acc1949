/*
 * Registers a native wheel picker for React Native as RctPicker5_24, with 20 hour labels from 5 to
 * 24. createViewInstance creates and styles a WheelPicker for each JavaScript use. On every
 * selection its listener emits a topChange event for the view's id, which React Native routes to
 * the component's onChange prop.
 */
package com.rallato.MyViewModule;

import android.graphics.Color;

import com.aigestudio.wheelpicker.WheelPicker;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Arrays;
import java.util.List;

public class RctPicker5_24 extends SimpleViewManager<WheelPicker> {
    @Override
    public String getName() {
        return "RctPicker5_24";
    }

    @Override
    protected WheelPicker createViewInstance(final ThemedReactContext reactContext) {
        final WheelPicker wheelPicker = new WheelPicker(reactContext);
        List<String> data=Arrays.asList("5小时后","6小时后","7小时后","8小时后","9小时后","10小时后"
                ,"11小时后","12小时后","13小时后","14小时后","15小时后","16小时后","17小时后","18小时后","19小时后","20小时后","21小时后"
                ,"22小时后","23小时后","24小时后");
        wheelPicker.setItemTextSize(60);
        wheelPicker.setData(data);
        wheelPicker.setVisibleItemCount(5);
        wheelPicker.setSelectedItemPosition(0);
        wheelPicker.setCyclic(false);
        wheelPicker.setIndicator(true);
        wheelPicker.setIndicatorSize(2);
        wheelPicker.setIndicatorColor(Color.rgb(205,205,205));
        wheelPicker.setAtmospheric(true);
        wheelPicker.setCurved(true);
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                WritableMap event = Arguments.createMap();
                event.putString("message", "chosen");
                // The list opens at 5, so position plus 5 is the labelled hour: position 0 sends 5
                // and position 19 sends 24. A different first label needs a matching offset.
                event.putInt("content", position+5);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(wheelPicker.getId(), "topChange",event);
            }
        });
        return wheelPicker;
    }

}
