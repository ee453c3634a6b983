/*
 * Shows the Play in-app review flow. requestReviewFlow obtains a ReviewInfo, and only when that
 * succeeds is launchReviewFlow started on the current activity with it, so the two tasks run
 * strictly one after the other. Success of the launch task is sent as a plain success. A failure
 * of either task sends that task's exception message as the error.
 */
package android;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class InAppReviewPlugin extends CordovaPlugin
{
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        if (action.equals("show"))
        {
            show(args, callbackContext);
            return true;
        }
        return false;
    }

    private void show(JSONArray args, final CallbackContext callbackContext)
    {
        // The manager is created from the Cordova context, but launching the flow below needs the
        // Activity.
        final ReviewManager manager = ReviewManagerFactory.create(cordova.getContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>()
        {
            @Override
            public void onComplete(Task<ReviewInfo> task)
            {
                if (task.isSuccessful())
                {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(cordova.getActivity(), reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {

                        @Override
                        public void onComplete(Task<Void> flowTask)
                        {
                            // The reply waits for the launch task to finish, so JavaScript is
                            // answered only after the flow ends.
                            if (flowTask.isSuccessful())
                                callbackContext.success();
                            else
                                callbackContext.error(flowTask.getException().getMessage());
                        }
                    });
                }
                else
                {
                    callbackContext.error(task.getException().getMessage());
                }
            }
        });
    }
}
