// Stand-in for the DevToDev SDK's progression event parameters (the SDK is not served here).
package com.devtodev.core.data.metrics.aggregated.progression.params;

import java.util.Map;
import java.util.TreeMap;

public class LocationEventParams
{
    private int difficulty;
    private boolean success;
    private Map<String, Number> spent = new TreeMap<>();
    private Map<String, Number> earned = new TreeMap<>();
    private long duration;

    public void setDifficulty(int difficulty)
    {
        this.difficulty = difficulty;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public void setSpent(Map<String, Number> spent)
    {
        this.spent = new TreeMap<>(spent);
    }

    public void setEarned(Map<String, Number> earned)
    {
        this.earned = new TreeMap<>(earned);
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    @Override
    public String toString()
    {
        return "difficulty=" + difficulty + " success=" + success + " spent=" + spent + " earned=" + earned + " duration=" + duration;
    }
}
