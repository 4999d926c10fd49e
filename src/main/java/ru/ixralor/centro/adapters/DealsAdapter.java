/*
 * Shows deals as image-only rows. getView recycles rows through a ViewHolder, and populateFrom
 * asks AQuery for the deal image at a reduced target width. When the bitmap arrives, the callback
 * resizes both the image view and the animate overlay so they span the container width at the
 * bitmap's aspect ratio.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.utils.ConstUtils;

public class DealsAdapter extends ArrayAdapter<Deal> {

    private LayoutInflater layoutInflater;
    private AQuery aq;
    private int targetWidth;

    public DealsAdapter(Context context, ArrayList<Deal> data) {
        super(context, R.layout.adapter_deals_list_fragment, data);
        this.layoutInflater = LayoutInflater.from(context);
        this.aq = new AQuery(context);
        // The divisor depends on the platform level: HONEYCOMB and later use
        // INCREASE_COEFFICIENT_IMAGE_ANDROID_3, older levels INCREASE_COEFFICIENT_IMAGE_ANDROID_2.
        // It is cast to int before dividing, so any fractional part of the coefficient is dropped.
        float times = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? ConstUtils.INCREASE_COEFFICIENT_IMAGE_ANDROID_3 : ConstUtils.INCREASE_COEFFICIENT_IMAGE_ANDROID_2;
        this.targetWidth = context.getResources().getDisplayMetrics().widthPixels / ((int) times);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_deals_list_fragment, parent, false);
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
        private View animate;

        public ViewHolder(View view) {
            this.imageView = (ImageView) view.findViewById(R.id.adapter_deals_list_image);
            // A view found by the id animate that is sized together with the image.
            this.animate = view.findViewById(R.id.animate);
        }

        public void populateFrom(final Deal deal) {
            aq.id(imageView).image(deal.getImageUrl(), true, true, targetWidth, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    // The base callback puts the bitmap on the view first; when the bitmap is null
                    // nothing was loaded, so the sizes stay as they were.
                    super.callback(url, iv, bm, status);
                    if (bm == null) {
                        return;
                    }
                    // The image and the animate overlay are resized to containerWidth wide, with
                    // the height scaled to keep the aspect ratio. A 540×360 bitmap on a 1080 px
                    // screen gives ratio 2 and targetHeight 720.
                    double bitmapw = bm.getWidth();
                    double bitmaph = bm.getHeight();
                    double containerWidth = getContext().getResources()
                            .getDisplayMetrics().widthPixels;
                    // In landscape the container is half the screen wide, so a 1080 px screen
                    // gives 540 px before the ratio is taken.
                    if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        containerWidth /= 2;
                    }

                    double ratio = containerWidth / bitmapw;
                    // ceil rounds a fractional height up: 360 × 1.5 gives exactly 540, but 361 ×
                    // 1.5 = 541.5 becomes 542.
                    int targetHeight = (int) Math.ceil(bitmaph * ratio);
                    ViewGroup.LayoutParams layoutParams = imageView
                            .getLayoutParams();
                    layoutParams.height = targetHeight;
                    layoutParams.width = (int) containerWidth;
                    imageView.setLayoutParams(layoutParams);

                    // The overlay gets the same width and height as the image, so the two stay
                    // aligned.
                    ViewGroup.LayoutParams animateLayoutParams = animate.getLayoutParams();
                    animateLayoutParams.height = targetHeight;
                    animateLayoutParams.width = (int) containerWidth;
                    animate.setLayoutParams(animateLayoutParams);
                }
            });
        }
    }
}
