/*
 * Builds the Volley request for one settings change. The caller picks the operation with one of
 * the negative CODE_ constants; getReq turns it into the req name when Volley asks for the form,
 * and the string or number value is sent unchanged under "value". The token is read from the
 * preferences at that same moment.
 */
package com.dalratro.x_igent_app.background.data_loader.string_request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.StringRequestBase;
import com.dalratro.x_igent_app.preference.MainPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for the settings changes (user/changeName ... user/sendFeedback), picked by a code.
 * One request per settings screen; the code picks the req and the value is sent as "value".
 * The reply carries success and message (and data for a new password).
 */
public class RequestSettings {

    /**
     * The codes are negative and distinct; getReq knows only these six.
     */
    public static final int CODE_CHANGE_NAME = -1;
    public static final int CODE_CHANGE_PASSWORD = -2;
    public static final int CODE_CHANGE_PHONE = -3;
    public static final int CODE_CHANGE_GENDER = -4;
    public static final int CODE_CHANGE_BIRTH_DATE = -5;
    public static final int CODE_SEND_FEEDBACK = -6;

    private final Context context;
    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;

    public RequestSettings(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.context = context;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * For the number values: gender (1/2) and birth date (ms).
     */
    public StringRequestBase getStringRequest(final int code, final long value) {
        // String.valueOf gives plain decimal digits: (CODE_CHANGE_GENDER, 2) sends req
        // changeGender with value "2", and a birth date in ms goes out as its full digit string.
        return getStringRequest(code, String.valueOf(value));
    }

    public StringRequestBase getStringRequest(final int code, final String value) {
        return new StringRequestBase(context, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app", "user");
                // getReq runs here, so the code is resolved each time the form is built.
                params.put("req", getReq(code));
                params.put("token", new MainPreference(context).loadStringPreference("token"));
                params.put("version", context.getString(R.string.version_asynctask));
                params.put("value", value);
                return params;
            }
        };
    }

    /**
     * Maps a code to its req name; a code outside -1 to -6 matches no case and returns null.
     */
    private static String getReq(int code) {
        String req = null;
        switch (code) {
            case CODE_CHANGE_NAME:
                req = "changeName";
                break;
            case CODE_CHANGE_PASSWORD:
                req = "changePassword";
                break;
            case CODE_CHANGE_PHONE:
                req = "changePhone";
                break;
            case CODE_CHANGE_GENDER:
                req = "changeGender";
                break;
            case CODE_CHANGE_BIRTH_DATE:
                req = "changeBirthDate";
                break;
            case CODE_SEND_FEEDBACK:
                req = "sendFeedback";
                break;
        }
        return req;
    }
}
