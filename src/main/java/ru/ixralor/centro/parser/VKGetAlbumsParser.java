/*
 * Parses a VK reply into a list of albums, taking each album's id, title, description, size and a
 * cover image chosen by VKSizesParser from its sizes array. There is no success or error check
 * here, and the result is always code OK.
 */
package ru.ixralor.centro.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.data.Album;
import ru.ixralor.centro.exception.ServiceException;

/**
 * Parser for JSON encoded information about VK Albums received from
 * VK Server
 *
 */
public class VKGetAlbumsParser implements Parser<ArrayList<Album>> {

    @Override
    public CommandResult<ArrayList<Album>> parse(String data) throws JSONException, ServiceException {
        JSONArray jAlbums = (new JSONObject(data)).optJSONArray("response");

        ArrayList<Album> albums = new ArrayList<Album>();
        for(int i = 0; i < jAlbums.length(); i++) {
            JSONObject jAlbum = jAlbums.getJSONObject(i);
            Album album = new Album();

            // optInt gives 0 for a missing aid or size, so such an album still parses.
            album.setId(jAlbum.optInt("aid"));

            album.setTitle(jAlbum.optString("title"));
            album.setDescription(jAlbum.optString("description"));

            album.setSize(jAlbum.optInt("size"));

            // A new sizes parser is made for every album.
            VKSizesParser parser = new VKSizesParser();

            String image = parser.parse(jAlbum.optJSONArray("sizes"));

            album.setImagePath(image);

            albums.add(album);
        }

        CommandResult<ArrayList<Album>> result = new CommandResult<ArrayList<Album>>();
        result.setCode(ErrorProcessor.OK);
        result.setData(albums);

        return result;
    }
}
