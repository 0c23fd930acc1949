// Stand-in for React Native's WritableArray: a plain Java list that the host reads back.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableArray extends ArrayList<Object> {
    public void pushString(String value) {
        add(value);
    }

    public void pushInt(int value) {
        add(value);
    }

    public void pushMap(WritableMap map) {
        add(map);
    }
}
