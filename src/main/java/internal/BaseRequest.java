/*
 * Base for one-shot requests. A caller builds a subclass that holds everything it needs, then
 * calls send with a ResultCallback that receives either a result object or an error code and
 * message.
 */
package internal;

/**
 * A request of the account switch that answers once through a ResultCallback.
 */
public abstract class BaseRequest {

    public interface ResultCallback {
        void onSuccess(Object result);

        void onFailure(String errCode, String errMsg);
    }

    public abstract void send(ResultCallback callback);
}
