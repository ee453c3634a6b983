/*
 * Reads the calls file named by -Dcalls, or example/calls.txt by default, relative to the working
 * directory. Each call gets a fresh log, so only that call's lines print under it. A single
 * PluginHost serves the whole file, so state from earlier lines carries over to later ones.
 */
package pluginhost;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the calls of a file (-Dcalls, one a line: Service action [json args]) through the host and
 * prints each reply and what was logged meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample
{
    @Test
    public void run() throws Exception
    {
        PluginHost host = new PluginHost();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt"))))
        {
            // The limit of 3 leaves spaces inside the args: "Svc act [1, 2]" gives Svc, act and
            // "[1, 2]".
            String[] call = line.trim().split("\\s+", 3);
            // A blank line splits into one empty field, so it is skipped along with lines starting
            // with #.
            if (call.length < 2 || call[0].startsWith("#"))
            {
                continue;
            }
            ShadowLog.clear();
            // A call with no args gets an empty JSON array.
            PluginResult result = host.call(call[0], call[1], call.length > 2 ? call[2] : "[]");
            System.out.println("> " + line.trim());
            // null means no result reached the web view for this callback id. The int status maps
            // back to the enum by ordinal.
            System.out.println(result == null ? "  no reply" : "  " + PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage());
            for (ShadowLog.LogItem item : ShadowLog.getLogs())
            {
                System.out.println("  log " + item.tag + ": " + item.msg);
            }
        }
    }
}
