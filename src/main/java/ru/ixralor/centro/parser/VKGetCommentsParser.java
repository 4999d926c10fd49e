/*
 * Parses a VK comments reply into Comment objects with id, date, text, like count and author. An
 * error object ends parsing before any comment is read. The first bracketed mention in each
 * comment's text is reduced to the display name.
 */
package ru.ixralor.centro.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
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
        // VK error code 5 aborts with an authentication exception. Any other error gives code 7
        // with no data.
        if(jso.optJSONObject("error")!=null && jso.optJSONObject("error").optInt("error_code") == 5){
            result.setCode(ErrorProcessor.VK_AUTHENTICATION_ERROR);
            throw new VKAuthenticationException("vk authentication error");
        }
        if(jso.optJSONObject("error")!=null){
            result.setCode(ErrorProcessor.VK_ERROR);
            return result;
        }
        // The raw string is parsed a second time to get the response array.
        JSONArray jComments = (new JSONObject(data)).optJSONArray("response");

        ArrayList<Comment> comments = new ArrayList<Comment>();
        // The loop starts at 1, so element 0 of the response array is never read as a comment.
        for(int i = 1; i < jComments.length(); i++) {
            JSONObject jComment = jComments.getJSONObject(i);
            Comment comment = new Comment();

            comment.setId(jComment.optInt("cid"));
            comment.setDate(jComment.optLong("date"));

            String content = jComment.optString("message");
            // The mention is the brackets around the first pipe. For example, "hi [id1|Ann]!"
            // becomes "hi Ann!"; a pipe outside brackets leaves the text as it is.
            int index = content.indexOf("|");
            // Searching backward from the pipe finds the nearest opening bracket before it. When
            // there is no pipe, index is -1 and lastIndexOf returns -1, so the guard below skips
            // the rewrite.
            int start = content.lastIndexOf("[", index);
            int end = content.indexOf("]", index);
            if(index!=-1 && start!=-1 && end!=-1) {               
            	String name = content.substring(start, end+1);
            	String sname= content.substring(index+1, end);

            	// replace swaps every occurrence of that exact bracketed text, so a mention
            	// repeated verbatim is shortened each time, while a different second mention stays
            	// as it is.
            	comment.setContent(content.replace(name, sname));
            }
            else {
            	comment.setContent(content);
            }

            JSONObject likesJson = jComment.optJSONObject("likes");
            comment.setLikesCount(likesJson.optInt("count"));

            // The author is built from from_id alone; optLong gives 0 when it is missing.
            User user = new User(jComment.optLong("from_id"));
            comment.setAuthor(user);
            comments.add(comment);
        }

        result.setCode(ErrorProcessor.OK);
        result.setData(comments);

        return result;
    }
}
