/*
 * Draws a ring of 60 tick marks centred in the view and colours the first mWid of them blue and
 * the rest white. Any thread may call the static drawCircle, which stores the count and starts a
 * short thread that posts a message to the static handler. That handler belongs to the most
 * recently constructed instance and calls invalidate, so onDraw repaints on the handler's thread.
 * A detached view clears the handler only if it still owns it.
 */
package com.rallato.MyViewModule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

public class MySchedules extends View {
    private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    static int mWidth;
    static int mHeight;
    static long mWid;
    Paint paint=new Paint();
    private static Handler handler;
    private Handler ownHandler;
    static boolean threadControl = true;
    public MySchedules(Context context) {
        super(context); 

        paint.setColor(Color.rgb(255,255,255));
        /**
         * sp 和 dp的转换
         */
        paint.setStrokeWidth(2 * displayMetrics.density);
        paint.setAntiAlias(true);
        handler = ownHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                invalidate();
            }
        };
    }
    public static void drawCircle(long param){
        mWid = param;
        if(handler!=null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(threadControl) {
                        // Reading the static field once into a local means a detach that nulls it
                        // between the check and the send cannot cause a NullPointerException.
                        Handler current = handler;
                        if(current!=null)
                            current.sendEmptyMessage(1);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = canvas.getWidth();
        mHeight = canvas.getHeight();

        canvas.translate(mWidth / 2, mHeight / 2);

        // Each tick runs 12dp inward from radius a, which is half the height; 60 rotations of 6
        // degrees close the circle, so mWid 15 lights ticks 0 to 14, the quarter clockwise from
        // the top.
        float a=mHeight/2;
        float b=0;
        int d=6;
        // 60 ticks, 6 degrees apart; the first mWid ticks are highlighted
        for(int i=0;i<60;i++){
            if(i>=mWid){
                paint.setColor(Color.rgb(255,255,255));

            }else{
                paint.setColor(Color.rgb(31,177,235));
            }
            canvas.drawLine(b,0-a,b,12*displayMetrics.density-a,paint);
            canvas.rotate(d,b,b);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // only the view that the handler redraws gives it up
        if(handler==ownHandler)
            handler=null;
    }
}
