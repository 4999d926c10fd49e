/*
 * Map page: draws one marker per store from the parent's stores list and frames the camera around
 * them, or around the user's location when there are none. The map is obtained lazily on each
 * resume until it is ready, and initMap then draws the current stores. Filtering redraws only the
 * stores whose address or title contains the query. The markers list keeps the order stores were
 * added, and animateCamera uses an index into it to open a marker's info window.
 */
package ru.ixralor.centro.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.adapters.StoresMapInfoWindowAdapter;
import ru.ixralor.centro.data.Store;
import ru.ixralor.centro.interfaces.FilterableFragment;
import ru.ixralor.centro.interfaces.RefreshableFragment;
import ru.ixralor.centro.utils.InternetConnectionUtil;

public class StoresMapFragment extends SupportMapFragment implements RefreshableFragment, FilterableFragment {
    /**
     * Set by newInstance, or from the hosting fragment when the system recreates this page.
     */
    private WeakReference<StoresFragment> parentFragment;
    private GoogleMap map;
    private StoresMapInfoWindowAdapter adapter;
    /**
     * In the order added, which is the order of the store list drawn; cleared whenever the map is
     * cleared.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    private boolean isResume;

    public static StoresMapFragment newInstance(StoresFragment parentFragment){
        StoresMapFragment result = new StoresMapFragment();
        result.parentFragment = new WeakReference<StoresFragment>(parentFragment);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // The system recreates a page without newInstance; its parent is the fragment holding it.
        if (parentFragment == null)
            parentFragment = new WeakReference<StoresFragment>((StoresFragment) getParentFragment());
        // Only when Play services are available is the location button looked up and moved.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
            // move the my-location button from the top to the vertical center
            View locationButton = ((View) result.findViewById(1).getParent()).findViewById(2);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // 0 removes the rule.
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            locationButton.setLayoutParams(rlp);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        checkInternetConnection();
        // getMap can return null until the map is ready, so setup is retried on each resume.
        setUpMapIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    private void addMarker(Store store){
        MarkerOptions mo = new MarkerOptions();
        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin_map));

        // Four store fields go into the snippet joined by "@": address, underground, phone and
        // work time.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(store.getAddress())
                .append("@")
                .append(store.getUnderground())
                .append("@")
                .append(store.getPhone())
                .append("@")
                .append(store.getWorkTime());

        mo.title(store.getTitle())
                .snippet(stringBuilder.toString());
        mo.position(new LatLng(store.getLat(), store.getLongt()));

        // Appending keeps a marker's index equal to its store's position in the list drawn.
        markers.add(map.addMarker(mo));
    }

    private void addMarkers(ArrayList<Store> stores){
        if(map != null) {
            // clear removes every marker from the map, so the markers list is emptied to match.
            map.clear();
            markers.clear();
            for (Store store : stores)
                addMarker(store);
        }
    }

    public void animateCamera(Store store, final int newPosition) {
        if(map != null) {
            // Centres on the store at zoom 18; the info window opens only if the animation
            // finishes, not if it is cancelled.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(store.getLat(), store.getLongt()), 18),
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            markers.get(newPosition).showInfoWindow();
                        }

                        @Override
                        public void onCancel() {}
                    });
        }
    }

    public void animateCameraWithBounds(){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Starts at latitude and longitude 0; replaced by the parent's location only while parent
        // and activity are available.
        Location myLocation = new Location("fake");
        if(parentFragment != null && parentFragment.get() != null && getActivity() != null)
            myLocation = parentFragment.get().getMyLocation();

        CameraUpdate cameraUpdate;

        // With markers the camera fits all of them with 12 px padding; with none it zooms to 18 on
        // the user's location, which is 0,0 when there is no fix.
        if(markers.size() > 0){
            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }

            LatLngBounds bounds = builder.build();
            int padding = 12;
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        }
        else
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 18);

        if(map != null)
            map.animateCamera(cameraUpdate);
    }

    @Override
    public void refresh() {
        // Needs a live parent, an activity, a resumed state and a ready map; otherwise onResume
        // and initMap draw later.
        if(parentFragment != null && parentFragment.get() != null && getActivity() != null && isResume()) {
            addMarkers(parentFragment.get().stores);
            animateCameraWithBounds();
        }
    }

    @Override
    public void filter(String constraint) {
        if(map != null) {
            map.clear();
            markers.clear();
            for (Store store : parentFragment.get().stores) {
                // Case-insensitive substring match on address or title; an empty constraint
                // matches every store.
                if (store.getAddress().toLowerCase().contains(constraint.toLowerCase()) ||
                        store.getTitle().toLowerCase().contains(constraint.toLowerCase()))
                    addMarker(store);
            }

            // A non-empty query with no match shows a toast and leaves the camera where it is;
            // otherwise the camera frames what was drawn.
            if(markers.size() == 0 && !constraint.equals("")) {
                Toast toast = Toast.makeText(getActivity(), String.format(getString(R.string.activity_stores_stores_not_found_text), constraint), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, getResources().getDimensionPixelSize(R.dimen.stores_toast_y_offset));
                toast.show();
            }
            else
                animateCameraWithBounds();
        }
    }

    private void setUpMapIfNeeded() {
        if (map == null) {
            // If still null, nothing is drawn until a later resume.
            map = getMap();
            if (map != null)
                initMap();
        }
    }

    private void initMap() {
        map.clear();
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        // Turns on the user-location layer, whose button onCreateView repositions.
        map.setMyLocationEnabled(true);
        adapter = new StoresMapInfoWindowAdapter(getActivity());
        map.setInfoWindowAdapter(adapter);

        // Draws whatever the parent already holds, since a refresh sent before the map was ready
        // did nothing.
        if(parentFragment != null && parentFragment.get() != null)
            addMarkers(parentFragment.get().stores);
    }


    private void checkInternetConnection(){
        if(!InternetConnectionUtil.hasInternetConnected(getActivity()))
            Toast.makeText(getActivity(), R.string.activity_stores_no_internet_connection_text, Toast.LENGTH_LONG).show();
    }

    private boolean isResume(){
        // Also requires a ready map, so refresh never draws onto a missing map.
        return isResume && map != null;
    }
}
