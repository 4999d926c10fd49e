/*
 * Turns a JSON photo-album reply into a list of Photo objects returned in a CommandResult with
 * code OK. Each element of the "response" array gives a photo id, a low-resolution path, higher
 * and medium paths chosen from whichever size keys are present, a global comment count, and a
 * Comment built from the photo's caption, uploader id, creation time and likes.
 */
package ru.ixralor.centro.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.data.Comment;
import ru.ixralor.centro.data.Photo;
import ru.ixralor.centro.data.User;
import ru.ixralor.centro.exception.ServiceException;

public class VKGetPhotosFromAlbumParser implements Parser<ArrayList<Photo>> {

    @Override
    public CommandResult<ArrayList<Photo>> parse(String response) throws JSONException, ServiceException {
        JSONArray jsonPhotos = new JSONObject(response).optJSONArray("response");

        ArrayList<Photo> data = new ArrayList<Photo>();

        for (int i = 0; i < jsonPhotos.length(); i++) {
            JSONObject json = jsonPhotos.getJSONObject(i);
            Photo photo = new Photo();
            photo.setId(json.optLong("pid"));
            photo.setImagePathLow(json.optString("src"));

            // The largest size key present becomes the high path and the next smaller one the
            // medium path. For example, an entry with src_xbig but no src_xxbig gets high from
            // src_xbig and medium from src_big. An entry with none of the three keys gets src for
            // all three paths. getString throws JSONException if the paired smaller key is absent.
            if (json.has("src_xxbig")) {
                photo.setImagePathHigh(json.getString("src_xxbig"));
                photo.setImagePathMed(json.getString("src_xbig"));
            } else if (json.has("src_xbig")) {
                photo.setImagePathHigh(json.getString("src_xbig"));
                photo.setImagePathMed(json.getString("src_big"));
            } else if (json.has("src_big")) {
                photo.setImagePathHigh(json.getString("src_big"));
                photo.setImagePathMed(json.getString("src_big"));
            } else {
                photo.setImagePathHigh(photo.getImagePathLow());
                photo.setImagePathMed(photo.getImagePathLow());
            }

            // Unlike the opt reads around it, getJSONObject and getInt throw JSONException when
            // "comments" or its "count" is missing, which aborts the whole parse.
            photo.setCommentsGlobalCount(json.getJSONObject("comments").getInt("count"));

            // The caption, uploader, creation time and like count are stored as the photo's owner
            // comment, not as fields of Photo.
            Comment ownerComment = new Comment();
            ownerComment.setContent(json.optString("text"));

            User user = new User(json.optLong("user_id"));
            ownerComment.setAuthor(user);

            ownerComment.setDate(json.optLong("created"));

            ownerComment.setLikesCount(json.optJSONObject("likes").optInt("count"));

            photo.setOwnerComment(ownerComment);
            data.add(photo);
        }

        CommandResult<ArrayList<Photo>> result = new CommandResult<ArrayList<Photo>>();
        result.setCode(ErrorProcessor.OK);
        result.setData(data);
        return result;
    }
}
