/*
 * Looks up several VK users in one users.get call, asking for the photo_50 field, and parses them
 * with VKGetUsersParser.
 */
package ru.ixralor.centro.command;

import java.util.ArrayList;

import ru.ixralor.centro.data.User;
import ru.ixralor.centro.parser.VKGetUsersParser;

public class VKGetUsersForCommentsCommand extends VKGetBaseCommand<ArrayList<User>> {

    public VKGetUsersForCommentsCommand(ArrayList<User> users){
        super("users.get");
        // Each id is followed by a comma, so users 12 and 34 give "12,34,".
        StringBuilder sb = new StringBuilder();
        for(User u : users){
            sb.append(String.valueOf(u.getId())).append(",");
        }
        addParam("user_ids", sb.toString());
        addParam("fields", "photo_50");
        addParam("name_case", "Nom");
        parser = new VKGetUsersParser();
    }
}
