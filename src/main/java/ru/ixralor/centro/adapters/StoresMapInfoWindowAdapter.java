/*
 * Builds the Google Maps info window for a store marker from one view that is inflated in the
 * constructor and refilled for every marker. The marker title becomes the heading. getNextString
 * splits the snippet into four '@'-separated fields, shown as address, underground, phone and work
 * time, and each one is hidden when empty. The cursor start is shared by these calls, so they must
 * run in that order and consume the whole snippet.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import ru.ixralor.centro.R;
import ru.ixralor.centro.utils.FontUtil;

public class StoresMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context;
    /**
     * One view serves every marker, so each call resets every label's text and visibility instead
     * of relying on what an earlier marker left.
     */
    private View convertView;
    private String snippet;
    private int start = 0;

    public StoresMapInfoWindowAdapter(Context context) {
        this.context = context;

        convertView = LayoutInflater.from(this.context)
                .inflate(R.layout.adapter_map_info_window, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        TextView title = (TextView) convertView.findViewById(R.id.stores_map_store_title_label);
        TextView address = (TextView) convertView.findViewById(R.id.stores_map_store_address_label);
        TextView underground = (TextView) convertView.findViewById(R.id.stores_map_store_underground_label);
        TextView phone = (TextView) convertView.findViewById(R.id.stores_map_store_phone_label);
        TextView workTime = (TextView) convertView.findViewById(R.id.stores_map_store_work_time_label);

        title.setText(marker.getTitle());
        title.setTypeface(FontUtil.get(context, "Proxima-Nova-Semibold.ttf"));

        snippet = marker.getSnippet();

        // The snippet holds address, underground, phone and work time separated by '@'
        String addressText = getNextString();
        String undergroundText = getNextString();
        String phoneText = getNextString();
        String workTimeText = getNextString();

        // An empty field hides its label; for example the snippet "A@@C@D" leaves the underground
        // line hidden.
        if (!TextUtils.isEmpty(addressText)) {
            address.setVisibility(View.VISIBLE);
            address.setText(Html.fromHtml(addressText));
            address.setTypeface(FontUtil.get(context, "Proxima-Nova-Light.ttf"));
        } else {
            address.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(undergroundText)) {
            underground.setVisibility(View.VISIBLE);
            underground.setText(undergroundText);
            underground.setTypeface(FontUtil.get(context, "Proxima-Nova-Light.ttf"));
        } else {
            underground.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(phoneText)) {
            phone.setVisibility(View.VISIBLE);
            phone.setText(phoneText);
            phone.setTypeface(FontUtil.get(context, "Proxima-Nova-Light.ttf"));
        } else {
            phone.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(workTimeText)) {
            workTime.setVisibility(View.VISIBLE);
            workTime.setText(workTimeText);
            workTime.setTypeface(FontUtil.get(context, "Proxima-Nova-Regular.ttf"));
        } else {
            workTime.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map asks for contents only when getInfoWindow returns null, and getInfoWindow always
        // returns the shared view.
        return null;
    }

    /**
     * Returns the text from start up to the next '@' and moves start past that '@'. When no '@'
     * remains, it returns the rest of the snippet and resets start to 0. For "A@B@C@D" the four
     * calls give A, B, C and D, leaving start at 0 for the next marker.
     */
    private String getNextString() {
        int index = snippet.indexOf("@", start);
        String result = null;

        if (index == -1) {
            index = snippet.length();
            result = snippet.substring(start, index);
            start = 0;
        } else {
            result = snippet.substring(start, index);
            start = index + 1;
        }

        return result;
    }
}
