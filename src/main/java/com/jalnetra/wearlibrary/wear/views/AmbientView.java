package com.jalnetra.wearlibrary.wear.views;

import android.os.Bundle;

/**
 * A view that changes its look while the watch is in ambient mode.
 */
public interface AmbientView {
    void onEnterAmbient(Bundle ambientDetails);

    void onExitAmbient();

    void onUpdateAmbient();
}
