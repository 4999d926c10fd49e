// Plain stand-in for Google Maps' GoogleMap (com.google.android.gms.maps). No map is drawn: the
// map's view is a plain area with the markers and the camera shown as text, a my-location button and
// the info window of the chosen marker. Only the members the app calls are kept, plus
// showInfoWindow for Marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps the markers and the camera (target and zoom level). The map's view holds a RelativeLayout
 * of controls: the line of text with id 1 and the my-location button with id 2.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private static final int CAMERA_TEXT_ID = 1;
    private static final int MY_LOCATION_BUTTON_ID = 2;

    private final ArrayList<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;

    private TextView cameraText;
    private View myLocationButton;
    private FrameLayout infoWindowFrame;

    GoogleMap() {
    }

    /**
     * Builds the map's view. SupportMapFragment calls it each time it creates its view; the markers
     * and the camera stay, an open info window does not.
     */
    View createView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int margin = (int) (8 * density);
        int buttonSize = (int) (48 * density);

        FrameLayout mapView = new FrameLayout(context);
        mapView.setBackgroundColor(0xFFE5E3DF);

        RelativeLayout controls = new RelativeLayout(context);
        mapView.addView(controls, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        cameraText = new TextView(context);
        cameraText.setId(CAMERA_TEXT_ID);
        cameraText.setTextColor(0xFF505050);
        cameraText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        RelativeLayout.LayoutParams cameraTextParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cameraTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cameraTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cameraTextParams.setMargins(margin, margin, margin, margin);
        controls.addView(cameraText, cameraTextParams);

        ImageButton locationButton = new ImageButton(context);
        locationButton.setId(MY_LOCATION_BUTTON_ID);
        locationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToMyLocation(v.getContext());
            }
        });
        RelativeLayout.LayoutParams locationParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        locationParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        locationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        locationParams.setMargins(margin, margin, margin, margin);
        controls.addView(locationButton, locationParams);
        myLocationButton = locationButton;

        infoWindowFrame = new FrameLayout(context);
        // Google Maps anchors the info window above its marker, not in the middle of the view.
        mapView.addView(infoWindowFrame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        updateControls();
        updateCameraText();
        return mapView;
    }

    public void clear() {
        infoWindowFrame.removeAllViews();
        markers.clear();
        updateCameraText();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        updateCameraText();
        return marker;
    }

    /**
     * Moves the camera at once; there is no animation to wait for.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Moves the camera at once, then calls onFinish.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        // onCancel is never called here, unlike Google Maps, which calls it when another camera
        // move interrupts the animation.
        callback.onFinish();
    }

    /**
     * Not kept: the plain view looks the same for every type.
     */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Shows or hides the my-location button.
     */
    public void setMyLocationEnabled(boolean enabled) {
        // No location dot is drawn, unlike Google Maps, which also marks the device's position on
        // the map.
        myLocationEnabled = enabled;
        updateControls();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Called by Marker.showInfoWindow. The window is the adapter's getInfoWindow view, or its
     * getInfoContents view when that is null, shown in the middle of the map's view. Without an
     * adapter, or with both views null, no window is shown.
     */
    public void showInfoWindow(Marker marker) {
        // Google Maps, with no adapter or with both views null, shows a default window with the
        // marker's title and snippet.
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        infoWindowFrame.removeAllViews();
        if (window != null) {
            // an adapter may hand back the same view each time, still held by an earlier map view
            if (window.getParent() != null) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            // The view is added live, so later changes and clicks inside it take effect; Google
            // Maps draws it once as an image.
            infoWindowFrame.addView(window, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void updateControls() {
        myLocationButton.setVisibility(myLocationEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * A target with a zoom level is taken as it is; a rectangle only moves the target to its centre.
     */
    private void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (update.zoom != null) {
            // No range is applied, unlike Google Maps, which keeps the zoom between the map's
            // minimum and maximum levels.
            cameraZoom = update.zoom;
        }
        updateCameraText();
    }

    /**
     * Centres the camera on the device's last location, as LocationClient finds it, if there is one.
     */
    private void moveToMyLocation(Context context) {
        Location newest = new LocationClient(context, null, null).getLastLocation();
        if (newest != null) {
            cameraTarget = new LatLng(newest.getLatitude(), newest.getLongitude());
            updateCameraText();
        }
    }

    /**
     * Shows the number of markers, the camera target and the zoom level.
     */
    private void updateCameraText() {
        cameraText.setText(String.format(Locale.US, "\u25CF %d   %.5f, %.5f   z %.1f",
                markers.size(), cameraTarget.latitude, cameraTarget.longitude, cameraZoom));
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /**
     * Supplies the info window of a marker: getInfoWindow for the whole window, or getInfoContents
     * for its contents only.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
