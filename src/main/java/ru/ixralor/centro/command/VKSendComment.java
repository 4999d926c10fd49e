/*
 * Posts a comment through photos.createComment, optionally with a solved captcha. Both
 * constructors share init, which adds the common parameters and an inline parser; the captcha
 * constructor then appends captcha_sid and captcha_key. On success the Comment is built locally
 * from the sent message, not read back from the server.
 */
package ru.ixralor.centro.command;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ixralor.centro.data.Comment;
import ru.ixralor.centro.data.VKCaptchaNeededError;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.parser.Parser;

/**
 * Posts a comment on a photo of the fixed owner. The result holds either the new Comment or a
 * captcha request; another error gives code 7 and no data.
 */
public class VKSendComment extends VKGetBaseCommand<Object> {

    public VKSendComment(String message, long userID, long photoID, String accessToken){
        super("photos.createComment");
        init(message, userID, photoID, accessToken);
    }

    public VKSendComment(String message, long userID, long photoID, String accessToken,
                         String captchaSID, String captchaValue){
        super("photos.createComment");
        init(message, userID, photoID, accessToken);
        addParam("captcha_sid", captchaSID);
        addParam("captcha_key", captchaValue);
    }

    /**
     * message is final so that the anonymous parser can copy it into the new Comment.
     */
    private void init(final String message, final long userID, long photoID, String accessToken){
        addParam(PARAM_NAME_OWNER_ID, PARAM_VALUE_OWNER_ID);
        addParam("photo_id", String.valueOf(photoID));
        addParam("message", message);
        addParam("access_token", accessToken);
        parser = new Parser<Object>() {

            @Override
            public CommandResult<Object> parse(String response)
                    throws JSONException, ServiceException, VKAuthenticationException {
                CommandResult<Object> result = new CommandResult<Object>();
                JSONObject jsonComment = new JSONObject(response);
                // Error 5 (authorization) throws VKAuthenticationException; any error other than 14
                // gives code 7 with no data.
                if(jsonComment.has("error")){
                    JSONObject errorJson = jsonComment.getJSONObject("error");
                    int errorCode = errorJson.getInt("error_code");
                    // error 14: a captcha must be solved before the comment is accepted
                    if(errorCode == 14){
                        VKCaptchaNeededError error = new VKCaptchaNeededError();
                        error.setErrorCode(errorCode);
                        error.setErrorMessage(errorJson.getString("error_msg"));
                        // The sid and image come from the error. The second constructor sends that
                        // sid back together with the user's typed answer.
                        error.setCaptchaSID(errorJson.getString("captcha_sid"));
                        error.setCaptchaImg(errorJson.getString("captcha_img"));
                        result.setData(error);
                        result.setCode(8);
                        return result;
                    }
                    if(errorCode == 5){
                        throw new VKAuthenticationException("vk authentication error");
                    }
                    result.setCode(ErrorProcessor.VK_ERROR);
                    return result;
                }
                // On success "response" holds only the new comment id. So the date is the device
                // clock in seconds at parse time, and the like count starts at zero.
                Long comment_id = jsonComment.getLong("response");
                Comment comment = new Comment();
                comment.setId(comment_id);
                comment.setDate(Calendar.getInstance().getTimeInMillis()/1000);
                comment.setContent(message);
                comment.setLikesCount(0);
                result.setData(comment);
                return result;
            }
        };
    }

}
