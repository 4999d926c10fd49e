/*
 * Builds Android share intents for products, photos, deals and news and shows them through a
 * system chooser. Products and photos are shared as image files. Each image URL is first looked up
 * in the AQuery cache with makeSharedFile, and any that are missing are downloaded asynchronously
 * into the AQuery temp directory before the intent is sent. Deals and news are shared as plain
 * text: the title, the description converted from HTML, and the URL. The optional View passed to
 * shareProducts is shown while images are prepared and hidden once the chooser starts.
 */
package ru.ixralor.centro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.data.News;
import ru.ixralor.centro.data.Photo;
import ru.ixralor.centro.data.Product;

public class ShareUtil {

    public static void startShareIntent(Context mContext, Intent shareIntent) {

        // The chooser title comes from the string resource activity_product_share_text.
        mContext.startActivity(Intent.createChooser(shareIntent, mContext
                .getResources()
                .getText(R.string.activity_product_share_text)));
    }

    public static void shareProduct(final Context mContext, final Product product) {

        // Wraps the single product so it takes the same path; with one product the intent also
        // carries title, price and currency as text.
        ArrayList<Product> productList = new ArrayList<>(1);
        productList.add(product);

        shareProducts(mContext, productList, null);
    }

    public static void shareProducts(final Context mContext, final List<Product> products, final View dialog) {

        if (dialog != null) {
            dialog.setVisibility(View.VISIBLE);
        }

        final AQuery aq = new AQuery(mContext);

        // Filled both by the synchronous cache path below and by the download callbacks, which
        // reach it through the captured final reference.
        final ArrayList<Uri> imageUrisToSharing = new ArrayList<>();
        // Downloads that failed; their products are shared without an image.
        final int[] failed = {0};
        // Numbers the temp files shared_file_0.jpg, shared_file_1.jpg and so on, so products in
        // one call never overwrite each other's image.
        int i = 0;

        final File cacheDir = AQUtility.getTempDir();
        for (final Product product : products) {

            String imageName = "shared_file_" + i++ + ".jpg";
            // A non-null result means the image was already cached, so no download is needed.
            File cachedFile = aq.makeSharedFile(product.getThumbnailUrl(), imageName);

            if (cachedFile != null) {

                imageUrisToSharing.add(Uri.fromFile(cachedFile));

            } else {

                final File downloadedFile = new File(cacheDir, imageName);

                // Downloads finish asynchronously. Each callback checks whether every product now
                // has a URI or a failed download, so the download that completes last starts the
                // share.
                aq.download(product.getThumbnailUrl(), downloadedFile, new AjaxCallback<File>() {

                    @Override
                    public void callback(String url, File file, AjaxStatus status) {

                        if (file != null) {

                            imageUrisToSharing.add(Uri.fromFile(file));
                        } else {
                            failed[0]++;
                        }

                        // Example: three products, one cached and two downloading. The first
                        // callback sees 2+0, which is not 3, so it waits; the second sees 3 and
                        // shares. If one download fails instead, 2+1 also equals 3, and the share
                        // goes ahead with two images.
                        if (imageUrisToSharing.size() + failed[0] == products.size()) {

                            startShareImage(mContext, imageUrisToSharing, products);

                            if (dialog != null) {
                                dialog.setVisibility(View.GONE);
                            }
                        }
                    }

                });
            }

        }

        // When every image came from the cache, no callback is pending, so the share starts here.
        // An empty product list also passes, since 0 equals 0, and shares with no images.
        if (imageUrisToSharing.size() == products.size()) {

            startShareImage(mContext, imageUrisToSharing, products);

            if (dialog != null) {
                dialog.setVisibility(View.GONE);
            }
        }
    }

    private static void startShareImage(final Context context,
                                        final ArrayList<Uri> imageUrisToSharing,
                                        final List<Product> products) {

        // ACTION_SEND_MULTIPLE expects an ArrayList of Uri under EXTRA_STREAM, as set below.
        final Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        // Several products are shared as images only, with no text.
        if (products.size() == 1) {

            shareIntent.putExtra(Intent.EXTRA_TEXT, products.get(0).getTitle() + " " +
                    products.get(0).getPrice() + " " + products.get(0).getCurrency());
        }

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUrisToSharing);
        shareIntent.setType("image/*");

        startShareIntent(context, shareIntent);
    }

    public static void sharePhoto(final Context mContext, final Photo photo) {

        final AQuery aq = new AQuery(mContext);

        // A fixed name means each photo share reuses and replaces the same temp file.
        String imageName = "shared_photo.jpg";
        File cachedFile = aq.makeSharedFile(photo.getImagePathHigh(), imageName);

        if (cachedFile != null) {

            sharePhoto(mContext, Uri.fromFile(cachedFile));

        } else {

            File cacheDir = AQUtility.getTempDir();

            final File downloadedFile = new File(cacheDir, imageName);

            aq.download(photo.getImagePathHigh(), downloadedFile, new AjaxCallback<File>() {

                @Override
                public void callback(String url, File file, AjaxStatus status) {

                    // If the download fails, nothing happens: no share is started and no error is
                    // shown.
                    if (file != null) {
                        sharePhoto(mContext, Uri.fromFile(file));
                    }
                }

            });
        }
    }

    /**
     * A private overload: the public sharePhoto resolves a Photo to a file Uri and then calls
     * this.
     */
    private static void sharePhoto(final Context context, final Uri imageUri) {

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");

        startShareIntent(context, shareIntent);
    }

    public static void shareDeal(Context context, Deal deal) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // Html.fromHtml parses the description's markup, and concatenating the result keeps only
        // its text characters.
        String text = deal.getTitle() + "\n" + Html.fromHtml(deal.getDescription());

        text += "\n" + deal.getUrl();

        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");

        startShareIntent(context, shareIntent);
    }

    public static void shareNews(Context context, News news) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // Same text layout as shareDeal: title, description from HTML, then URL, each on its own
        // line.
        String text = news.getTitle() + "\n" + Html.fromHtml(news.getDescription());

        text += "\n" + news.getUrl();

        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");

        startShareIntent(context, shareIntent);
    }

}
