/*
 * Forwards the activity's lifecycle events to registered plugin classes by reflection.
 * Registration adds a class once to a shared static list under the Common.class lock. Each
 * lifecycle method passes its name, exact parameter types and arguments to dispatch. Dispatch
 * copies the list under that same lock, then calls the matching public static method on each class
 * in registration order. The file also gives a main-thread Handler and the app's version name.
 */
package com.cynovia.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the activity's lifecycle on to every registered plugin class: each call invokes the public
 * static method of the same name and parameters on each class that has one.
 */
public class Common {

    /**
     * Registration order is dispatch order. The list is guarded by the Common.class lock, which
     * addActivityHandler holds because it is a static synchronized method.
     */
    private static final List<Class<?>> activityHandlers = new ArrayList<>();
    /**
     * Tied to the main looper whatever thread first loads the class, so tasks posted from any
     * thread run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized void addActivityHandler(Class<?> handlerClass) {
        // Class objects compare by identity, so registering the same class twice keeps one entry
        // and each event reaches it once.
        if (!activityHandlers.contains(handlerClass)) {
            activityHandlers.add(handlerClass);
        }
    }

    /**
     * Runs its tasks on the main thread.
     */
    public static Handler getHandler() {
        return handler;
    }

    public static String getBundleVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives "" rather than an exception to the caller.
            return "";
        }
    }

    /**
     * An empty type array matches only a no-argument method, so a handler's onCreate(Bundle) would
     * not be called here.
     */
    public static void onCreate() { dispatch("onCreate", new Class<?>[0]); }

    public static void onStart() { dispatch("onStart", new Class<?>[0]); }

    public static void onResume() { dispatch("onResume", new Class<?>[0]); }

    public static void onPause() { dispatch("onPause", new Class<?>[0]); }

    public static void onStop() { dispatch("onStop", new Class<?>[0]); }

    public static void onDestroy() { dispatch("onDestroy", new Class<?>[0]); }

    public static void onLowMemory() { dispatch("onLowMemory", new Class<?>[0]); }

    public static void onNewIntent(Intent intent) {
        dispatch("onNewIntent", new Class<?>[]{Intent.class}, intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // int.class is not Integer.class: getMethod matches only handlers declaring primitive int
        // parameters, and invoke unboxes the boxed arguments.
        dispatch("onActivityResult", new Class<?>[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        dispatch("onConfigurationChanged", new Class<?>[]{Configuration.class}, newConfig);
    }

    public static void onSaveInstanceState(Bundle outState) {
        dispatch("onSaveInstanceState", new Class<?>[]{Bundle.class}, outState);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        dispatch("onRequestPermissionsResult", new Class<?>[]{int.class, String[].class, int[].class}, requestCode, permissions, grantResults);
    }

    /**
     * Classes without a public static method of that name and parameters are skipped. An exception
     * in one handler is logged and does not stop the others.
     */
    private static void dispatch(String name, Class<?>[] parameterTypes, Object... args) {
        List<Class<?>> handlers;
        synchronized (Common.class) {
            // Copying under the lock lets handlers register classes during dispatch without a
            // ConcurrentModificationException, and keeps the lock free while handlers run.
            handlers = new ArrayList<>(activityHandlers);
        }
        for (Class<?> handlerClass : handlers) {
            final Method method;
            try {
                // getMethod sees only public methods, inherited ones included, whose parameter
                // types match exactly; onActivityResult(Integer, Integer, Intent) would be
                // skipped.
                method = handlerClass.getMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                continue;
            }
            // invoke with a null receiver needs a static method, so instance methods of the same
            // signature are passed over.
            if (!Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            try {
                method.invoke(null, args);
            } catch (Exception e) {
                // For an InvocationTargetException, getCause is the handler's own exception; for
                // other reflection failures it may be null.
                Log.PrintError(handlerClass.getSimpleName() + "." + name + ": exception=" + e.getCause());
            }
        }
    }
}
