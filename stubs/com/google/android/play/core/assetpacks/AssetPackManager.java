// Stand-in for Play Core's AssetPackManager (Play Core is not served here): the Play Store's asset
// delivery service for one app. The packs that the app offers are named in the system property
// "assetpacks", comma-separated. An installed pack is a folder under the app's files dir; a fetch
// answers at once with the pack PENDING, then downloads it in steps posted to the main looper,
// reporting each state to every registered listener.
package com.google.android.play.core.assetpacks;

import static com.google.android.play.core.assetpacks.model.AssetPackStatus.*;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class here; in Play Core, AssetPackManager is an interface obtained from
 * AssetPackManagerFactory.
 */
public class AssetPackManager
{
    /**
     * Every pack is 8192 bytes here, downloaded in two 4096-byte steps, while Play Core reports
     * each pack's real size.
     */
    private static final long CHUNK = 4096;
    private static final long SIZE = 2 * CHUNK;

    private final File root;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    // The last state of each pack that a fetch started; a pack not here is installed when its
    // folder is there.
    private final Map<String, AssetPackState> states = new HashMap<>();
    // How a pack's download goes: {status, errorCode}, where the status is COMPLETED,
    // WAITING_FOR_WIFI (then COMPLETED), FAILED or CANCELED.
    private final Map<String, int[]> plans = new HashMap<>();
    private final Map<String, int[]> nextPlans = new HashMap<>();
    private String removalFailure;

    AssetPackManager(Context app)
    {
        root = new File(app.getFilesDir(), "assetpacks");
    }

    /**
     * For tests only: the pack's next download waits for Wi-Fi (WAITING_FOR_WIFI) until the
     * cellular data confirmation, or ends FAILED with errorCode, or ends CANCELED.
     */
    public void setNextDownload(String pack, int status, int errorCode)
    {
        nextPlans.put(pack, new int[] {status, errorCode});
    }

    /** For tests only: the next removePack fails with this message and removes nothing. */
    public void failNextRemoval(String message)
    {
        removalFailure = message;
    }

    /**
     * Answers the folder's path as a String; Play Core's getPackLocation answers an
     * AssetPackLocation, or null when the pack isn't installed.
     */
    public String getPackLocation(String pack)
    {
        File folder = new File(root, pack);
        return folder.isDirectory() ? folder.getPath() : null;
    }

    public Task<AssetPackStates> getPackStates(List<String> packs)
    {
        Map<String, AssetPackState> found = new HashMap<>();
        for (String pack : packs)
        {
            if (offers(pack))
            {
                found.put(pack, state(pack));
            }
        }
        return Task.of(new AssetPackStates(found));
    }

    public Task<AssetPackStates> fetch(List<String> packs)
    {
        for (String pack : packs)
        {
            if (!offers(pack))
            {
                continue;
            }
            int status = state(pack).status();
            if (status != PENDING && status != DOWNLOADING && status != WAITING_FOR_WIFI && status != COMPLETED)
            {
                int[] plan = nextPlans.remove(pack);
                plans.put(pack, plan == null ? new int[] {COMPLETED, 0} : plan);
                states.put(pack, new AssetPackState(pack, PENDING, 0, 0, SIZE));
                post(pack);
            }
        }
        return getPackStates(packs);
    }

    public void registerListener(AssetPackStateUpdateListener listener)
    {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener)
    {
        listeners.remove(listener);
    }

    /** The user accepts the download over mobile data: the downloads waiting for Wi-Fi go on. */
    public Task<Integer> showCellularDataConfirmation(Activity activity)
    {
        // Shows no dialog and always answers RESULT_OK, unlike Play Core, which asks the user and
        // answers the user's choice.
        for (Map.Entry<String, AssetPackState> entry : states.entrySet())
        {
            if (entry.getValue().status() == WAITING_FOR_WIFI)
            {
                entry.setValue(new AssetPackState(entry.getKey(), DOWNLOADING, 0, 0, SIZE));
                post(entry.getKey());
            }
        }
        return Task.of(Activity.RESULT_OK);
    }

    public Task<Void> removePack(String pack)
    {
        if (removalFailure != null)
        {
            Task<Void> task = new Task<>();
            task.setException(new IllegalStateException(removalFailure));
            removalFailure = null;
            return task;
        }
        states.remove(pack);
        File folder = new File(root, pack);
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files)
        {
            file.delete();
        }
        folder.delete();
        return Task.of(null);
    }

    private static boolean offers(String pack)
    {
        return Arrays.asList(System.getProperty("assetpacks", "").split(",")).contains(pack);
    }

    private AssetPackState state(String pack)
    {
        AssetPackState state = states.get(pack);
        if (state != null)
        {
            return state;
        }
        return new AssetPackState(pack, getPackLocation(pack) == null ? NOT_INSTALLED : COMPLETED, 0, 0, 0);
    }

    private void post(final String pack)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                step(pack);
            }
        });
    }

    // One step of a download; a pack removed meanwhile stops it.
    private void step(String pack)
    {
        AssetPackState now = states.get(pack);
        if (now == null || (now.status() != PENDING && now.status() != DOWNLOADING))
        {
            return;
        }
        int[] plan = plans.get(pack);
        AssetPackState next;
        if (now.status() == PENDING && plan[0] == WAITING_FOR_WIFI)
        {
            next = new AssetPackState(pack, WAITING_FOR_WIFI, 0, 0, SIZE);
        }
        else if (now.bytesDownloaded() < SIZE)
        {
            next = new AssetPackState(pack, DOWNLOADING, 0, now.bytesDownloaded() + CHUNK, SIZE);
            post(pack);
        }
        else if (plan[0] == FAILED || plan[0] == CANCELED)
        {
            next = new AssetPackState(pack, plan[0], plan[1], SIZE, SIZE);
        }
        else
        {
            // Goes from DOWNLOADING straight to COMPLETED, whereas Play Core reports TRANSFERRING
            // between them.
            new File(root, pack).mkdirs();
            next = new AssetPackState(pack, COMPLETED, 0, SIZE, SIZE);
        }
        states.put(pack, next);
        for (AssetPackStateUpdateListener listener : new ArrayList<>(listeners))
        {
            listener.onStateUpdate(next);
        }
    }
}
