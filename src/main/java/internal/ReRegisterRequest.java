/*
 * Wraps RegisterDeviceRequest as a BaseRequest. send swaps the target credentials into the shared
 * CustomerDataBus and runs a re-register flagged with the permit's salt. On success it reports the
 * bus's order id; on failure it puts the old credentials back and passes on the server's code and
 * text.
 */
package internal;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.register.RegisterDeviceRequest;

/**
 * Registers the running call again under the target account's credentials, proved by the salt
 * the switch permit gave. Answers the order id the call goes on with; on a refusal the call keeps
 * the credentials it had.
 */
public class ReRegisterRequest extends BaseRequest {
    private final Context context;
    private final UserCredentialsInternal userCredentials;
    private final String salt;

    public ReRegisterRequest(Context context, UserCredentialsInternal userCredentials, String salt) {
        this.context = context;
        this.userCredentials = userCredentials;
        this.salt = salt;
    }

    @Override
    public void send(final ResultCallback callback) {
        final CustomerDataBus bus = BaseData.getBus();
        // Kept so a refusal can restore the bus exactly. On success nothing restores it, so the
        // bus keeps the new account's credentials from then on.
        final UserCredentialsInternal before = bus.userCredentials;
        bus.userCredentials = userCredentials;
        new RegisterDeviceRequest(context, bus, new RegisterDeviceRequest.RegisterCallback() {
            @Override
            public void onRegisterSuccess() {
                // The order id is read from the bus when the register answers, not when send
                // started, so it is whatever the bus holds at that moment.
                callback.onSuccess(bus.orderId);
            }

            @Override
            public void onRegisterFail(NewBaseResponse response) {
                // Restoring before the callback means code that reacts to the failure already sees
                // the previous account on the bus.
                bus.userCredentials = before;
                callback.onFailure(response.retcode, response.retdesc);
            }
        }).setReRegister(true, salt).execute();
    }
}
