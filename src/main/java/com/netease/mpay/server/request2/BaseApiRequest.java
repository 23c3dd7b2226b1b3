package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.login.BindUserRequest;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.CipherUtil2;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Base for requests that carry no typed result, holding helpers that subclasses stack into their
 * parameter lists. The default list holds device_id, the opt-fields list adds opt_fields to it,
 * and the encrypted list adds a Base64 ciphertext of a payload under params. Ticket parameters
 * fall back to the ordinary ones unless a subclass overrides them.
 */
public abstract class BaseApiRequest extends ApiRequest<Void> {
    /**
     * Every subclass passes the same fixed first argument to the parent, so only the path differs
     * between them.
     */
    BaseApiRequest(String path) {
        super(0, path);
    }

    ArrayList<RequestParam> buildDefaultParams(String deviceId) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        return params;
    }

    ArrayList<RequestParam> buildEncryptedParams(String deviceId, byte[] publicKey, byte[] toEncrypt) {
        ArrayList<RequestParam> params = buildParamsWithOptFields(deviceId);
        // A null payload gives just device_id and opt_fields, with no params entry.
        if (toEncrypt != null) {
            try {
                String encrypted = Base64Util.encode(CipherUtil2.encrypt(toEncrypt, publicKey));
                params.add(new StringParam("params", encrypted));
            } catch (NullPointerException e) {
                Logger2.logException(e);
            }
        }
        return params;
    }

    ArrayList<RequestParam> buildParamsWithOptFields(String deviceId) {
        ArrayList<RequestParam> params = buildDefaultParams(deviceId);
        // The mask comes from a static getter, so each request using this helper sends whatever
        // value it holds at call time.
        String mask = BindUserRequest.getOptFields();
        params.add(new StringParam("opt_fields", mask));
        return params;
    }

    /** The parameters of a request sent for a signed-in user; by default the plain ones. */
    public ArrayList<RequestParam> buildTicketParams(Context context, String gameId, String deviceId, String token) {
        return buildParams(context);
    }
}
