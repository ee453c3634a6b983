// Stand-in for Play Core's ReviewInfo (Play Core is not served here): the token that allows one
// review flow, for the app that asked for it.
package com.google.android.play.core.review;

public final class ReviewInfo
{
    final String packageName;

    ReviewInfo(String packageName)
    {
        this.packageName = packageName;
    }
}
