// Stand-in for Play Core's AssetPackManagerFactory (Play Core is not served here): one asset pack
// manager for each app, so that a later call sees what an earlier one did.
package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public final class AssetPackManagerFactory
{
    private static final Map<Context, AssetPackManager> managers = new WeakHashMap<>();

    private AssetPackManagerFactory()
    {
    }

    public static synchronized AssetPackManager getInstance(Context context)
    {
        Context app = context.getApplicationContext();
        AssetPackManager manager = managers.get(app);
        if (manager == null)
        {
            manager = new AssetPackManager(app);
            managers.put(app, manager);
        }
        return manager;
    }
}
