/*
 * Forwards game analytics calls from Cordova JavaScript to the static DevToDev SDK API. execute
 * maps each action name to a private method that reads positional values from args. Each method
 * turns JSON arrays of currency/amount or type/name/value objects into the maps and parameter
 * objects the SDK takes, then makes one synchronous SDK call. Success is sent with no payload only
 * after that call returns. A missing or mistyped argument makes a JSONException escape execute
 * before any reply is sent.
 */
package android;

import com.devtodev.core.DevToDev;
import com.devtodev.core.data.metrics.aggregated.events.CustomEventParams;
import com.devtodev.core.data.metrics.aggregated.progression.params.LocationEventParams;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevtodevPlugin extends CordovaPlugin
{
    /**
     * Returns true for each of the ten handled names. Any other action returns false so Cordova
     * can report it as unrecognised.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        if (action.equals("init"))
        {
            init(args, callbackContext);
            return true;
        }
        if (action.equals("tutorialCompleted"))
        {
            tutorialCompleted(args, callbackContext);
            return true;
        }
        if (action.equals("levelUp"))
        {
            levelUp(args, callbackContext);
            return true;
        }
        if (action.equals("realPayment"))
        {
            realPayment(args, callbackContext);
            return true;
        }
        if (action.equals("startProgressionEvent"))
        {
            startProgressionEvent(args, callbackContext);
            return true;
        }
        if (action.equals("endProgressionEvent"))
        {
            endProgressionEvent(args, callbackContext);
            return true;
        }
        if (action.equals("setProp"))
        {
            setProp(args, callbackContext);
            return true;
        }
        if (action.equals("incrementProp"))
        {
            incrementProp(args, callbackContext);
            return true;
        }
        if (action.equals("customEvent"))
        {
            customEvent(args, callbackContext);
            return true;
        }
        if (action.equals("inAppPurchase"))
        {
            inAppPurchase(args, callbackContext);
            return true;
        }
        return false;
    }

    private void init(JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        String appKey = args.getString(0);
        String secretKey = args.getString(1);

        // The current Activity is passed as the SDK's context, so this needs a live activity when
        // called.
        DevToDev.init(cordova.getActivity(), appKey, secretKey);

        callbackContext.success();
    }

    private void tutorialCompleted(JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        int tutorialState = args.getInt(0);

        DevToDev.tutorialCompleted(tutorialState);

        callbackContext.success();
    }

    private void levelUp(JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        int level = args.getInt(0);

        // Keys are currency names. A repeated currency keeps the last amount, so entries gold 5
        // then gold 7 leave gold mapped to 7.
        HashMap<String, Integer> cashBalance = new HashMap<>();
        JSONArray cashBalanceArr = args.getJSONArray(1);
        for (int i = 0; i < cashBalanceArr.length(); i++)
        {
            JSONObject cashBalanceArrItem = cashBalanceArr.getJSONObject(i);
            // getInt truncates a fractional amount, so 2.9 is stored as 2.
            cashBalance.put(cashBalanceArrItem.getString("currency"), cashBalanceArrItem.getInt("amount"));
        }

        DevToDev.levelUp(level, cashBalance);

        callbackContext.success();
    }

    private void realPayment(JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        String transactionIdentifier = args.getString(0);
        // The JSON double is narrowed to float, which keeps about seven significant digits. Larger
        // amounts or amounts with many decimals can lose precision here.
        float transactionAmount = (float)args.getDouble(1);
        String currencyCode = args.getString(2);
        String product = args.getString(3);

        DevToDev.realPayment(transactionIdentifier, transactionAmount, currencyCode, product);

        callbackContext.success();
    }

    private void startProgressionEvent(JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        String locationId = args.getString(0);

        JSONObject eventData = args.getJSONObject(1);
        // Only difficulty is read from the event data. Other fields present in the object are
        // ignored at the start of a progression event.
        int difficulty = eventData.getInt("difficulty");

        LocationEventParams locationEventParams = new LocationEventParams();
        locationEventParams.setDifficulty(difficulty);
        // The start event always carries success false. The real outcome is only sent by
        // endProgressionEvent.
        locationEventParams.setSuccess(false);

        DevToDev.startProgressionEvent(locationId, locationEventParams);

        callbackContext.success();
    }

    private void endProgressionEvent(JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        String locationId = args.getString(0);

        JSONObject eventData = args.getJSONObject(1);
        int difficulty = eventData.getInt("difficulty");
        // spent, duration, isSuccess and earned are all required. Any one missing throws before
        // the SDK is called, so no partial end event is recorded.
        JSONArray spent = eventData.getJSONArray("spent");
        long duration = eventData.getLong("duration");
        boolean success = eventData.getBoolean("isSuccess");

        LocationEventParams locationEventParams = new LocationEventParams();
        // The maps are typed with Number values but filled with Integers from getInt. A repeated
        // currency keeps its last amount.
        HashMap<String, Number> cashSpend = new HashMap<>();
        for (int j = 0; j < spent.length(); j++)
        {
            JSONObject spentItem = spent.getJSONObject(j);
            cashSpend.put(spentItem.getString("currency"), spentItem.getInt("amount"));
        }

        JSONArray earned = eventData.getJSONArray("earned");
        HashMap<String, Number> cashEarn = new HashMap<>();
        for (int i = 0; i < earned.length(); i++)
        {
            JSONObject earnedItem = earned.getJSONObject(i);
            cashEarn.put(earnedItem.getString("currency"), earnedItem.getInt("amount"));
        }

        locationEventParams.setDifficulty(difficulty);
        locationEventParams.setSuccess(success);
        locationEventParams.setSpent(cashSpend);
        locationEventParams.setEarned(cashEarn);
        locationEventParams.setDuration(duration);

        DevToDev.endProgressionEvent(locationId, locationEventParams);

        callbackContext.success();
    }

    private void setProp(JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        String prop = args.getString(0);
        String value = args.getString(1);
        // The property is set on the SDK's active player object as a string value.
        DevToDev.getActivePlayer().setUserData(prop, value);

        callbackContext.success();
    }

    private void incrementProp(JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        String prop = args.getString(0);
        // The increment is read as a double, so fractional steps like 0.5 pass through unchanged.
        double value = args.getDouble(1);
        DevToDev.getActivePlayer().increment(prop, value);

        callbackContext.success();
    }

    private void customEvent(JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        String eventName = args.getString(0);

        JSONArray parameters = args.getJSONArray(1);

        CustomEventParams customEventParams = new CustomEventParams();
        // Every entry needs type and name strings. The value is then read with the getter that
        // matches the type.
        for (int i = 0; i < parameters.length(); i++)
        {
            JSONObject parameter = parameters.getJSONObject(i);
            String type = parameter.getString("type");
            String paramName = parameter.getString("name");
            // Type names are matched exactly and case-sensitively. An entry whose type is none of
            // string, double or int is skipped without error.
            if(type.equals("string"))
            {
                customEventParams.putString(paramName, parameter.getString("value"));
            }
            else if(type.equals("double"))
            {
                customEventParams.putDouble(paramName, parameter.getDouble("value"));
            }
            else if(type.equals("int"))
            {
                customEventParams.putInteger(paramName, parameter.getInt("value"));
            }
        }

        DevToDev.customEvent(eventName, customEventParams);

        callbackContext.success();
    }

    private void inAppPurchase(JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        String receipt = args.getString(0);
        String signature = args.getString(1);
        // Price and the numeric currency code are read with getInt, so a price of 4.99 becomes 4.
        int price = args.getInt(2);
        int currencyCode = args.getInt(3);
        String currency = args.getString(4);

        DevToDev.inAppPurchase(receipt, signature, price, currencyCode, currency);

        callbackContext.success();
    }
}
