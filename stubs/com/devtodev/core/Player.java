// Stand-in for the DevToDev SDK's active player (the SDK is not served here): keeps the player's
// properties and logs each change, tag "DevToDev".
package com.devtodev.core;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Player
{
    private final Map<String, Object> properties = new HashMap<>();

    public void setUserData(String key, Object value)
    {
        properties.put(key, value);
        Log.i(DevToDev.TAG, "setUserData " + key + "=" + value);
    }

    public void increment(String key, double by)
    {
        Object held = properties.get(key);
        double value = (held instanceof Number ? ((Number) held).doubleValue() : 0) + by;
        properties.put(key, value);
        Log.i(DevToDev.TAG, "increment " + key + " by " + by + " to " + value);
    }
}
