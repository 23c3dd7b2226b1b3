/*
 * Runs the first page of a standalone add-card flow on top of a shared base fragment. The base
 * fragment calls the overridden hooks (next, card-bin query, expiry update, card change), and each
 * one is passed to a presenter. That presenter is chosen in onCreate from the AddCardConfig
 * supplied by the hosting activity. The config type picks the presenter, hides the card-number
 * guide, adds a bizNo to tracking events, or reports a user exit on back. onCreate must run before
 * onViewCreated so the presenter exists when its view is set up, and onDestroy releases it.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.presenter.AddCardFirstPresenter;
import com.netease.epay.sdk.card.presenter.ReSignCardFirstPresenter;
import com.netease.epay.sdk.card.presenter.UpgradeIdentityAddCardFirstPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.HashMap;
import java.util.Map;

/**
 * 独立绑卡第一页
 */
public class OnlyAddCard1Fragment extends AddCard1Fragment {
    /**
     * Created only in onCreate and only when a config was found; it stays null otherwise, which is
     * why most hooks check it first.
     */
    private AddCardFirstPresenter presenter;
    /**
     * Read from the activity when it implements ICardConfigMade; null when it does not or when it
     * returns none.
     */
    private AddCardConfig config = null;

    @Override
    protected void back(View view) {
        super.back(view);
        // Only type 12 reports a manual user exit to the card controller, after the base back
        // handling; other types rely on super.back alone.
        if (config != null && config.type == 12) {
            AddOrVerifyCardController con = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (con != null) {
                con.deal(new BaseEvent("FC0000", "用户手动退出该业务", getActivity()));
            }
        }
    }

    @Override
    protected void changeCard() {
        if (presenter != null) {
            presenter.changeCard();
        } else {
            // Reached when onCreate found no config, so no presenter was built.
            ToastUtil.show(getActivity(), "出错了");
        }
    }


    @Override
    protected String getTopGuideContent() {
        // Without a config the base guide text is used; with one, titleFirstPage is returned as
        // is, even if it is null.
        if (config == null) {
            return super.getTopGuideContent();
        } else {
            return config.titleFirstPage;
        }
    }
    
    @Override
    public void initView() {
        super.initView();
        // Type 8 is the re-sign case handled by ReSignCardFirstPresenter, where the card-number
        // guide row is hidden.
        if (config != null && config.type == 8) {
            //重签要隐藏卡号引导提示文案
            findV(R.id.rl_addcardnum_guide).setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isIdentified() {
        return presenter.isIdentified();
    }

    @Override
    protected void nextClick(String cardNumText) {
        super.nextClick(cardNumText);
        if (presenter != null) {
            // The button is disabled before handing off so a second tap cannot start another
            // request; this method does not re-enable it.
            btnNext.setEnabled(false);
            presenter.nextClick(cardNumText);
        } else {
            // sentry，正常逻辑presenter不会为null，出现空指针异常则跟踪
            ExceptionUtil.uploadSentry("EP1922_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof ICardConfigMade) {
            config = ((ICardConfigMade) activity).getConfig();
        }
        // Types 4 and 8 get their own presenters; every other type, including 12, uses the default
        // AddCardFirstPresenter.
        if (config != null) {
            if (config.type == 4) {
                // 补绑卡
                presenter = new UpgradeIdentityAddCardFirstPresenter(this);
            } else if (config.type == 8) {
                //重新签约协议
                presenter = new ReSignCardFirstPresenter(this);
            } else {
                presenter = new AddCardFirstPresenter(this);
            }
        } else {
            // 没有绑卡配置时按SDK内部错误退出业务
            AddOrVerifyCardController con = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (con != null) {
                con.deal(new BaseEvent("FC0503", "SDK内部出现错误退出", getActivity()));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destory();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 此方法在onResume之前，在onCreate之后
        if (presenter != null) {
            // Name fields are requested when there is no config or when the config's
            // isShowNameFirstPage is set.
            presenter.initView(config == null || config.isShowNameFirstPage);
        }
    }

    @Override
    protected void queryCardBin(String cardNum) {
        if (presenter != null) {
            presenter.queryCardBin(cardNum);
        }
    }

    @Override
    protected void updateCreditExpire(String cardExpiredString) {
        if (presenter != null) {
            presenter.updateCreditExpire(cardExpiredString);
        }
    }

    @Override
    protected boolean cannotShowOrderAmount() {
        // Always true, so this page never shows an order amount.
        return true;
    }

    @Override
    public void trackData(String page, String module, String area, Map<String,String> extras) {
        // A null map is replaced so the common keys below can always be added; a caller's own map
        // is modified in place.
        if (extras == null) {
            extras = new HashMap<>();
        }
        // For type 8 the card being re-signed, held by the card controller, gives bizNo from its
        // quick-pay id; this is skipped when the controller or card is missing.
        if (config != null && config.type == 8) {
            AddOrVerifyCardController cardController = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (cardController != null) {
                Card reSignCard = cardController.reSignCard;
                if (reSignCard != null) {
                    extras.put("bizNo", reSignCard.getBankQuickPayId());
                }
            }
        }
        extras.put("isRealName",String.valueOf( BaseData.isRealName()));
        AddOrVerifyCardController.appendAppBizType(extras);
        extras.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        // Every event from this page is logged under "cardBind" and "addCard" with the caller's
        // page, module and area.
        EpayDaTrackUtil.trackEvent("cardBind", "addCard", page, module, area, extras);
    }






    /**
     * Left empty so discount info from the base flow is never shown on this page.
     */
    @Override
    public void showDiscount(GetDeductionByBankMsg getDeductionByBankMsg) {
        //不显示优惠信息
    }
}
