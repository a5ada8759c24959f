package com.galsaza.model.alexa;

/** A speaker's answer to the voice-service status query. */
public class AlexaStatusResponse {

    /** "login" or "not login" (or another state the speaker names); never null. */
    public String status = "";
}
