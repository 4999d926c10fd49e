package ru.ixralor.centro.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.data.Comment;
import ru.ixralor.centro.data.User;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.VKAuthenticationException;

/**
 * Parser for comments received from VK Server
 *
 */
public class VKGetCommentsParser implements Parser<ArrayList<Comment>> {

    @Override
    public CommandResult<ArrayList<Comment>> parse(String data) throws JSONException, ServiceException, VKAuthenticationException {
        JSONObject jso = new JSONObject(data);
        CommandResult<ArrayList<Comment>> result = new CommandResult<>();
        // Only VK error code 5 aborts with an authentication exception. Any other error object
        // falls through to normal parsing.
        if(jso.optJSONObject("error")!=null && jso.optJSONObject("error").optInt("error_code") == 5){
            result.setCode(8);
            throw new VKAuthenticationException("vk authentication error");
        }
        JSONArray jComments = (new JSONObject(data)).optJSONArray("response");

        ArrayList<Comment> comments = new ArrayList<Comment>();
        // Starts at 1, so element 0 of response is never read as a comment.
        for(int i = 1; i < jComments.length(); i++) {
            JSONObject jComment = jComments.getJSONObject(i);
            Comment comment = new Comment();

            comment.setId(jComment.optInt("cid"));
            comment.setDate(jComment.optLong("date"));

            String content = jComment.optString("message");
            // The code assumes a mention begins the message and that its closing bracket follows
            // the first pipe. For example, "[id1|Ann] hi" becomes "Ann hi".
            int index = content.indexOf("|");
            if(index!=-1) {               
            	String name = content.substring(0, content.lastIndexOf("]")+1);
            	String sname= content.substring(index+1, content.lastIndexOf("]"));

            	// This replaces every occurrence of the bracketed mention, not only the first one.
            	comment.setContent(content.replace(name, sname));
            }
            else {
            	comment.setContent(content);
            }

            JSONObject likesJson = jComment.optJSONObject("likes");
            // The likes object is read without a null check, so every comment must carry it.
            comment.setLikesCount(likesJson.optInt("count"));

            // Only the author id is set; no other user details come from this response.
            User user = new User(jComment.optLong("from_id"));
            comment.setAuthor(user);
            comments.add(comment);
        }

        result.setCode(0);
        result.setData(comments);

        return result;
    }
}
