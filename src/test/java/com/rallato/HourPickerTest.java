/*
 * Checks the hour pickers the way a user would use them. drag dispatches a down, move and up touch
 * sequence at x 50. Each pick is expected as a topChange call to JavaScript that carries the
 * view's tag and a map with message "chosen" and the hour as content. chosen builds that expected
 * call so it can be compared element by element.
 */
package com.rallato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HourPickerTest {
    private final Host host = new Host();

    /** The user's finger: down, a vertical move by dy, up. */
    private static void drag(View picker, float dy) {
        long start = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 50, 300, 0));
        // All three events share the down time; the move comes 50 ms after it and the up 100 ms
        // after it.
        picker.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, 50, 300 + dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
    }

    private Object[] chosen(int reactTag, int hours) {
        WritableMap event = new WritableMap();
        event.putString("message", "chosen");
        event.putInt("content", hours);
        return new Object[]{reactTag, "topChange", event};
    }

    @Test
    public void pickerUiStartsOnFourHoursAndSendsOnlyWhatTheUserPicks() throws InterruptedException {
        View picker = host.view("RctPickerUi", 11);
        // A zero wait only checks that creating the view sent nothing by itself.
        assertNull(host.event("topChange", 0));
        // A five-pixel drag leaves the wheel on its starting hour, 4, which is still reported as
        // chosen.
        drag(picker, -5);
        assertArrayEquals(chosen(11, 4), host.event("topChange", 1000));
    }

    @Test
    public void wheelThatIsNotCyclicStopsOnItsFirstAndLastHours() throws InterruptedException {
        View picker = host.view("RctPicker1_24", 12);
        // A far drag up runs to the end. Because this wheel does not wrap, it stops at 24, and the
        // far drag down stops at 1.
        drag(picker, -100000);
        assertArrayEquals(chosen(12, 24), host.event("topChange", 1000));
        drag(picker, 100000);
        assertArrayEquals(chosen(12, 1), host.event("topChange", 1000));
    }
}
