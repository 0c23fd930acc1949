/*
 * Supplies a plain View, named RctGradient3 for JS, whose only content is the R.drawable.gradient3
 * background.
 */
package com.rallato.Module.RallaToModule.nativeview;

import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.rallato.R;

public class RctGradient3 extends SimpleViewManager<View> {
    @Override
    public String getName() {
        return "RctGradient3";
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        // No custom props are declared, so JS styles can set only the standard view properties.
        View view=new View(reactContext);
        view.setBackgroundResource(R.drawable.gradient3);
        return view;
    }
}
