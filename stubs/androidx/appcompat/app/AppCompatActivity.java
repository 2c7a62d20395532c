package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX AppCompat's activity (served only as an AAR, which this Maven build
 * cannot put on its class path). The app calls only members that android.app.Activity has, so
 * this is the framework's Activity.
 */
public class AppCompatActivity extends Activity {
}
