/*
 * Test helpers that launch MainActivity under Robolectric and drive the LocalNetwork plugin
 * through the same JavaScript interface the web page uses, plus a smoke test that prints the
 * results. start builds the activity; call posts one plugin message and then idles the main looper
 * until an evaluated script carries the matching callback id.
 */
package ru.quavavik.founderdiary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The start on a Robolectric phone: {@code mvn -q test -Dtest=Launch}. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    static MainActivity start() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.android.webview";
        webView.versionName = "130.0";
        // A WebView package is registered before the activity is built, so code that asks for the
        // current WebView package finds one.
        ShadowWebView.setCurrentWebViewPackage(webView);
        Context context = RuntimeEnvironment.getApplication();
        // The app's own launch intent is used, so the activity starts as it would from the home
        // screen, and setup() drives it through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
    }

    /** Posts a LocalNetwork call as native-bridge.js does; returns what reaches window.Capacitor.fromNative. */
    static JSONObject call(MainActivity activity, String method) throws Exception {
        WebView webView = activity.getBridge().getWebView();
        // The nanosecond clock gives each call its own callback id, so a reply to an earlier call
        // is not taken for this one.
        String id = String.valueOf(System.nanoTime());
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(new JSONObject()
                .put("type", "message").put("callbackId", id).put("pluginId", "LocalNetwork")
                .put("methodName", method).put("options", new JSONObject()).toString());
        // Polls up to 500 times, idling the main looper and then sleeping 10 ms, so a reply has
        // about five seconds to arrive; each round checks only the most recently evaluated script.
        for (int wait = 0; wait < 500; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != null && script.contains("\"callbackId\":\"" + id + "\"")) {
                // The reply is the argument of the evaluated call, taken from between the first
                // '(' and the last ')'.
                return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply to " + method);
    }

    /**
     * Prints the loaded URL, both plugin replies and the next started activity, and asserts
     * nothing.
     */
    @Test
    public void launch() throws Exception {
        MainActivity activity = start();
        System.out.println("loaded: " + shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
        System.out.println("getStatus: " + call(activity, "getStatus"));
        System.out.println("openWifiSettings: " + call(activity, "openWifiSettings"));
        System.out.println("started: " + shadowOf(activity).getNextStartedActivity());
    }
}
