// Stand-in for Play Core's state listener (Play Core is not served here).
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener
{
    void onStateUpdate(AssetPackState state);
}
