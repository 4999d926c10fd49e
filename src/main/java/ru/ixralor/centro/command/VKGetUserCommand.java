/*
 * Fetches one VK user's first name, last name and photo_50 image by id. It maps the first entry of
 * the response array onto a new User and always reports code OK.
 */
package ru.ixralor.centro.command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.data.User;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.parser.Parser;

public class VKGetUserCommand extends VKGetBaseCommand<User> {

    public VKGetUserCommand(User user){
        super("users.get");
        addParam("user_ids", String.valueOf(user.getId()));
        addParam("fields", "photo_50");
        addParam("name_case", "Nom");
        parser = new Parser<User>() {
            @Override
            public CommandResult<User> parse(String response) throws JSONException, ServiceException {
                JSONObject root = new JSONObject(response);
                JSONArray jsonUsers = root.optJSONArray("response");
                User user = new User();
                // An empty response array still yields OK with a blank User, so the code alone
                // does not show whether the user was found.
                if(jsonUsers.length()>0){
                    JSONObject json = jsonUsers.getJSONObject(0);
                    // The opt* readers fall back to 0 or an empty string when a field is absent,
                    // so a missing field here raises no JSONException.
                    user.setId(json.optLong("uid"));
                    user.setFirstName(json.optString("first_name"));
                    user.setLastName(json.optString("last_name"));
                    user.setImageUrl(json.optString("photo_50"));
                }
                CommandResult<User> result = new CommandResult<User>();
                result.setCode(ErrorProcessor.OK);
                result.setData(user);
                return result;
            }
        };
    }

}
