/*
 * Runs services for Robolectric tests the way the platform would, keeping one ServiceController
 * per service class name, created and started through onCreate on first use and shared by every
 * method here. runServices drains the intents Robolectric recorded from startService and skips
 * those that were binds. It hands each remaining intent to onStartCommand, then idles the
 * IntentService worker looper and the main looper, so each intent's work and results finish before
 * the next. Instances persist across calls until stop destroys them, so stop belongs after each
 * test.
 */
package com.evtatra.murottalalquran30juz;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The platform's part that Robolectric leaves out: it runs the services that the app starts, and
 * connects bindService to a running service. A service instance lives on until the host stops.
 */
final class Host {
    /**
     * Keyed by class name, so a Class object and an intent's ComponentName reach the same
     * controller.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Class names passed to bindable; runServices uses them to tell recorded binds from real
     * starts.
     */
    private final Set<String> bound = new HashSet<>();
    private final ShadowApplication application =
            shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Each startCommand gets the next start id, 1, 2, 3 and so on; stop never resets it.
     */
    private int startId;

    /** The running instance of a service class, created on first use. */
    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> serviceClass) {
        // The unchecked cast holds because the controller for a name is built from Class.forName
        // of that same name.
        return (T) controller(serviceClass.getName()).get();
    }

    /** Lets bindService reach the running instance of a service class. */
    <T extends Service> T bindable(Class<T> serviceClass) {
        T service = service(serviceClass);
        bound.add(serviceClass.getName());
        // Registers the binder returned by one onBind call, so a later bindService to this
        // ComponentName connects to it.
        application.setComponentNameAndServiceForBindService(
                new ComponentName(service, serviceClass), service.onBind(new Intent(service, serviceClass)));
        return service;
    }

    /** Hands each started intent to its service, one at a time, until none is left. */
    void runServices() {
        // Idles the main looper first so starts posted by pending main-thread work are recorded
        // before draining.
        idleMain();
        Intent intent;
        // Intents must be explicit: getComponent is dereferenced for each one handed on.
        while ((intent = application.getNextStartedService()) != null) {
            // Robolectric records a bindService as a start with no action: that one is connected, not started.
            if (intent.getAction() == null && bound.contains(intent.getComponent().getClassName())) continue;
            start(intent);
            // An IntentService's onStartCommand only queues the intent on its worker looper;
            // idling that looper runs the work, then idling the main looper delivers whatever the
            // work posted back.
            idleWorker(controller(intent.getComponent().getClassName()).get());
            idleMain();
        }
    }

    /** onStartCommand alone: an IntentService's work goes on on its own thread. */
    void start(Intent intent) {
        controller(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, ++startId);
    }

    /** Runs the main thread until the condition holds, for up to ten seconds. */
    static boolean waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, and the condition is checked before each idle and
        // sleep.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            idleMain();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports the condition as unmet.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void stop() {
        // destroy runs onDestroy on each instance; the next service call then builds a fresh one.
        for (ServiceController<? extends Service> controller : services.values()) controller.destroy();
        services.clear();
    }

    private static void idleWorker(Service service) {
        if (service instanceof IntentService) {
            // The worker looper sits in IntentService's private field mServiceLooper, reachable
            // only by reflection.
            Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
            shadowOf(looper).idle();
        }
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> controller(String className) {
        return services.computeIfAbsent(className, name -> {
            try {
                // The name must be a Service subclass loadable here; otherwise the
                // ClassNotFoundException is rethrown as IllegalStateException.
                return Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
