/*
 * Builds Cordova's plugin runtime inside Robolectric so that plugins run as in an app. The mocked
 * web view turns each sendPluginResult into an entry of replies keyed by callback id. send
 * executes an action and answers its id; reply idles the main looper, so work the plugin posted
 * there finishes, and then reads the last result for that id. Calls must therefore use send before
 * reply for the same id.
 */
package pluginhost;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Xml;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

/**
 * The host's part: an activity, Cordova's CordovaInterfaceImpl on it, and Cordova's PluginManager
 * loaded with the features of plugin.xml, as an app's config.xml loads them. The web view records
 * each reply, as the JavaScript side would get it.
 */
public class PluginHost
{
    /**
     * A later result for the same callback id replaces the earlier one, so only the last is kept.
     */
    private final Map<String, PluginResult> replies = new HashMap<>();
    private final PluginManager pluginManager;
    /**
     * Makes callback ids unique per host: AssetPackPlugin1, AssetPackPlugin2, and so on.
     */
    private int calls;

    public PluginHost() throws Exception
    {
        // setup drives the activity through create, start and resume, so plugins get a resumed
        // activity.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        XmlPullParser xml = Xml.newPullParser();
        // Relative path, so tests must run with the folder holding plugin.xml as the working
        // directory.
        xml.setInput(new FileReader("plugin.xml"));
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(xml);
        CordovaWebView webView = mock(CordovaWebView.class);
        // sendPluginResult takes the result first and the callback id second, so argument 1 is the
        // key.
        doAnswer(invocation -> replies.put(invocation.getArgument(1), invocation.getArgument(0)))
            .when(webView).sendPluginResult(any(), any());
        pluginManager = new PluginManager(webView, new CordovaInterfaceImpl(activity), config.getPluginEntries());
    }

    /** Calls an action as the JavaScript bridge does; answers the callback id. */
    public String send(String service, String action, String args)
    {
        String callbackId = service + (++calls);
        pluginManager.exec(service, action, callbackId, args);
        return callbackId;
    }

    /** Lets the main looper run what was posted to it; answers the call's reply, or null. */
    public PluginResult reply(String callbackId)
    {
        // Idling the paused main looper runs every task due now, including tasks those tasks post,
        // such as later download steps.
        shadowOf(Looper.getMainLooper()).idle();
        return replies.get(callbackId);
    }

    public PluginResult call(String service, String action, String args)
    {
        return reply(send(service, action, args));
    }
}
