// Stand-in for the DevToDev SDK's entry point (the SDK is not served here): the DevToDev analytics
// service. Each call writes one log line, tag "DevToDev", with every value it received.
package com.devtodev.core;

import android.content.Context;
import android.util.Log;

import com.devtodev.core.data.metrics.aggregated.events.CustomEventParams;
import com.devtodev.core.data.metrics.aggregated.progression.params.LocationEventParams;

import java.util.Map;
import java.util.TreeMap;

public final class DevToDev
{
    static final String TAG = "DevToDev";

    private static final Player activePlayer = new Player();

    private DevToDev()
    {
    }

    public static void init(Context context, String appKey, String secretKey)
    {
        // Only logs here, whereas the DevToDev SDK initializes itself and reports to its analytics
        // service.
        Log.i(TAG, "init appKey=" + appKey + " secretKey=" + secretKey + " activity=" + context.getClass().getName());
    }

    public static void tutorialCompleted(int step)
    {
        Log.i(TAG, "tutorialCompleted step=" + step);
    }

    public static void levelUp(int level, Map<String, Integer> balance)
    {
        Log.i(TAG, "levelUp level=" + level + " balance=" + new TreeMap<>(balance));
    }

    public static void realPayment(String transactionId, float amount, String currencyCode, String product)
    {
        Log.i(TAG, "realPayment transactionId=" + transactionId + " amount=" + amount + " currencyCode=" + currencyCode + " product=" + product);
    }

    public static void startProgressionEvent(String locationId, LocationEventParams params)
    {
        Log.i(TAG, "startProgressionEvent locationId=" + locationId + " " + params);
    }

    public static void endProgressionEvent(String locationId, LocationEventParams params)
    {
        Log.i(TAG, "endProgressionEvent locationId=" + locationId + " " + params);
    }

    public static void customEvent(String name, CustomEventParams params)
    {
        Log.i(TAG, "customEvent name=" + name + " params=" + params);
    }

    public static void inAppPurchase(String receipt, String signature, int price, int currencyCode, String currency)
    {
        Log.i(TAG, "inAppPurchase receipt=" + receipt + " signature=" + signature + " price=" + price + " currencyCode=" + currencyCode + " currency=" + currency);
    }

    public static Player getActivePlayer()
    {
        return activePlayer;
    }
}
