/*
 * Requests the photo albums of the fixed VK owner, asking for album covers and photo sizes, and
 * parses them into Album objects.
 */
package ru.ixralor.centro.command;

import java.util.ArrayList;

import ru.ixralor.centro.data.Album;
import ru.ixralor.centro.parser.VKGetAlbumsParser;

public class VKGetAlbumsCommand extends VKGetBaseCommand<ArrayList<Album>> {


    public VKGetAlbumsCommand() {
        super("photos.getAlbums");
        addParam(PARAM_NAME_OWNER_ID, PARAM_VALUE_OWNER_ID);
        addParam("need_covers", "1");
        addParam("photo_sizes", "1");
        parser = new VKGetAlbumsParser();
    }
}
