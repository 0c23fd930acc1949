/*
 * Renders the package's views and checks what they draw: gradient backgrounds against their
 * drawable resources, the frame animation's progress, the two waves' colours and movement across
 * detach and reattach, and the schedule dial's highlighted ticks. draw lays a view out at 200 by
 * 200 and paints it into a fresh bitmap. count tallies pixels of one exact colour. Tests compare
 * renders taken at different moments.
 */
package com.rallato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallato.MyViewModule.MySchedules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeViewsTest {
    private final Host host = new Host();

    private static Bitmap draw(View view) {
        // Both specs are EXACTLY 200, so the view's size does not depend on its own measuring.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int count(Bitmap bitmap, int color) {
        int found = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Whole ARGB values are compared, so blended edge pixels are not counted.
                found += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return found;
    }

    @Test
    public void eachGradientViewHasItsOwnGradient() {
        int[] drawables = {R.drawable.gradient1, R.drawable.gradient2, R.drawable.gradient3, R.drawable.gradient4};
        String[] names = {"RctGradient", "RctGradient2", "RctGradient3", "RctGradient4"};
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < names.length; i++) {
            // Tags count from 1; a background that is not a GradientDrawable fails the cast.
            int[] colors = ((GradientDrawable) host.view(names[i], i + 1).getBackground()).getColors();
            assertArrayEquals(((GradientDrawable) host.context.getDrawable(drawables[i])).getColors(), colors);
            // add returns false for a colour list already seen, so no two views may share a
            // gradient.
            assertTrue(seen.add(Arrays.toString(colors)));
        }
    }

    @Test
    public void animationViewRunsTheFrameAnimation() {
        ImageView view = (ImageView) host.view("RctAnimation", 1);
        // The view is put into a set-up activity, and idling the main looper runs whatever it
        // posted.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        AnimationDrawable animation = (AnimationDrawable) view.getDrawable();
        assertTrue(animation.isRunning());
        // Three frames; after 250 ms of looper time the current frame must have changed.
        assertEquals(3, animation.getNumberOfFrames());
        Drawable first = animation.getCurrent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertNotSame(first, animation.getCurrent());
    }

    @Test
    public void wavesDrawInTheirColoursAndMove() throws InterruptedException {
        String[] names = {"RctWaterWave", "RctDryWaterWave"};
        // Blue for the water wave and orange for the dry one; each render needs more than 200
        // pixels of exactly that colour.
        int[] colours = {Color.rgb(18, 133, 196), Color.rgb(255, 153, 0)};
        for (int i = 0; i < names.length; i++) {
            View wave = host.view(names[i], i + 1);
            // The first draw starts the wave. The test then waits in real time with Thread.sleep,
            // not looper time, and compares two renders taken 300 ms apart.
            draw(wave);
            Thread.sleep(300);
            Bitmap first = draw(wave);
            Thread.sleep(300);
            Bitmap later = draw(wave);
            assertTrue(names[i], count(first, colours[i]) > 200);
            assertFalse(names[i], first.sameAs(later));
        }
    }

    @Test
    public void wavesStopWhenDetachedAndMoveAgainWhenAttached() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String name : new String[]{"RctWaterWave", "RctDryWaterWave"}) {
            View wave = host.view(name, 1);
            activity.setContentView(wave);
            shadowOf(Looper.getMainLooper()).idle();
            ((ViewGroup) wave.getParent()).removeView(wave);
            // Once removed, the wave must freeze: two renders 300 ms apart are then identical.
            draw(wave);
            Thread.sleep(300);
            Bitmap stopped = draw(wave);
            Thread.sleep(300);
            assertTrue(name, stopped.sameAs(draw(wave)));
            // Reattaching must restart it, so a render another 300 ms later differs from the
            // frozen one.
            activity.setContentView(wave);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
            assertFalse(name, stopped.sameAs(draw(wave)));
        }
    }

    @Test
    public void dialColoursTheFirstTicks() {
        View dial = host.view("SchedulesView", 1);
        // drawCircle is called on the class, not on the view, and the dial picks up the count when
        // drawn.
        MySchedules.drawCircle(15);
        Bitmap drawn = draw(dial);
        int highlight = Color.rgb(31, 177, 235);
        // With a count of 15, tick 0 is highlighted while ticks 15 and 45 stay white, so only
        // ticks below the count are coloured.
        assertEquals(highlight, drawn.getPixel(100, 5));      // tick 0, at the top
        assertEquals(Color.WHITE, drawn.getPixel(195, 100));  // tick 15, on the right
        assertEquals(Color.WHITE, drawn.getPixel(5, 100));    // tick 45, on the left
        MySchedules.drawCircle(60);
        // A count of 60 reaches tick 45 as well.
        assertEquals(highlight, draw(dial).getPixel(5, 100));
    }
}
