/*
 * Shared request for the VK likes methods. Subclasses pass the method name, and every call sends
 * the item type, the fixed owner, the item id and the access token. The reply is parsed into an
 * Integer by VKLikesParser.
 */
package ru.ixralor.centro.command;

import ru.ixralor.centro.parser.VKLikesParser;

public class VKLikesCommand extends VKGetBaseCommand<Integer>{

    /**
     * Values for the type argument. They are sent exactly as given.
     */
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_POST = "post";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_TOPIC_COMMENT = "topic_comment";
    public static final String TYPE_PHOTO_COMMENT = "photo_comment";
    public static final String TYPE_NOTE = "note";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_VIDEO_COMMENT = "video_comment";
    public static final String TYPE_AUDIO = "audio";

    public VKLikesCommand(String method, String type, long itemID, String accessToken){
        super(method);
        addParam("type", type);
        addParam(PARAM_NAME_OWNER_ID, PARAM_VALUE_OWNER_ID);
        addParam("item_id", String.valueOf(itemID));
        addParam("access_token", accessToken);
        parser = new VKLikesParser();
    }
}
