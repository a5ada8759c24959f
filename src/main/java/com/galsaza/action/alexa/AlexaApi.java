/*
 * Talks to a speaker's Alexa sign-in through DeviceConnection voice commands. getStatus turns the
 * speaker's reply into an AlexaStatusResponse or an error code for its own listener, while login
 * and logout pass the caller's callback straight through. All three always name the voice service
 * under the "service" key.
 */
package com.galsaza.action.alexa;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaStatusResponse;
import com.galsaza.service.DeviceConnection;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.ResultData;

import org.json.JSONObject;

/** A speaker's Alexa sign-in, through its command API. Callbacks run on the main thread. */
public class AlexaApi {

    private static final String ALEXA = "ALEXA";

    public interface StatusListener {
        void onStatus(AlexaStatusResponse response);

        /** errorCode: the HTTP status, or -1 when the speaker did not answer or answered nonsense. */
        void onError(int errorCode, Exception e);
    }

    /** Asks whether the speaker is signed into the voice service (e.g. "ALEXA"). */
    public static void getStatus(DeviceItem device, String service, final StatusListener listener) {
        new DeviceConnection(device).send(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                AlexaStatusResponse response = new AlexaStatusResponse();
                try {
                    // The body must be a JSON object with a string "status"; anything else goes to
                    // onError.
                    response.status = new JSONObject(((ResultData) result).body).getString("status");
                } catch (Exception e) {
                    // Returns at once so onStatus is never called after an error.
                    listener.onError(-1, e);
                    return;
                }
                listener.onStatus(response);
            }

            @Override
            public void onFailure(Exception e) {
                // A CommandException carries the speaker's HTTP status; any other failure, such as
                // no answer at all, reports -1.
                listener.onError(e instanceof DeviceConnection.CommandException
                        ? ((DeviceConnection.CommandException) e).code : -1, e);
            }
        }, DeviceConnection.VOICE_STATE, "service", service);
    }

    /**
     * Hands the speaker what Amazon's sign-in returned (the authorization code it redeems), which
     * signs it into Alexa.
     */
    public static void login(DeviceItem device, String authorizationCode, ResultCallback callback) {
        // Always signs into the ALEXA service, whatever service getStatus was asked about.
        new DeviceConnection(device).send(callback, DeviceConnection.VOICE_SIGN_IN,
                "service", ALEXA, "code", authorizationCode);
    }

    public static void logout(DeviceItem device, ResultCallback callback) {
        new DeviceConnection(device).send(callback, DeviceConnection.VOICE_SIGN_OUT, "service", ALEXA);
    }
}
