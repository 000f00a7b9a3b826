/*
 * Holds the per-test host for every plugin test. Before each test it clears the statics of the
 * plugin classes and the listed SDK classes by reflection, then restores a few plugin statics. It
 * also empties UnityPlayer.messages, starts PlatformServer and clears its record, and builds
 * SRNativeActivity. Tests call the plugins statically and observe them through sent and
 * awaitMessage, which read UnityPlayer.messages. Timing rests on await, which keeps draining the
 * main looper until a condition holds or 10 seconds pass.
 */
package com.cynovia.unityplugins;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.knightssaga.SRNativeActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import platformserver.PlatformServer;

/**
 * Does Unity's part for the tests: loads the plugins (their static blocks register them with
 * Common), starts the platform server stand-in and SRNativeActivity. Static state is reset first,
 * since Robolectric keeps classes loaded from test to test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityHostTestBase {

    /**
     * Names are resolved with Class.forName, which initializes each class before its statics are
     * reset.
     */
    private static final String[] PLUGINS = {
            "com.cynovia.unityplugins.UnityPluginCommon", "com.cynovia.unityplugins.UnityPluginZalvovanS",
            "com.cynovia.unityplugins.UnityPluginZalvovanSIAP", "com.cynovia.unityplugins.UnityPluginGooglePlus",
            "com.cynovia.unityplugins.UnityPluginFacebook", "com.cynovia.unityplugins.UnityPluginZalvovanSecurity",
            "com.cynovia.unityplugins.UnityPluginThirdParty"};
    /**
     * Classes outside the plugins whose static fields would otherwise carry values from one test
     * into the next.
     */
    private static final String[] STATEFUL = {
            "com.zalvovan.uiview.internal.WebViewDialog", "com.zalvovan.uiview.WebViewPlugin",
            "net.zalvovan.m.billing.raven.refer.IAP", "com.facebook.FacebookSdk", "com.google.android.gms.games.Games",
            "androidx.localbroadcastmanager.content.LocalBroadcastManager"};

    protected ActivityController<SRNativeActivity> controller;
    protected SRNativeActivity activity;
    protected PlatformServer server;

    @Before
    public void startUnityHost() throws Exception {
        for (String name : PLUGINS) {
            resetStatics(Class.forName(name));
        }
        for (String name : STATEFUL) {
            resetStatics(Class.forName(name));
        }
        // The blanket reset leaves these as false, null and a cleared or null list. They are put
        // back to true, "" and an empty list here.
        setStatic(UnityPluginCommon.class, "needsHandleOpenUrl", true);
        setStatic(UnityPluginCommon.class, "openUrlQuery", "");
        setStatic(UnityPluginZalvovanSIAP.class, "purchasedItems_", new ArrayList<>());
        // Cleared so message counts in sent() start from zero in every test.
        UnityPlayer.messages.clear();
        server = PlatformServer.start(serverUrl());
        // Clears requests recorded by earlier tests, so received() shows only this test's.
        server.reset();
        // setup drives the activity through create, start and resume before any plugin call.
        controller = Robolectric.buildActivity(SRNativeActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected static String serverUrl() {
        // The server URL comes from the application's metadata key "com.zalvovan.server_url".
        return Log.getStringFromMetadata(RuntimeEnvironment.getApplication(), "com.zalvovan.server_url");
    }

    /** create, setZone("sample", "dev", …) and signIn, as Unity does at start; returns the player id. */
    protected static String signIn() {
        UnityPluginZalvovanS.create();
        UnityPluginZalvovanS.setZone("sample", "dev", 6, 300);
        awaitMessage("OnSetZone");
        UnityPluginZalvovanS.signIn();
        return awaitMessage("OnSignIn");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        // The looper is drained first, so a condition that already holds returns without sleeping.
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                // Each short sleep lets request threads progress between looper drains. The loop
                // gives up after about 10000 ms.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The texts Unity received for that method, oldest first. */
    protected static List<String> sent(String method) {
        List<String> texts = new ArrayList<>();
        // Iterates under the list's monitor, so a message added from another thread cannot change
        // the list mid-loop, provided the writer locks it too.
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(method)) {
                    texts.add(message[2]);
                }
            }
        }
        return texts;
    }

    /** Waits for a new message to that method and returns its text. */
    protected static String awaitMessage(String method) {
        // The count is taken on entry, so only a message that arrives after this call counts. If
        // an answer were sent synchronously before awaitMessage ran, this would wait for a second
        // one and time out. With one earlier "0" message, for example, it waits for a size of 2
        // and returns that second text.
        int before = sent(method).size();
        await(() -> sent(method).size() > before);
        List<String> texts = sent(method);
        return texts.get(texts.size() - 1);
    }

    private static void resetStatics(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Only static fields are touched, and synthetic ones are skipped.
            if (!Modifier.isStatic(modifiers) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(null);
            // Collections and maps are emptied in place, even when final. Other non-final fields
            // get false, 0L, 0 or null by type, and final non-collection fields stay as they are.
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (!Modifier.isFinal(modifiers)) {
                Class<?> t = field.getType();
                // Only boolean, long and int primitives get a value. Classes passed here must have
                // no non-final static of another primitive type, because Field.set rejects null
                // for it with IllegalArgumentException.
                field.set(null, t == boolean.class ? (Object) false : t == long.class ? (Object) 0L : t == int.class ? (Object) 0 : null);
            }
        }
    }

    /**
     * Writes one named static, even a private one, through reflection.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
