/*
 * Reads a likes reply into an Integer result. A reply with an "error" object gets code VK_ERROR
 * and no data, except error_code 5, which throws VKAuthenticationException. Otherwise "response"
 * is either an object whose "likes" count is returned, or a bare number that is returned as it is;
 * both cases get code OK.
 */
package ru.ixralor.centro.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.VKAuthenticationException;

public class VKLikesParser implements Parser<Integer> {

    @Override
    public CommandResult<Integer> parse(String response) throws JSONException, ServiceException, VKAuthenticationException {
        CommandResult<Integer> result = new CommandResult<Integer>();
        JSONObject jsonResponse = new JSONObject(response);
        if (jsonResponse.optJSONObject("error") != null) {
            result.setCode(ErrorProcessor.VK_ERROR);

            if (jsonResponse.optJSONObject("error").optInt("error_code") == 5) {
                result.setCode(ErrorProcessor.VK_AUTHENTICATION_ERROR);
                throw new VKAuthenticationException("vk authentication error");
            }

        } else {
            if (jsonResponse.optJSONObject("response") != null) {
                int likes = jsonResponse.optJSONObject("response").getInt("likes");
                result.setData(likes);
                result.setCode(ErrorProcessor.OK);
            } else {
                // optInt gives 0 when "response" is absent or not a number. For example,
                // {"response":1} yields 1.
                int isLiked = jsonResponse.optInt("response");
                result.setData(isLiked);
                result.setCode(ErrorProcessor.OK);
            }
        }
        return result;
    }
}
