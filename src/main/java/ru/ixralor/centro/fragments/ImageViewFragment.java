/*
 * Displays one image from a URL in a PhotoView, which supplies the pinch zoom and pan. The URL is
 * kept in the arguments Bundle through newInstance, so the fragment shows the same image after
 * recreation.
 */
package ru.ixralor.centro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import ru.ixralor.centro.R;

import uk.co.senab.photoview.PhotoView;

/**
 * One full-screen image that can be zoomed and panned.
 */
public class ImageViewFragment extends Fragment {
    private static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";

    /**
     * Use this instead of the constructor, because onCreateView reads the URL from getArguments(),
     * which only this method fills.
     */
    public static ImageViewFragment newInstance(String imageUrl) {
        ImageViewFragment fragment = new ImageViewFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_view, container, false);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.fragment_image_view_image);
        AQuery aq = new AQuery(getActivity());
        // Cached in memory and on disk; loaded at full size so zooming keeps the detail.
        aq.id(photoView).image(getArguments().getString(EXTRA_IMAGE_URL), true, true, 0, 0, null, AQuery.FADE_IN);
        return view;
    }
}
