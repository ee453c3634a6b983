/*
 * Exposes Play Core asset pack operations to Cordova JavaScript. execute routes an action name to
 * checkPack, installPack or uninstallPack. Each of those gets an AssetPackManager for the
 * application context and queries getPackStates for the one named pack before acting. Replies are
 * sent later from Play task listeners, so execute returns before any answer reaches JavaScript.
 * installPack chains three stages: a state query, a fetch, and a registered state-update listener
 * that sends the final reply. No instance fields are kept, and each call builds its own listeners.
 */
package android;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova bridge for Play asset packs. Every action takes the pack name as its first argument and
 * replies through the callback once the Play task finishes, except the already-installed shortcuts
 * in checkPack and installPack.
 */
public class AssetPackPlugin extends CordovaPlugin
{
    /**
     * Returns true for the three known action names so Cordova treats the call as handled. Any
     * other name returns false, which Cordova reports back to JavaScript as an unrecognised
     * action.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        if (action.equals("checkPack"))
        {
            checkPack(args, callbackContext);
            return true;
        }
        if (action.equals("installPack"))
        {
            installPack(args, callbackContext);
            return true;
        }
        if (action.equals("uninstallPack"))
        {
            uninstallPack(args, callbackContext);
            return true;
        }
        return false;
    }

    // Reports 1 when the pack is installed, 2 while it is being fetched, 0 otherwise.
    private void checkPack(JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        // A missing or non-string first argument throws JSONException, which leaves execute before
        // any listener is set up or any reply is sent.
        final String assetPack = args.getString(0);
        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(cordova.getActivity().getApplicationContext());
        // getPackLocation gives a non-null location only for a pack already on the device. That
        // lets the else branch answer 1 at once, without waiting for a state query.
        String packLocation = assetPackManager.getPackLocation(assetPack);
        if (packLocation == null)
        {
            OnFailureListener onFailureListener = new OnFailureListener()
            {
                @Override
                public void onFailure(Exception e)
                {
                    // A failed state query is reported as 0, the not-installed answer, rather than
                    // as an error.
                    callbackContext.success(0);
                }
            };
            OnCompleteListener<AssetPackStates> onCompleteListener = new OnCompleteListener<AssetPackStates>()
            {
                @Override
                public void onComplete(Task<AssetPackStates> task)
                {
                    try
                    {
                        // getResult throws if the task did not succeed, and get(assetPack) yields
                        // null if the result has no entry for this pack. Both cases land in the
                        // catch below and are sent as an error message.
                        int state = task.getResult().packStates().get(assetPack).status();
                        switch (state)
                        {
                            // default shares the 0 branch, so any status not listed here also
                            // answers 0. For example, FAILED, CANCELED or WAITING_FOR_WIFI all
                            // fall through to success(0).
                            default:
                            case AssetPackStatus.UNKNOWN: //0
                            case AssetPackStatus.NOT_INSTALLED: //8
                                callbackContext.success(0);
                                break;
                            case AssetPackStatus.DOWNLOADING: //2
                            case AssetPackStatus.TRANSFERRING: //3
                            case AssetPackStatus.PENDING: //1
                                callbackContext.success(2);
                                break;
                            case AssetPackStatus.COMPLETED: //4
                                callbackContext.success(1);
                                break;
                        }
                    }
                    catch (Exception e)
                    {
                        callbackContext.error(e.getMessage());
                    }
                }
            };

            // The complete listener turns the status into a code. The failure listener covers a
            // query that could not run.
            assetPackManager.getPackStates(Arrays.asList(assetPack)).addOnCompleteListener(onCompleteListener).addOnFailureListener(onFailureListener);
        }
        else
            callbackContext.success(1);
    }

    /**
     * Queries the pack's state first. A pack already COMPLETED is answered at once. Otherwise a
     * fetch starts, and once it succeeds a state listener is registered that replies on this
     * pack's terminal status.
     */
    private void installPack(JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        final String assetPack = args.getString(0);
        final AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(cordova.getActivity().getApplicationContext());

        final OnFailureListener onFailureListener = new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                callbackContext.error(e.getMessage());
            }
        };

        // A one-element array is used because the anonymous listener cannot assign to a captured
        // local. It keeps the cellular-data dialog to at most one showing per installPack call.
        final boolean[] confirmationDialogShown = {false};

        // Each call gets its own listener instance. Inside it, this refers to the listener itself,
        // which is how the terminal cases unregister exactly this registration.
        final AssetPackStateUpdateListener assetPackStateUpdateListener = new AssetPackStateUpdateListener() {

            @Override
            public void onStateUpdate(AssetPackState assetPackState)
            {
                // The install call is answered only on this pack's COMPLETED, FAILED or CANCELED,
                // and the listener then stops. PENDING and DOWNLOADING only log, WAITING_FOR_WIFI
                // only prompts, and other statuses and other packs are ignored.
                if (!assetPackState.name().equals(assetPack))
                {
                    return;
                }
                switch (assetPackState.status())
                {
                    case AssetPackStatus.PENDING:
                        Log.i("assetpack", "Pending");
                        break;
                    case AssetPackStatus.DOWNLOADING:
                        long downloadedBytes = assetPackState.bytesDownloaded();
                        long totalBytes = assetPackState.totalBytesToDownload();
                        // The cast to double comes before the division, so 512 of 2048 bytes gives
                        // 100 * 512.0 / 2048 = 25.0, logged as 25.00, instead of an integer 0.
                        // With zero total bytes the floating division gives NaN or Infinity rather
                        // than throwing.
                        double progress = 100 * (double) downloadedBytes / totalBytes;
                        // String.format uses the default locale, so the decimal separator in the
                        // log may be a comma.
                        Log.i("assetpack", "PercentDone=" + String.format("%.2f", progress));
                        break;
                    case AssetPackStatus.COMPLETED:
                        // The reply is sent before unregistering. Removing the listener stops
                        // later updates for this pack from answering the same callback again.
                        callbackContext.success();
                        assetPackManager.unregisterListener(this);
                        break;
                    case AssetPackStatus.FAILED:
                        // The Play error code goes to JavaScript as a numeric error payload, not
                        // as text.
                        callbackContext.error(assetPackState.errorCode());
                        assetPackManager.unregisterListener(this);
                        Log.e("assetpack", String.valueOf(assetPackState.errorCode()));
                        break;
                    case AssetPackStatus.CANCELED:
                        // Cancellation is reported with error payload 0, which sets it apart from
                        // a FAILED error code.
                        callbackContext.error(0);
                        assetPackManager.unregisterListener(this);
                        break;
                    case AssetPackStatus.WAITING_FOR_WIFI:
                        if (!confirmationDialogShown[0])
                        {
                            // The confirmation needs the current Activity. Its result is only
                            // logged, and the reply to JavaScript still waits for the next state
                            // updates after the user answers.
                            assetPackManager.showCellularDataConfirmation(cordova.getActivity())
                                .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                    @Override
                                    public void onSuccess(Integer resultCode)
                                    {
                                        if (resultCode == Activity.RESULT_OK)
                                        {
                                            Log.d("assetpack", "Confirmation dialog has been accepted.");
                                        }
                                        else if (resultCode == Activity.RESULT_CANCELED)
                                        {
                                            Log.d("assetpack", "Confirmation dialog has been denied by the user.");
                                        }
                                    }
                                });
                            // The flag is set as soon as the dialog is requested, not when the
                            // user answers. This stops repeated WAITING_FOR_WIFI updates from
                            // opening a second dialog while the first is up.
                            confirmationDialogShown[0] = true;
                        }
                        break;
                }
            }
        };

        // The state listener is registered once the fetch task succeeds. Progress and the final
        // reply come from that listener; a failed fetch is answered by onFailureListener.
        final OnCompleteListener<AssetPackStates> fetchCompleteListener = new OnCompleteListener<AssetPackStates>()
        {
            @Override
            public void onComplete(Task<AssetPackStates> task)
            {
                if (task.isSuccessful())
                {
                    assetPackManager.registerListener(assetPackStateUpdateListener);
                }
            }
        };

        final OnCompleteListener<AssetPackStates> onCompleteListener = new OnCompleteListener<AssetPackStates>()
        {
            @Override
            public void onComplete(Task<AssetPackStates> task)
            {
                try
                {
                    // getResult throws for a failed query, and a missing pack entry gives null.
                    // Either one is caught below and sent as the error message.
                    int state = task.getResult().packStates().get(assetPack).status();
                    // fetch starts only when the pack is not already COMPLETED; a completed pack
                    // is answered at once.
                    if (state != AssetPackStatus.COMPLETED)
                    {
                        // The fetch task gets both listeners. Success leads to registering the
                        // state listener, and failure replies with the exception message.
                        Task<AssetPackStates> fetchTask = assetPackManager.fetch(Arrays.asList(assetPack));
                        fetchTask.addOnCompleteListener(fetchCompleteListener);
                        fetchTask.addOnFailureListener(onFailureListener);
                    }
                    else
                    {
                        callbackContext.success();
                    }
                }
                catch (Exception e)
                {
                    callbackContext.error(e.getMessage());
                }
            }
        };
        // Entry point of the install chain. Every later step runs from listener callbacks on this
        // query's task.
        assetPackManager.getPackStates(Arrays.asList(assetPack)).addOnCompleteListener(onCompleteListener).addOnFailureListener(onFailureListener);
    }

    /**
     * Removes a pack that is installed or on its way. The reply is success once removal completes,
     * or an error carrying the current status or an exception message.
     */
    private void uninstallPack(JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        final String assetPack = args.getString(0);
        final AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(cordova.getActivity().getApplicationContext());

        OnFailureListener onFailureListener = new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                callbackContext.error(e.getMessage());
            }
        };

        // Replies success when the removePack task succeeds. A failure is answered by
        // onFailureListener.
        final OnCompleteListener<Void> removeCompleteListener = new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(Task<Void> task)
            {
                if (task.isSuccessful())
                {
                    callbackContext.success();
                }
            }
        };

        OnCompleteListener<AssetPackStates> onCompleteListener = new OnCompleteListener<AssetPackStates>()
        {
            @Override
            public void onComplete(Task<AssetPackStates> task)
            {
                try
                {
                    // get(assetPack) may return null if the result has no entry for this pack. The
                    // resulting exception is caught below and sent as an error message.
                    AssetPackState assetPackState = task.getResult().packStates().get(assetPack);
                    // Removal is attempted only for COMPLETED, DOWNLOADING or PENDING, and the
                    // reply then comes from removePack's completion; any other status is the error.
                    if (assetPackState.status() == AssetPackStatus.COMPLETED || assetPackState.status() == AssetPackStatus.DOWNLOADING || assetPackState.status() == AssetPackStatus.PENDING)
                    {
                        Task<Void> removeTask = assetPackManager.removePack(assetPack);
                        removeTask.addOnCompleteListener(removeCompleteListener);
                        removeTask.addOnFailureListener(onFailureListener);
                    }
                    else
                    {
                        // The raw status constant is the error payload. For example, a
                        // NOT_INSTALLED pack passes that status number back to JavaScript.
                        callbackContext.error(assetPackState.status());
                    }
                }
                catch (Exception e)
                {
                    callbackContext.error(e.getMessage());
                }
            }
        };
        // The failure listener is shared between this query and the removePack task, so both kinds
        // of failure reach JavaScript as the exception message.
        assetPackManager.getPackStates(Arrays.asList(assetPack)).addOnCompleteListener(onCompleteListener).addOnFailureListener(onFailureListener);
    }
}
