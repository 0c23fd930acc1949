/*
 * Supplies an ImageView, under the JS name RctAnimation, that plays the frame animation in
 * R.drawable.animation from the moment it is created.
 */
package com.rallato.Module.RallaToModule.nativeview;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.rallato.R;

public class RctFrameAnmation extends SimpleViewManager<ImageView> {
    @Override
    public String getName() {
        return "RctAnimation";
    }

    @Override
    protected ImageView createViewInstance(ThemedReactContext reactContext) {
        ImageView imageView = new ImageView(reactContext);
        // The cast throws ClassCastException unless that resource is an animation-list drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) reactContext.getResources().getDrawable(R.drawable.animation);
        animationDrawable.start();
        imageView.setImageDrawable(animationDrawable);
        return imageView;
    }
}
