/*
 * Binds Album items to list rows: getView inflates or reuses a row, keeps its image and title
 * views in a ViewHolder stored as the row's tag, and populateFrom fills them. Images load through
 * one shared AQuery instance with a fade-in. The title's line limit is set once, after the row's
 * first layout, from its measured height.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Album;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.views.TopCropImageView;

public class AlbumAdapter extends ArrayAdapter<Album> {

    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Shared image loader bound to the adapter's context; each holder's populateFrom uses it.
     */
    private AQuery aq;

    public AlbumAdapter(Context context, ArrayList<Album> data) {
        super(context, R.layout.adapter_reviews_album_list_fragment, data);
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.aq = new AQuery(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Album data = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // attached as the tag; a recycled row carries the holder made when it was inflated.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_reviews_album_list_fragment, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.populateFrom(data);
        return convertView;
    }

    private class ViewHolder {

        private TopCropImageView imageView;
        private TextView titleText;

        public ViewHolder(View v) {
            imageView = (TopCropImageView) v.findViewById(R.id.adapter_reviews_album_list_image);
            titleText = (TextView) v.findViewById(R.id.adapter_reviews_album_list_title);
            titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // This runs after layout, when the height is known: a 100 px tall title with
                    // 32 px lines gets 3 lines by integer division. Removing the listener keeps it
                    // to one pass per row.
                    int maxLines = titleText.getHeight() / titleText.getLineHeight();
                    titleText.setMaxLines(maxLines);
                    titleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        public void populateFrom(Album data) {
            // Both cache flags are false, so AQuery keeps album images in neither the memory nor
            // the file cache, and a target width of 0 asks for no downsampling.
            aq.id(imageView).image(data.getImagePath(), false, false, 0, 0, null, AQuery.FADE_IN);
            titleText.setTypeface(FontUtil.get(context, "Proxima-Nova-Light.ttf"));
            titleText.setText(data.getTitle());
        }
    }
}
