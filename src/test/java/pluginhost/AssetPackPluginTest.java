/*
 * Drives the AssetPackPlugin service through a PluginHost and decides how downloads and removals
 * end through the one AssetPackManager that AssetPackManagerFactory keeps for the application.
 * host.call executes an action and then idles the main looper, so every download step posted
 * meanwhile runs before the reply is read. host.send executes without idling, so a check made
 * before the next idle still sees the download under way. Replies are compared as Status ordinals
 * and JSON-encoded messages.
 */
package pluginhost;

import static com.google.android.play.core.assetpacks.model.AssetPackStatus.*;
import static org.junit.Assert.assertEquals;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AssetPackPluginTest
{
    private PluginHost host;
    private AssetPackManager packs;

    @Before
    public void setUp() throws Exception
    {
        // The manager reads this property on every call, so level2 and level3 are offered and any
        // other name, such as level9, is not.
        System.setProperty("assetpacks", "level2,level3");
        host = new PluginHost();
        // The factory keeps one manager per application context, so this is the same instance that
        // every other getInstance call for this application answers.
        packs = AssetPackManagerFactory.getInstance(RuntimeEnvironment.getApplication());
    }

    private PluginResult call(String action, String pack)
    {
        // Wraps the pack as the only element of a JSON array, the form of args the bridge passes.
        return host.call("AssetPackPlugin", action, "[\"" + pack + "\"]");
    }

    private static void assertReply(Status status, String message, PluginResult result)
    {
        // getStatus answers an int, so the expected Status is compared by its ordinal.
        assertEquals(status.ordinal(), result.getStatus());
        // The message is JSON: strings keep their quotes ("\"OK\""), numbers have none ("0").
        assertEquals(message, result.getMessage());
    }

    @Test
    public void checkInstallAndUninstall()
    {
        assertReply(Status.OK, "0", call("checkPack", "level2"));
        String install = host.send("AssetPackPlugin", "installPack", "[\"level2\"]");
        // The check executes before the looper has run any download step, so the manager still
        // holds level2 as PENDING; its idle then runs all three steps to COMPLETED.
        assertReply(Status.OK, "2", call("checkPack", "level2"));
        assertReply(Status.OK, "\"OK\"", host.reply(install));
        // The first DOWNLOADING report holds 4096 of 8192 bytes, which is 50 percent.
        assertEquals("PercentDone=50.00", ShadowLog.getLogsForTag("assetpack").get(0).msg);
        assertReply(Status.OK, "1", call("checkPack", "level2"));
        // fetch skips a pack whose status is COMPLETED, so no new download starts and the reply is
        // OK at once.
        assertReply(Status.OK, "\"OK\"", call("installPack", "level2"));
        packs.failNextRemoval("busy");
        // failNextRemoval's message returns as a JSON string, and it is used up by this call.
        assertReply(Status.ERROR, "\"busy\"", call("uninstallPack", "level2"));
        assertReply(Status.OK, "\"OK\"", call("uninstallPack", "level2"));
        assertReply(Status.OK, "0", call("checkPack", "level2"));
        // removePack doesn't fail here, so the expected error carries the NOT_INSTALLED code, 8,
        // and comes from elsewhere.
        assertReply(Status.ERROR, String.valueOf(NOT_INSTALLED), call("uninstallPack", "level2"));
        assertEquals(Status.ERROR.ordinal(), call("checkPack", "level9").getStatus());
        assertEquals(Status.ERROR.ordinal(), call("installPack", "level9").getStatus());
    }

    @Test
    public void downloadEnds()
    {
        // level2 will stop at WAITING_FOR_WIFI until showCellularDataConfirmation resumes it;
        // level3 will end FAILED with error code -6.
        packs.setNextDownload("level2", WAITING_FOR_WIFI, 0);
        packs.setNextDownload("level3", FAILED, -6);
        String failing = host.send("AssetPackPlugin", "installPack", "[\"level3\"]");
        // The idle after this call runs both packs' steps: level3 fails after two chunks while
        // level2 waits for Wi-Fi, then downloads.
        assertReply(Status.OK, "\"OK\"", call("installPack", "level2"));
        assertReply(Status.ERROR, "-6", host.reply(failing));
        // Only level2 waited for Wi-Fi, so exactly one accepted confirmation is expected.
        assertEquals(1, ShadowLog.getLogsForTag("assetpack").stream()
            .filter(item -> item.msg.equals("Confirmation dialog has been accepted.")).count());
        assertReply(Status.OK, "0", call("checkPack", "level3"));
        packs.setNextDownload("level3", CANCELED, 0);
        // FAILED is not a status fetch skips, so a new download starts with the CANCELED plan and
        // ends with error code 0.
        assertReply(Status.ERROR, "0", call("installPack", "level3"));
    }

    @Test
    public void badCalls()
    {
        assertEquals(Status.INVALID_ACTION.ordinal(), call("removePack", "level2").getStatus());
        // An empty args array has no pack to read, and Cordova's PluginManager answers
        // JSON_EXCEPTION when execute throws a JSONException.
        assertEquals(Status.JSON_EXCEPTION.ordinal(), host.call("AssetPackPlugin", "checkPack", "[]").getStatus());
    }
}
