/*
 * Shows comments as rows with an avatar, author name, HTML content, relative date and like count.
 * getView recycles rows through a ViewHolder, whose populateFrom binds one comment, chooses how
 * the avatar is filled and wires the like and avatar clicks. Likes go to the Likeable given at
 * construction, and avatar clicks open the author's user URL with an ACTION_VIEW intent.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.text.ParseException;
import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Comment;
import ru.ixralor.centro.interfaces.Likeable;
import ru.ixralor.centro.utils.DateUtil;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.views.RoundedImageView;

public class CommentAdapter extends ArrayAdapter<Comment> {

    private LayoutInflater layoutInflater;
    private int avatarSize;
    private AQuery aQuery;
    /**
     * Cached white_rectangle bitmap shown in place of a remote avatar when AQuery asks to delay
     * loading it.
     */
    private Bitmap avatarCap;
    private Likeable likeable;

    public CommentAdapter(Context context, ArrayList<Comment> comments, Likeable likeable) {
        super(context, R.layout.adapter_comments_item, comments);
        this.likeable = likeable;
        this.layoutInflater = LayoutInflater.from(context);
        // Pixel size used for both sides when resizeAvatarBitmap scales the local icon.
        this.avatarSize = context.getResources().getDimensionPixelOffset(R.dimen.adapter_comments_avatar_size);
        this.aQuery = new AQuery(context);
        this.avatarCap = aQuery.getCachedImage(R.drawable.white_rectangle);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment comment = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_comments_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.populateFrom(comment, position, convertView, parent);
        return convertView;
    }

    private class ViewHolder {

        private RoundedImageView avatar;
        private TextView author;
        private TextView content;
        private TextView date;
        private TextView likes;

        public ViewHolder(View view) {
            this.avatar = (RoundedImageView) view.findViewById(R.id.adapter_comments_avatar_image);
            this.author = (TextView) view.findViewById(R.id.adapter_comments_author);
            this.content = (TextView) view.findViewById(R.id.adapter_comments_content);
            this.date = (TextView) view.findViewById(R.id.adapter_comments_date);
            this.likes = (TextView) view.findViewById(R.id.adapter_comments_count_likes);

            author.setTypeface(FontUtil.get(getContext(), "Proxima-Nova-Semibold.ttf"));
            content.setTypeface(FontUtil.get(getContext(), "Proxima-Nova-Regular.ttf"));
            date.setTypeface(FontUtil.get(getContext(), "Proxima-Nova-Regular.ttf"));
            likes.setTypeface(FontUtil.get(getContext(), "Proxima-Nova-Regular.ttf"));
        }

        public void populateFrom(final Comment comment, int position, View convertView, ViewGroup parent) {
            // Authors with id 100 get the bundled icon scaled to avatarSize instead of a
            // downloaded image.
            if(comment.getAuthor().getId() == 100) {
                avatar.setImageBitmap(resizeAvatarBitmap(aQuery.getCachedImage(R.drawable.icon)));
            } else {
                // shouldDelay lets AQuery hold back the avatar download for this position, for
                // example during a fast scroll; the row then shows avatarCap instead.
                if(aQuery.shouldDelay(position, convertView, parent, comment.getAuthor().getImageUrl())) {
                    avatar.setImageBitmap(avatarCap);
                } else {
                    aQuery.id(avatar).image(comment.getAuthor().getImageUrl());
                }
            }

            // The first and last names are joined with one space; a null part would appear as the
            // text null.
            author.setText(comment.getAuthor().getFirstName() + " " + comment.getAuthor().getLastName());
            // Content is parsed as HTML, so tags in the comment render as formatting rather than
            // as raw text.
            content.setText(Html.fromHtml(comment.getContent()));
            // If the date fails to parse, the stack trace is printed and the date view is emptied,
            // so a reused row shows no other comment's date.
            try {
                date.setText(DateUtil.formatToYesterdayOrToday(comment.getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
                date.setText("");
            }
            likes.setText(String.valueOf(comment.getLikesCount()));

            // Listeners are set again on every bind and replace those of the row's previous
            // comment, so a recycled row acts on the comment it now shows.
            likes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type string photo_comment and the comment id tell the Likeable what is
                    // being liked; the clicked view is passed along too.
                    likeable.sendLike(view, "photo_comment", comment.getId());
                }
            });

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(comment.getAuthor().getUserUrl()));
                    getContext().startActivity(browserIntent);
                }
            });
        }

        private Bitmap resizeAvatarBitmap(Bitmap bitmap) {
            // Scales to a square avatarSize by avatarSize bitmap with filtering, without keeping
            // the source's aspect ratio.
            return Bitmap.createScaledBitmap(bitmap, avatarSize, avatarSize, true);
        }
    }
}
