// Stand-in for Play Core's AssetPackStates (Play Core is not served here): the states of the packs
// asked about, by pack name.
package com.google.android.play.core.assetpacks;

import java.util.Map;

/**
 * Has no totalBytes() here, unlike Play Core.
 */
public class AssetPackStates
{
    private final Map<String, AssetPackState> packStates;

    public AssetPackStates(Map<String, AssetPackState> packStates)
    {
        this.packStates = packStates;
    }

    public Map<String, AssetPackState> packStates()
    {
        return packStates;
    }
}
