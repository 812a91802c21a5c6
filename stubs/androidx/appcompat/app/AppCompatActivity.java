package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx's AppCompatActivity (served only as an AAR): the framework Activity.
 */
public class AppCompatActivity extends Activity {
}
