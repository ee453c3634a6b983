// Stand-in for the DevToDev SDK's custom event parameters (the SDK is not served here): each
// parameter with its type and value, in the order put.
package com.devtodev.core.data.metrics.aggregated.events;

import java.util.ArrayList;
import java.util.List;

public class CustomEventParams
{
    private final List<String> params = new ArrayList<>();

    public void putString(String name, String value)
    {
        params.add(name + ":string=" + value);
    }

    public void putDouble(String name, double value)
    {
        params.add(name + ":double=" + value);
    }

    public void putInteger(String name, int value)
    {
        params.add(name + ":int=" + value);
    }

    @Override
    public String toString()
    {
        return params.toString();
    }
}
