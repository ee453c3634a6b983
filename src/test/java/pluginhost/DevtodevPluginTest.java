/*
 * Calls each DevtodevPlugin action through a PluginHost and compares the exact lines that reached
 * DevToDev and its Player, which log every value they receive under tag "DevToDev". Each expected
 * line pins how the JSON args were converted: which number type each one became, how currency
 * lists became maps, and which entries were kept. The badCalls test also checks that malformed
 * args reach the SDK with nothing at all.
 */
package pluginhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.PluginResult.Status;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DevtodevPluginTest
{
    private PluginHost host;

    @Before
    public void setUp() throws Exception
    {
        host = new PluginHost();
    }

    /** Calls the action, checks that it answers OK, and answers what reached the SDK meanwhile. */
    private String send(String action, String args)
    {
        // ShadowLog keeps lines from earlier calls, so it is cleared to leave only this call's
        // lines.
        ShadowLog.clear();
        assertEquals(Status.OK.ordinal(), host.call("DevtodevPlugin", action, args).getStatus());
        StringBuilder sent = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DevToDev"))
        {
            sent.append(item.msg).append('\n');
        }
        return sent.toString();
    }

    @Test
    public void initTutorialAndPayments()
    {
        // The class name shows that init received the activity that PluginHost built, not the
        // application context.
        assertEquals("init appKey=k1 secretKey=s1 activity=androidx.appcompat.app.AppCompatActivity\n",
            send("init", "[\"k1\", \"s1\"]"));
        assertEquals("tutorialCompleted step=4\n", send("tutorialCompleted", "[4]"));
        // The amount 2.5 is passed as a float and prints as 2.5.
        assertEquals("realPayment transactionId=t1 amount=2.5 currencyCode=EUR product=gems\n",
            send("realPayment", "[\"t1\", 2.5, \"EUR\", \"gems\"]"));
        assertEquals("inAppPurchase receipt=r1 signature=g1 price=3 currencyCode=978 currency=EUR\n",
            send("inAppPurchase", "[\"r1\", \"g1\", 3, 978, \"EUR\"]"));
    }

    @Test
    public void levelUpKeepsTheLastAmount()
    {
        // gold appears twice, and the later amount, 9, replaced 5. The logged TreeMap sorts keys,
        // so gems comes before gold.
        assertEquals("levelUp level=7 balance={gems=2, gold=9}\n", send("levelUp",
            "[7, [{\"currency\": \"gold\", \"amount\": 5}, {\"currency\": \"gems\", \"amount\": 2}, {\"currency\": \"gold\", \"amount\": 9}]]"));
    }

    @Test
    public void progression()
    {
        // With only difficulty given, the other LocationEventParams fields keep their defaults:
        // success false, empty maps, duration 0.
        assertEquals("startProgressionEvent locationId=cave difficulty=3 success=false spent={} earned={} duration=0\n",
            send("startProgressionEvent", "[\"cave\", {\"difficulty\": 3}]"));
        // setEarned copies into a TreeMap, so earned prints as gems then gold, whatever order the
        // JSON used.
        assertEquals("endProgressionEvent locationId=cave difficulty=3 success=true spent={gold=4} earned={gems=1, gold=8} duration=60\n",
            send("endProgressionEvent", "[\"cave\", {\"difficulty\": 3, \"spent\": [{\"currency\": \"gold\", \"amount\": 4}],"
                + " \"duration\": 60, \"isSuccess\": true, \"earned\": [{\"currency\": \"gold\", \"amount\": 8}, {\"currency\": \"gems\", \"amount\": 1}]}]"));
    }

    @Test
    public void playerProperties()
    {
        assertEquals("setUserData rank=12\n", send("setProp", "[\"rank\", 12]"));
        // The first increment finds no coins and starts from 0, so 0 + 2.0 = 2.0. The next adds to
        // the kept value: 2.0 + 3.5 = 5.5.
        assertEquals("increment coins by 2.0 to 2.0\n", send("incrementProp", "[\"coins\", 2]"));
        assertEquals("increment coins by 3.5 to 5.5\n", send("incrementProp", "[\"coins\", 3.5]"));
    }

    @Test
    public void customEventTypes()
    {
        // CustomEventParams has no boolean put, and the expected list omits "new", so the bool
        // param is dropped while the others keep their order.
        assertEquals("customEvent name=shop params=[tab:string=gold, ratio:double=0.5, visits:int=7]\n", send("customEvent",
            "[\"shop\", [{\"type\": \"string\", \"name\": \"tab\", \"value\": \"gold\"}, {\"type\": \"double\", \"name\": \"ratio\", \"value\": 0.5},"
                + " {\"type\": \"bool\", \"name\": \"new\", \"value\": true}, {\"type\": \"int\", \"name\": \"visits\", \"value\": 7}]]"));
    }

    @Test
    public void badCalls()
    {
        ShadowLog.clear();
        assertEquals(Status.JSON_EXCEPTION.ordinal(), host.call("DevtodevPlugin", "init", "[\"k1\"]").getStatus());
        assertEquals(Status.JSON_EXCEPTION.ordinal(), host.call("DevtodevPlugin", "levelUp", "[7]").getStatus());
        // No line was logged, so neither call reached the SDK with partial values.
        assertTrue(ShadowLog.getLogsForTag("DevToDev").isEmpty());
        assertEquals(Status.INVALID_ACTION.ordinal(), host.call("DevtodevPlugin", "logout", "[]").getStatus());
    }
}
