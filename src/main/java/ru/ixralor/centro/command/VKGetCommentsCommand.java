/*
 * Fetches one page of comments on a photo of the fixed owner, oldest first and with like data,
 * using offset and count for paging. For example, offset 20 with count 20 asks for comments 21 to
 * 40.
 */
package ru.ixralor.centro.command;

import java.util.ArrayList;

import ru.ixralor.centro.data.Comment;
import ru.ixralor.centro.parser.VKGetCommentsParser;

public class VKGetCommentsCommand extends VKGetBaseCommand<ArrayList<Comment>> {

    public VKGetCommentsCommand(long photoID, String accessToken, int offset, int count){
        super("photos.getComments");
        addParam(PARAM_NAME_OWNER_ID, PARAM_VALUE_OWNER_ID);
        addParam("photo_id", String.valueOf(photoID));
        addParam("need_likes", "1");
        addParam("offset", String.valueOf(offset));
        addParam("count", String.valueOf(count));
        addParam("sort", "asc");
        addParam("access_token", accessToken);
        parser = new VKGetCommentsParser();
    }
}
