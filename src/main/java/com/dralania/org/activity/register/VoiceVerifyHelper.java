package com.dralania.org.activity.register;

/**
 * Helper for asking a voice code instead of an SMS. RegisterActivity keeps a field of this type but
 * asks for the voice code itself (getVoiceVerify, through the picture captcha), so it calls no
 * member here.
 */
public class VoiceVerifyHelper {
}
