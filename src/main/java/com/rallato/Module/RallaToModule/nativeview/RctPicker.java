/*
 * Supplies a non-cyclic wheel picker, named RctPickerUi for JS, that lists 17 hour offsets from 3
 * to 19 and reports each selection to JS. The wheel is built and styled once in
 * createViewInstance, and its listener turns the chosen index back into an hour count.
 */
package com.rallato.Module.RallaToModule.nativeview;

import android.graphics.Color;

import com.aigestudio.wheelpicker.WheelPicker;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Arrays;
import java.util.List;

public class RctPicker extends SimpleViewManager<WheelPicker> {
    @Override
    public String getName() {
        return "RctPickerUi";
    }

    @Override
    protected WheelPicker createViewInstance(final ThemedReactContext reactContext) {
        final WheelPicker wheelPicker = new WheelPicker(reactContext);
        // The labels read 'in N hours' for N = 3..19 in order, so index + 3 equals N; any change
        // to this list must keep the +3 below in line.
        List<String> data= Arrays.asList("3小时后","4小时后","5小时后","6小时后","7小时后",
                "8小时后","9小时后","10小时后","11小时后","12小时后","13小时后","14小时后","15小时后",
                "16小时后","17小时后","18小时后","19小时后");
        wheelPicker.setItemTextSize(60);
        wheelPicker.setData(data);
        wheelPicker.setVisibleItemCount(4);
        wheelPicker.setSelectedItemPosition(1);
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
                // For example, position 0 sends 3 and position 16 sends 19; topChange for this
                // view's id reaches the component's onChange prop.
                event.putInt("content", position + 3);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(wheelPicker.getId(), "topChange", event);
            }
        });
        return wheelPicker;
    }
}
