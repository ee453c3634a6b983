// Stand-in for androidx.appcompat.app.AppCompatActivity, the type that Cordova's
// CordovaInterface.getActivity() returns. The real class needs resource ids that only an Android
// Gradle build generates, so here it is a plain Activity.
package androidx.appcompat.app;

/**
 * Extends Activity directly, unlike AndroidX's AppCompatActivity, which extends FragmentActivity.
 */
public class AppCompatActivity extends android.app.Activity
{
}
