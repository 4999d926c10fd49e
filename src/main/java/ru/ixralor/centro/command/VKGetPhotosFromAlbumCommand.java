/*
 * Lists the photos of one album of the fixed owner with the extended fields turned on, and parses
 * them into Photo objects. The album id is sent as "aid".
 */
package ru.ixralor.centro.command;

import java.util.ArrayList;

import ru.ixralor.centro.data.Photo;
import ru.ixralor.centro.parser.VKGetPhotosFromAlbumParser;

public class VKGetPhotosFromAlbumCommand extends VKGetBaseCommand<ArrayList<Photo>>{

    public VKGetPhotosFromAlbumCommand(long albumID){
        super("photos.get");
        addParam("aid", String.valueOf(albumID));
        addParam(PARAM_NAME_OWNER_ID, PARAM_VALUE_OWNER_ID);
        addParam("extended", "1");
        parser = new VKGetPhotosFromAlbumParser();
    }
}
