// Stand-in for Play Core's ReviewManager (Play Core is not served here): the Play Store's in-app
// review service. requestReviewFlow answers a ReviewInfo for the app; launchReviewFlow logs that
// the review flow was shown over the activity and completes.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager
{
    private static String nextRequestFailure;

    private final Context context;

    ReviewManager(Context context)
    {
        this.context = context;
    }

    /** For tests only: the next requestReviewFlow fails with this message. */
    public static void failNextRequest(String message)
    {
        nextRequestFailure = message;
    }

    public Task<ReviewInfo> requestReviewFlow()
    {
        Task<ReviewInfo> task = new Task<>();
        if (nextRequestFailure != null)
        {
            task.setException(new IllegalStateException(nextRequestFailure));
            nextRequestFailure = null;
        }
        else
        {
            task.setResult(new ReviewInfo(context.getPackageName()));
        }
        return task;
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
    {
        // Only logs here; Play Core's launchReviewFlow may or may not show the review dialog and
        // completes either way.
        Log.i("review", "Review flow for " + reviewInfo.packageName + " shown over " + activity.getClass().getName());
        return Task.of(null);
    }
}
