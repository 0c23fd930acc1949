// Replacement for the wheel picker of com.aigestudio.wheelpicker, which no registry here serves:
// our own small View, written from what the hour-picker view managers call. The selected item
// stands in the middle of the visible rows; a vertical drag turns the wheel, and when the finger
// lifts it settles on the nearest item and tells the listener.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private int itemTextSize = 24;
    private int visibleItemCount = 5;
    private int selectedItemPosition;
    private boolean cyclic;
    private boolean indicator;
    private int indicatorSize = 1;
    private int indicatorColor = Color.GRAY;
    private boolean atmospheric;
    private boolean curved;
    private OnItemSelectedListener onItemSelectedListener;
    // how far the wheel has been turned from the selected item by the finger, in pixels
    private float scrolled;
    private float lastTouchY;

    /**
     * Only a plain Context constructor is offered here, so no layout attributes are read. The
     * library's picker also takes an AttributeSet.
     */
    public WheelPicker(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<?> data) {
        this.data = data;
        setSelectedItemPosition(selectedItemPosition);
    }

    public void setItemTextSize(int size) {
        itemTextSize = size;
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        invalidate();
    }

    /** Moves the wheel to that item without telling the listener. */
    public void setSelectedItemPosition(int position) {
        selectedItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        scrolled = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setIndicator(boolean hasIndicator) {
        indicator = hasIndicator;
        invalidate();
    }

    public void setIndicatorSize(int size) {
        indicatorSize = size;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setAtmospheric(boolean hasAtmospheric) {
        atmospheric = hasAtmospheric;
        invalidate();
    }

    public void setCurved(boolean isCurved) {
        curved = isCurved;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private int itemHeight() {
        return itemTextSize * 3 / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        // the item in the middle, with the fraction that the wheel stands between two items
        float middle = selectedItemPosition + scrolled / itemHeight;
        int half = visibleItemCount / 2 + 1;
        for (int row = (int) Math.floor(middle) - half; row <= (int) Math.ceil(middle) + half; row++) {
            if (!cyclic && (row < 0 || row >= data.size())) {
                continue;
            }
            float distance = Math.min(1f, Math.abs(row - middle) / half);
            paint.setColor(Color.BLACK);
            paint.setAlpha(atmospheric ? (int) (255 * (1 - 0.75f * distance)) : 255);
            // Curving here only shrinks the text by the cosine of its distance from the middle.
            // The library's picker instead turns each row in 3D with a camera.
            paint.setTextSize(curved ? (float) (itemTextSize * Math.cos(distance * Math.PI / 3)) : itemTextSize);
            float y = centerY + (row - middle) * itemHeight - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(String.valueOf(data.get(Math.floorMod(row, data.size()))), getWidth() / 2f, y, paint);
        }
        if (indicator) {
            paint.setColor(indicatorColor);
            paint.setStrokeWidth(indicatorSize);
            canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
            canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // the finger going up brings the later items to the middle
                scrolled += lastTouchY - event.getY();
                lastTouchY = event.getY();
                if (!cyclic) {
                    scrolled = Math.max(-selectedItemPosition * itemHeight(),
                            Math.min(scrolled, (data.size() - 1 - selectedItemPosition) * itemHeight()));
                }
                invalidate();
                return true;
            // Lifting the finger snaps straight to the nearest item, with no fling or settling
            // animation. The library's picker instead flings with the finger's speed and only
            // tells the listener once the wheel has scrolled to rest.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (data.isEmpty()) {
                    return true;
                }
                int position = Math.floorMod(selectedItemPosition + Math.round(scrolled / itemHeight()), data.size());
                setSelectedItemPosition(position);
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(this, data.get(position), position);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
