// Plain stand-in for Google Maps' GoogleMap (com.google.android.gms.maps). No map is drawn: the
// map's view is a plain area with the camera shown as text, zoom buttons, a my-location button and
// the info window of the chosen marker. Only the members the app calls are kept, plus
// showInfoWindow for Marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps the markers and the camera (target and zoom level). The map's view holds a RelativeLayout
 * of controls: the zoom buttons have id 1 and the my-location button id 2.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private static final int ZOOM_CONTROLS_ID = 1;
    private static final int MY_LOCATION_BUTTON_ID = 2;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /**
     * Width of the whole world in dp at zoom level 0. Each zoom level doubles it.
     */
    private static final float WORLD_SIZE_DP = 256f;
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final ArrayList<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings(this);
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = MIN_ZOOM;
    /**
     * Kept only: the plain view looks the same for every type.
     */
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;

    private float density;
    private FrameLayout mapView;
    private TextView cameraText;
    private View zoomControls;
    private View myLocationButton;
    private FrameLayout infoWindowFrame;

    GoogleMap() {
    }

    /**
     * Builds the map's view. SupportMapFragment calls it each time it creates its view; the markers
     * and the camera stay, an open info window does not.
     */
    View createView(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        int margin = (int) (8 * density);
        int buttonSize = (int) (48 * density);

        mapView = new FrameLayout(context);
        mapView.setBackgroundColor(0xFFE5E3DF);

        cameraText = new TextView(context);
        cameraText.setTextColor(0xFF505050);
        cameraText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        FrameLayout.LayoutParams cameraTextParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        cameraTextParams.setMargins(margin, margin, margin, margin);
        mapView.addView(cameraText, cameraTextParams);

        RelativeLayout controls = new RelativeLayout(context);
        mapView.addView(controls, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout zoomButtons = new LinearLayout(context);
        zoomButtons.setId(ZOOM_CONTROLS_ID);
        zoomButtons.setOrientation(LinearLayout.VERTICAL);
        zoomButtons.addView(createZoomButton(context, "+", 1), new LinearLayout.LayoutParams(buttonSize, buttonSize));
        zoomButtons.addView(createZoomButton(context, "\u2212", -1), new LinearLayout.LayoutParams(buttonSize, buttonSize));
        RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        zoomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        zoomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        zoomParams.setMargins(margin, margin, margin, margin);
        controls.addView(zoomButtons, zoomParams);
        zoomControls = zoomButtons;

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
        callback.onFinish();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Shows or hides the my-location button.
     */
    public void setMyLocationEnabled(boolean enabled) {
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
            infoWindowFrame.addView(window, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    void updateControls() {
        zoomControls.setVisibility(uiSettings.zoomControlsEnabled ? View.VISIBLE : View.GONE);
        myLocationButton.setVisibility(myLocationEnabled ? View.VISIBLE : View.GONE);
    }

    private Button createZoomButton(Context context, String text, final int step) {
        Button button = new Button(context);
        button.setText(text);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraZoom = clampZoom(cameraZoom + step);
                updateCameraText();
            }
        });
        return button;
    }

    /**
     * A target with a zoom level is taken as it is. A rectangle is centred, and the zoom becomes the
     * largest at which the rectangle fits the view less the padding (Mercator projection). Before the
     * view has a size only the centre moves.
     */
    private void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            cameraTarget = update.target;
            cameraZoom = clampZoom(update.zoom);
        } else {
            LatLng southwest = update.bounds.southwest;
            LatLng northeast = update.bounds.northeast;
            cameraTarget = new LatLng((southwest.latitude + northeast.latitude) / 2,
                    (southwest.longitude + northeast.longitude) / 2);

            int width = mapView.getWidth() - 2 * update.padding;
            int height = mapView.getHeight() - 2 * update.padding;
            if (width > 0 && height > 0) {
                double worldSize = WORLD_SIZE_DP * density;
                double longitudeShare = (northeast.longitude - southwest.longitude) / 360;
                double latitudeShare = (mercatorY(northeast.latitude) - mercatorY(southwest.latitude)) / (2 * Math.PI);
                double zoom = Math.min(log2(width / (worldSize * longitudeShare)),
                        log2(height / (worldSize * latitudeShare)));
                cameraZoom = clampZoom((float) zoom);
            }
        }
        updateCameraText();
    }

    /**
     * Centres the camera on the newest last known location of the GPS, network and passive
     * providers, if there is one.
     */
    private void moveToMyLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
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

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + radians / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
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
