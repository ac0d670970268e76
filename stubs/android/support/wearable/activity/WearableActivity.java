// Stand-in for the Wear OS support library's WearableActivity (not served): an Activity that may
// enable ambient mode; the host (or a test) calls the ambient callbacks.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {
    private boolean ambientEnabled;
    private boolean ambient;

    public void setAmbientEnabled() {
        ambientEnabled = true;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public void onEnterAmbient(Bundle ambientDetails) {
        ambient = ambientEnabled;
    }

    public void onExitAmbient() {
        ambient = false;
    }

    public void onUpdateAmbient() {
    }
}
