package com.obratix.android.model;

import java.io.Serializable;

/**
 * A solved captcha, sent along with the order it was asked for.
 */
public class CaptchModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int captcha_type;
    public String image_token;
    public String captcha;
    public String challenge;
    public String validate;
    public String seccode;
    public String gt_user_id;
}
