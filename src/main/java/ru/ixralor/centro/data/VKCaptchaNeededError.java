/*
 * Carries the fields of a VK captcha error into VKCaptchaDialogFragment, which puts it in its
 * arguments Bundle. Being Serializable is what lets putSerializable accept it and lets it survive
 * recreation of the dialog.
 */
package ru.ixralor.centro.data;

import java.io.Serializable;

/**
 * VK's error 14: the request must be repeated with the text of the captcha image, sent together
 * with the captcha sid.
 */
public class VKCaptchaNeededError implements Serializable {

    private static final long serialVersionUID = 1L;

    private int errorCode;
    private String errorMessage;
    private String captchaSID;
    /**
     * URL of the captcha image, which the dialog loads with AQuery.
     */
    private String captchaImg;

    public VKCaptchaNeededError() {
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getCaptchaSID() {
        return captchaSID;
    }

    public void setCaptchaSID(String captchaSID) {
        this.captchaSID = captchaSID;
    }

    public String getCaptchaImg() {
        return captchaImg;
    }

    public void setCaptchaImg(String captchaImg) {
        this.captchaImg = captchaImg;
    }
}
