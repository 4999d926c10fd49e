/*
 * Adapter for the looks grid. getView inflates or reuses a cell, and the ViewHolder kept in the
 * cell's tag binds a Look's image and title.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Look;
import ru.ixralor.centro.utils.FontUtil;

/**
 * One grid cell per look: its image with the title over it. The adapter shows the very list the
 * fragment clears and refills.
 */
public class LooksAdapter extends ArrayAdapter<Look> {

    private LayoutInflater layoutInflater;
    /**
     * One AQuery for the adapter's context, reused for every cell's image load.
     */
    private AQuery aq;

    public LooksAdapter(Context context, ArrayList<Look> looks) {
        super(context, R.layout.adapter_looks_item, looks);
        this.layoutInflater = LayoutInflater.from(context);
        this.aq = new AQuery(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled cell: a new one is inflated and its holder stored
        // as the tag. Otherwise the holder from the tag is reused, so findViewById and font setup
        // run once per cell.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_looks_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.populateFrom(getItem(position));
        return convertView;
    }

    private class ViewHolder {

        private ImageView imageView;
        private TextView titleText;

        public ViewHolder(View v) {
            imageView = (ImageView) v.findViewById(R.id.adapter_looks_item_image);
            titleText = (TextView) v.findViewById(R.id.adapter_looks_item_title);
            // The font is set once when the holder is made, not on every bind.
            titleText.setTypeface(FontUtil.get(getContext(), "Proxima-Nova-Light.ttf"));
        }

        public void populateFrom(Look look) {
            // The two true flags turn on AQuery's memory and file caches; the image fades in once
            // loaded.
            aq.id(imageView).image(look.getImageUrl(), true, true, 0, 0, null, AQuery.FADE_IN);
            titleText.setText(look.getTitle());
        }
    }
}
