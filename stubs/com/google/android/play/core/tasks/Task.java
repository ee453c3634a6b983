// Stand-in for Play Core's Task (Play Core is not served here): the result of an asynchronous call
// to the Play Store's services. It completes with a result or an exception; listeners added
// before that run on completion, listeners added after it run at once.
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes on setResult or setException and runs listeners on the calling thread, whereas Play
 * Core's Task runs listeners on the main thread by default.
 */
public class Task<T>
{
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();

    public static <T> Task<T> of(T result)
    {
        Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }

    public void setResult(T result)
    {
        this.result = result;
        finish();
    }

    public void setException(Exception exception)
    {
        this.exception = exception;
        finish();
    }

    private void finish()
    {
        complete = true;
        for (OnCompleteListener<T> listener : listeners)
        {
            listener.onComplete(this);
        }
        listeners.clear();
    }

    public boolean isSuccessful()
    {
        return complete && exception == null;
    }

    public T getResult()
    {
        if (!isSuccessful())
        {
            // Throws IllegalStateException for a failed task too, where Play Core throws a
            // RuntimeExecutionException.
            throw new IllegalStateException("Task has no result", exception);
        }
        return result;
    }

    public Exception getException()
    {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener)
    {
        if (complete)
        {
            listener.onComplete(this);
        }
        else
        {
            listeners.add(listener);
        }
        return this;
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener)
    {
        return addOnCompleteListener(new OnCompleteListener<T>()
        {
            @Override
            public void onComplete(Task<T> task)
            {
                if (task.isSuccessful())
                {
                    listener.onSuccess(task.getResult());
                }
            }
        });
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener)
    {
        return addOnCompleteListener(new OnCompleteListener<T>()
        {
            @Override
            public void onComplete(Task<T> task)
            {
                if (task.getException() != null)
                {
                    listener.onFailure(task.getException());
                }
            }
        });
    }
}
