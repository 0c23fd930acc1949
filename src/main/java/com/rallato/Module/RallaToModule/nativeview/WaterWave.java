/*
 * Animates two sine-wave bands moving in opposite directions: an opaque blue fill between the top
 * edge and one wave, and a translucent white fill from a second wave to the bottom edge. A
 * background thread increments the phase counter, rebuilds both paths under the view's lock and
 * messages a Handler that calls invalidate. onDraw then paints the paths under the same lock.
 * onDraw also records the canvas size that later rebuilds use, so any rebuild made before the
 * first draw has width 0 and holds only the closing edges.
 */
package com.rallato.Module.RallaToModule.nativeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.view.View;

//两层水波：上层波与下层波向相反方向移动
public class WaterWave extends View {
    int controlNum=0;
    Handler handler;
    Thread thread;
    Runnable runnable;
    volatile boolean threadControl=true;
    Paint paint,paint1;
    Path path,path1;
    int mWidth,mHeight;
    public WaterWave(Context context){
        super(context);
        paint=new Paint();
        paint.setColor(Color.rgb(18,133,196));
        paint.setStrokeWidth(1);
        //消除锯齿
        paint.setAntiAlias(true);
        paint1=new Paint();
        paint1.setColor(Color.argb(50,255,255,255));
        paint1.setAntiAlias(true);
        paint1.setStrokeWidth(1);
        path=new Path();
        path1=new Path();
        // Created without a Looper argument, this Handler binds to the constructing thread, so
        // invalidate runs there; the message code is ignored.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                invalidate();
            }
        };
        // The worker advances the wave every 100 ms (about 10 frames/s), rebuilds both paths and
        // asks for a redraw. It loops while threadControl is true, which detaching the view clears.
        thread=new Thread(runnable=new Runnable() {
            @Override
            public void run() {
                while(threadControl){
                    controlNum++;
                    setPath();
                    setPath1();
                    handler.sendEmptyMessage(1);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth=canvas.getWidth();
        mHeight=canvas.getHeight();
        //抗锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        synchronized (this) {
            canvas.drawPath(path,paint);
            canvas.drawPath(path1,paint1);
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the worker that detaching stopped; one that is still asleep just goes on.
        threadControl=true;
        if(!thread.isAlive()){
            thread=new Thread(runnable);
            thread.start();
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        threadControl=false;
    }
    private synchronized void setPath(){
        path.reset();
        for(int i=0;i<mWidth;i++) {
            //确定y，振幅15
            double norm_y=15*Math.sin((i/2+controlNum*18)*Math.PI/180)+15;
            path.lineTo(i,(float)norm_y);
        }
        //闭合路径：连到view的右上角和左上角
        path.lineTo(mWidth,0);
        path.lineTo(0,0);
        path.close();
    }
    private synchronized void setPath1(){
        path1.reset();
        for(int i=0;i<mWidth;i++) {
            //确定y，振幅15
            float norm_y=(float)(15*Math.sin((i/2-controlNum*9)*Math.PI/180)+15);
            path1.lineTo(i,norm_y);
        }
        //闭合路径：连到view的右下角和左下角
        path1.lineTo(mWidth,mHeight);
        path1.lineTo(0,mHeight);
        path1.close();
    }
}
