/*
 * Plays the React Native host for the tests. It makes a ReactApplicationContext on the Robolectric
 * application, takes the package's modules once, and builds views by manager name on demand.
 * Callbacks from callback() push their arguments onto answers, which answer() drains, while
 * event() reads the context's queue of calls to JavaScript. Both queues are consumed as they are
 * read, so a call that event() reads and passes over is gone for later waits.
 */
package com.rallato;

import android.view.View;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The React Native host's part in the tests: what the package hands out, and what reaches JS. */
public class Host {
    public final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    private final RallatoPackage rallatoPackage = new RallatoPackage();
    /**
     * Created once per Host, so every module() call for a name returns the same instance.
     */
    private final List<NativeModule> modules = rallatoPackage.createNativeModules(context);
    /** Every answer given to {@link #callback()}, in order. */
    public final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

    /**
     * The cast is unchecked: a wrong T only shows up as ClassCastException where the result is
     * assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) {
                return (T) module;
            }
        }
        throw new AssertionError("no module " + name);
    }

    public View view(String name, int reactTag) {
        // Every call builds a fresh set of managers, so views from two calls come from different
        // manager instances.
        for (ViewManager<?> manager : rallatoPackage.createViewManagers(context)) {
            if (manager.getName().equals(name)) {
                return manager.createView(reactTag, new ThemedReactContext(context, context));
            }
        }
        throw new AssertionError("no view manager " + name);
    }

    public Callback callback() {
        // Each call gives a new callback, but all of them feed the one answers queue.
        return answers::add;
    }

    public Object answer() throws InterruptedException {
        // Waits up to ten seconds; gives null on timeout, otherwise only the first argument.
        Object[] args = answers.poll(10, TimeUnit.SECONDS);
        return args == null ? null : args[0];
    }

    /** The next call to JavaScript that names this event (its arguments), or null after the wait. */
    public Object[] event(String name, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Object[] call;
        // The remaining time shrinks each round, so the total wait stays near millis. With millis
        // 0, poll returns at once with whatever is already queued. Calls that do not name the
        // event are dropped.
        while ((call = context.getJSCalls().poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (Arrays.asList(call).contains(name)) {
                return call;
            }
        }
        return null;
    }
}
