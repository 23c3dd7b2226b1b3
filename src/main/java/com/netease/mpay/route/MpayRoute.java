/*
 * Sends incoming login routes to the running game, or starts the game and stores them for later.
 * Whether the game is running is judged only by whether an MpayApi2 has been registered through
 * setMpayApi. Each notify method either calls that api directly or launches the app and records
 * the request in the matching state singleton. setMpayApi then drains the stored requests, and the
 * blocking checks combine the per-route state singletons.
 */
package com.netease.mpay.route;

import android.app.Activity;

import com.netease.mpay.Logger2;

public class MpayRoute {

    /**
     * Null until the game registers, and null is read as "not running", so clearing it makes later
     * notifications start the game again.
     */
    private MpayApi2 mpayApi;

    private static volatile MpayRoute INSTANCE;

    private MpayRoute() {
    }

    public static MpayRoute getInstance() {
        if (INSTANCE == null) {
            synchronized (MpayRoute.class) {
                if(INSTANCE == null) {
                    INSTANCE = new MpayRoute();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * For the DaShen route only a blocking flag is recorded; no payload is stored for setMpayApi
     * to replay.
     */
    public void notifyDaShenLogin(Activity activity) {
        if (mpayApi == null) {
            Logger2.debug("MpayRoute: notifyDaShenLogin : game not start，start game");
            RouteLauncher.startGame(activity);
            DashenLoginState.getInstance().setBlocking(true);
        } else {
            Logger2.debug("MpayRoute: notifyDaShenLogin : game is running，notify MpayApi");
            mpayApi.onDaShenLogin();
        }
    }

    public void notifyCbgLogin(Activity activity, CbgLoginRoute route) {
        if (mpayApi == null) {
            Logger2.debug("MpayRoute: notifyCBGLogin : game not start，start game");
            RouteLauncher.startGame(activity);
            CbgLoginState.getInstance().enableCbgLogin(route);
        } else {
            Logger2.debug("MpayRoute: notifyCBGLogin : game is running，notify MpayApi");
            mpayApi.onCbgLogin(route);
        }
    }

    public void notifyTicketLogin(Activity activity, TicketLoginData data) {
        if (mpayApi == null) {
            Logger2.debug("MpayRoute: notifyMpayTicketLogin : game not start，start game");
            RouteLauncher.startGame(activity);
            TicketLoginState.getInstance().setTicketLogin(data);
        } else {
            Logger2.debug("MpayRoute: notifyMpayTicketLogin : game is running，notify MpayApi");
            mpayApi.onTicketLogin(data);
        }
    }

    public void notifyH5Login(Activity activity, String h5LoginParam) {
        if (mpayApi == null) {
            Logger2.debug("MpayRoute: notifyH5Login : game not start，start game");
            RouteLauncher.startGame(activity);
            H5LoginState.getInstance().setH5Login(h5LoginParam);
        } else {
            Logger2.debug("MpayRoute: notifyH5Login : game is running，notify MpayApi");
            mpayApi.onH5Login(h5LoginParam);
        }
    }

    /**
     * Replays deferred requests in the order CBG, H5, Doulink, ticket, clearing each state after
     * delivering it so a later registration does not deliver it again; passing null only
     * unregisters. Example: notifyH5Login with no api stores "p", and setMpayApi(api) then runs
     * api.onH5Login("p") and clears the H5 state.
     */
    public void setMpayApi(MpayApi2 api) {
        this.mpayApi = api;
        if (this.mpayApi != null && CbgLoginState.getInstance().isShouldLogin()) {
            this.mpayApi.onCbgLogin(CbgLoginState.getInstance().cbgRoute);
            CbgLoginState.getInstance().disableCbgLogin();
        }

        if (this.mpayApi != null && H5LoginState.getInstance().getShouldH5Login()) {
            this.mpayApi.onH5Login(H5LoginState.getInstance().h5LoginParam);
            H5LoginState.getInstance().clearH5Login();
        }

        if (this.mpayApi != null && DoulinkAuthState.getInstance().isShouldAuth()) {
            this.mpayApi.onDoulinkAuth(DoulinkAuthState.getInstance().doulinkToken);
            DoulinkAuthState.getInstance().disableDoulinkAuth();
        }

        if (this.mpayApi != null && TicketLoginState.getInstance().getShouldTicketLogin()) {
            this.mpayApi.onTicketLogin(TicketLoginState.getInstance().getTicketData());
            TicketLoginState.getInstance().clearTicketLogin();
        }
    }

    public void notifyBlockedMethodCall(String methodName, Integer requestCode) {
        // A released call that arrives with no registered game is dropped, not stored.
        if (mpayApi == null) {
            Logger2.debug("MpayRoute: notifyBlockedMethodCall : game not start，ignore");
        } else {
            Logger2.debug("MpayRoute: notifyBlockedMethodCall : methodName = " + methodName + ", requestCode = " + requestCode);
            mpayApi.onBlockedMethodCall(methodName, requestCode);
        }
    }

    public void setFlag(boolean flag) {

    }

    public void notifyDoulinkAuth(Activity activity, String doulinkToken) {
        if (mpayApi == null) {
            Logger2.debug("MpayRoute: notifyDoulinkAuth : game not start，start game");
            RouteLauncher.startGame(activity);
            DoulinkAuthState.getInstance().enableDoulinkAuth(doulinkToken);
        } else {
            Logger2.debug("MpayRoute: notifyDoulinkAuth : game is running，notify MpayApi");
            mpayApi.onDoulinkAuth(doulinkToken);
        }
    }

    /**
     * True while any one of the CBG, H5 or Doulink states is blocking.
     */
    public synchronized boolean isLoginShowing() {
        boolean result = CbgLoginState.getInstance().isBlocking()
                || H5LoginState.getInstance().isBlockingLogin()
                || DoulinkAuthState.getInstance().isBlocking();
        Logger2.debug("MpayRoute: isLoginShowing : " + result);
        return result;
    }

    /**
     * 如果当前登录过程状态中并且当前调用是重复登录，那么返回true将请求存起来(目前存一个，只存最后一个), 调用方不再继续往下走。
     */
    public synchronized boolean handleBlockedMethodCall(String methodName, Integer requestCode) {
        // Short-circuit OR: the first state that blocks keeps the call and the later states are
        // not asked, so a call is parked in at most one place.
        return CbgLoginState.getInstance().blockLoginCall(methodName, requestCode)
                || H5LoginState.getInstance().blockCallLoginMethod(methodName, requestCode)
                || DoulinkAuthState.getInstance().blockLoginCall(methodName, requestCode);
    }
}
