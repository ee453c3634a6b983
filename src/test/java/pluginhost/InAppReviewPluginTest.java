/*
 * Runs InAppReviewPlugin's show action through a PluginHost and checks it against ReviewManager,
 * which logs one "review" line per launched flow. A granted request must launch exactly one flow.
 * A failed request must answer ERROR with the failure's message and launch none.
 */
package pluginhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.play.core.review.ReviewManager;

import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InAppReviewPluginTest
{
    private PluginHost host;

    @Before
    public void setUp() throws Exception
    {
        host = new PluginHost();
    }

    @Test
    public void showLaunchesTheFlow()
    {
        PluginResult result = host.call("InAppReviewPlugin", "show", "[]");
        assertEquals(Status.OK.ordinal(), result.getStatus());
        // One "review" line means launchReviewFlow ran exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("review").size());
    }

    @Test
    public void showWithoutReviewInfo()
    {
        // The failure is static, so it affects the next requestReviewFlow of any manager and is
        // then cleared.
        ReviewManager.failNextRequest("no review info");
        PluginResult result = host.call("InAppReviewPlugin", "show", "[]");
        assertEquals(Status.ERROR.ordinal(), result.getStatus());
        assertEquals("\"no review info\"", result.getMessage());
        // No "review" line, so no flow was launched without a ReviewInfo.
        assertTrue(ShadowLog.getLogsForTag("review").isEmpty());
        assertEquals(Status.INVALID_ACTION.ordinal(), host.call("InAppReviewPlugin", "rate", "[]").getStatus());
    }
}
