// Plain stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps), a support
// library Fragment. Only the members the app calls are kept.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows one GoogleMap. The map is made with the fragment's first view and kept while the fragment
 * lives, so a view made again shows the same markers and camera.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
        }
        // savedInstanceState is ignored; Google Maps' fragment restores the camera from it after
        // re-creation.
        return map.createView(getActivity());
    }

    /**
     * Null until the fragment has made its view.
     */
    public final GoogleMap getMap() {
        return map;
    }
}
