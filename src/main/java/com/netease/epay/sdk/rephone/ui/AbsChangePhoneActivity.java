/*
 * Base of the change-phone screens. A subclass names its presenter as the type argument, and
 * onCreate builds that presenter by reflection before the platform setup runs. Events leave
 * through deal to the "modifyPhone" controller, or the screen finishes when that controller is
 * gone. showCustomerServiceDialog feeds its button's code back through deal.
 */
package com.netease.epay.sdk.rephone.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.rephone.presenter.AbsPresenter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the change-phone screens. The presenter named by the type argument is made for the
 * screen before onCreateSdkActivity; results go to the "modifyPhone" controller.
 */
public abstract class AbsChangePhoneActivity<P extends AbsPresenter> extends SdkActivity {
    protected P presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the runtime class's direct superclass. For example, a screen declared as X extends
        // AbsChangePhoneActivity<XPresenter> yields XPresenter. A screen whose direct parent has
        // no type argument leaves presenter null.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Class<P> presenterClass = (Class<P>) ((ParameterizedType) type).getActualTypeArguments()[0];
            try {
                // getConstructor matches the parameter type exactly and finds public constructors
                // only. XPresenter needs a public constructor taking X itself; one declared with a
                // parent class of X is not found.
                presenter = presenterClass.getConstructor(getClass()).newInstance(this);
            } catch (Exception e) {
                // On any reflection failure the exception goes to ExceptionUtil with "EP0022",
                // presenter stays null and creation goes on.
                ExceptionUtil.handleException(e, "EP0022");
            }
        }
        // super runs last so presenter is already set when the platform setup and
        // onCreateSdkActivity run.
        super.onCreate(savedInstanceState);
    }

    /** Transparent screens show nothing of their own, so a failure there ends the flow. */
    public boolean transparentPage() {
        return false;
    }

    /** Hands the event to the change-phone flow's controller. */
    public void deal(BaseEvent event) {
        BaseController controller = ControllerRouter.getController("modifyPhone");
        if (controller != null) {
            // Events built without an activity get this screen, so the controller always has one
            // to act on.
            if (event.activity == null) {
                event.activity = this;
            }
            controller.deal(event);
        } else {
            // Without a controller no event can be delivered, so the screen just closes.
            finish();
        }
    }

    /** Shows the server's message; its button ends the flow with that code. */
    public void showCustomerServiceDialog(String code, String msg) {
        LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(code, msg, new OnlyMessageFragment.IOnlyMessageCallback() {
            @Override
            public void callback(String code, String msg) {
                // The code and message the dialog hands back go out as one event through deal.
                deal(new BaseEvent(code, msg, AbsChangePhoneActivity.this));
            }
        }), this);
    }

    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }
}
