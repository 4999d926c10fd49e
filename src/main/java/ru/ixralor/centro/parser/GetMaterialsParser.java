/*
 * Parses a server reply into a list of materials, each with id, title, image URL and care
 * description, in data array order. A false or missing success flag returns code OK and an empty
 * list.
 */
package ru.ixralor.centro.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.data.Material;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.VKAuthenticationException;

/**
 * Parses information received from server about
 * materials
 *
 */
public class GetMaterialsParser implements Parser<ArrayList<Material>>{

	@Override
	public CommandResult<ArrayList<Material>> parse(String data) throws JSONException, ServiceException, VKAuthenticationException {
		CommandResult<ArrayList<Material>> result;
        result = new CommandResult<ArrayList<Material>>();
        JSONObject jso = new JSONObject(data);
        if(!jso.optBoolean("success")){
            result.setCode(ErrorProcessor.OK);
            result.setData(new ArrayList<Material>());

        }
        else{
            ArrayList<Material> materials = new ArrayList<Material>();
            // A successful reply must carry the data array; getJSONArray throws otherwise.
            JSONArray materialsArray = jso.getJSONArray("data");
            for(int i = 0; i < materialsArray.length(); i++) {
                JSONObject obj = materialsArray.getJSONObject(i);
                Material material = new Material();
                // id is read as an int; every field here is required, so one incomplete element
                // fails the whole parse.
                material.setId(obj.getInt("id"));
                material.setTitle(obj.getString("title"));
                material.setImageUrl(obj.getString("img"));
                // The JSON key description feeds the care description field.
                material.setCareDescription(obj.getString("description"));
                materials.add(material);
            }
            result.setCode(ErrorProcessor.OK);
            result.setData(materials);
        }


        return result;
	}

}
