/*
 * Converts a JSON user-list reply into User objects with id, first and last name and the photo_50
 * image URL, returned in a CommandResult with code OK.
 */
package ru.ixralor.centro.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.data.User;
import ru.ixralor.centro.exception.ServiceException;

public class VKGetUsersParser implements Parser<ArrayList<User>> {


    @Override
    public CommandResult<ArrayList<User>> parse(String response) throws JSONException, ServiceException {


        JSONArray jsonUsers = new JSONObject(response).optJSONArray("response");

        ArrayList<User> users = new ArrayList<User>();

        // Users are added in array order, so the list matches the order of the reply.
        for (int i = 0; i < jsonUsers.length(); i++) {
            JSONObject json = jsonUsers.getJSONObject(i);

            // Missing fields fall back to 0 from optLong and to an empty string from optString, so
            // a partial entry still yields a User.
            User user = new User(json.optLong("uid"));
            user.setFirstName(json.optString("first_name"));
            user.setLastName(json.optString("last_name"));
            user.setImageUrl(json.optString("photo_50"));
            users.add(user);
        }

        CommandResult<ArrayList<User>> result = new CommandResult<ArrayList<User>>();
        result.setCode(ErrorProcessor.OK);
        result.setData(users);

        return result;
    }
}
