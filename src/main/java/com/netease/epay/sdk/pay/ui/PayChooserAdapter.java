/*
 * Builds the flat list of payment choices for the chooser and draws each choice into a
 * PayChooseItemLayout. The list is filled once, in the constructor, from static state in BaseData
 * and PayData. When PayData.payMethods is set, its strings decide which groups are added and in
 * what order; otherwise a fixed order is used. showUnusablePayMethod picks a mode: false keeps
 * usable entries plus synthetic rows such as the new-card row, and true switches the add methods
 * to unusable entries and skips the groups that have no unusable form. getView then maps each
 * entry's type, usability, coupon and link onto the row's views.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.IPayChooserExpand;
import com.netease.epay.sdk.base.qconfig.DependencyGovernConfig;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.listener.PayChooserLinkListener;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.NewBindCardInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountInfo;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.listener.PayChooserLinkTextClickListener;

import java.util.ArrayList;

/**
 * 支付单列表适配器
 *
 */
public class PayChooserAdapter extends BaseAdapter {

    /**
     * Filled during construction from the static data; nothing shown here rebuilds it afterwards.
     */
    protected ArrayList<IPayChooser> datas;
    private Context context;

    public PayChooserAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();

        // Runs from the constructor, so a subclass override of prepareData or
        // showUnusablePayMethod runs before that subclass's own fields are initialised.
        prepareData();
    }

    private void addAvailableCardInfo() {
        if (BaseData.cardInfos != null && BaseData.cardInfos.size() > 0) {
            for (int i = 0; i < BaseData.cardInfos.size(); i++) {
                IPayChooser iPayChooser = BaseData.cardInfos.get(i);
                // The two checks exclude each other. The default mode adds only usable cards and
                // the unusable mode adds only unusable ones, so each card goes into exactly one of
                // the two lists.
                if (!showUnusablePayMethod() && iPayChooser.isUsable()) datas.add(iPayChooser);
                if (showUnusablePayMethod() && !iPayChooser.isUsable()) datas.add(iPayChooser);
            }
        }
    }

    private void addBalanceInfo() {
        // The balance is skipped entirely when its display flag is off, whatever its usability.
        if (PayData.balanceInfo != null && PayData.balanceInfo.display) {
            if (!showUnusablePayMethod() && PayData.balanceInfo.isUsable()) {
                datas.add(PayData.balanceInfo);
            }
            if (showUnusablePayMethod() && !PayData.balanceInfo.isUsable()) {
                datas.add(PayData.balanceInfo);
            }
        }
    }

    private void addEBankInfo() {
        if (PayData.ebankInfo != null && PayData.ebankInfo.isDisplay) {
            HomeData.EbankInfo.EbankListItem item = new HomeData.EbankInfo.EbankListItem();
            // This aggregate e-bank row takes its usability and note from the group, not from any
            // single bank.
            item.setUseable(PayData.ebankInfo.isUseable, PayData.ebankInfo.note);

            if (PayData.ebankInfo.ebanks != null && PayData.ebankInfo.ebanks.size() > 0) {
                // lastUsableIndex ends as the index of the last entry in the leading run of usable banks. The
                // first unusable bank ends the run, so banks after it never count as usable here.
                int lastUsableIndex = -1;
                for (int i = 0; i < PayData.ebankInfo.ebanks.size(); i++) {
                    if (PayData.ebankInfo.ebanks.get(i).isUsable()) {
                        lastUsableIndex = i;
                    } else {
                        break;
                    }
                }

                // Example: usability flags [yes, yes, no, yes] give lastUsableIndex 1. The
                // unusable mode then adds indices 2 and 3, which includes the usable bank after
                // the break. The default mode adds indices 0 and 1 only when ebankListUrl is
                // non-empty, and then always adds the aggregate row. If the first bank is
                // unusable, lastUsableIndex stays -1 and the unusable mode takes the whole list.
                if (showUnusablePayMethod()) {
                    if (lastUsableIndex + 1 < PayData.ebankInfo.ebanks.size()) {
                        datas.addAll(PayData.ebankInfo.ebanks.subList(lastUsableIndex + 1, PayData.ebankInfo.ebanks.size()));
                    }
                } else {
                    if (lastUsableIndex != -1 && !TextUtils.isEmpty(PayData.ebankInfo.ebankListUrl)) {
                        datas.addAll(PayData.ebankInfo.ebanks.subList(0, lastUsableIndex + 1));
                    }
                    this.datas.add(item);
                }
            } else {
                // With no bank list, the aggregate row appears only in the default mode and only
                // when ebankListUrl is non-empty.
                if (!TextUtils.isEmpty(PayData.ebankInfo.ebankListUrl)) {
                    if (showUnusablePayMethod()) {
                        return;
                    } else {
                        this.datas.add(item);
                    }
                }
            }
        }
    }

    private void addFirstCardInfo() {
        if (PayData.firstBindCardInfos != null && PayData.firstBindCardInfos.size() > 0) {
            for (int i = 0; i < PayData.firstBindCardInfos.size(); i++) {
                IPayChooser iPayChooser = PayData.firstBindCardInfos.get(i);
                if (!showUnusablePayMethod() && iPayChooser.isUsable())
                    datas.add(iPayChooser);
                if (showUnusablePayMethod() && !iPayChooser.isUsable()) datas.add(iPayChooser);
            }
        }
    }

    private void addNewCardInfo() {
        // When there is no server entry, the default mode still adds a fresh entry marked
        // "USEABLE" with no message, so a bind-new-card row is always present. The unusable mode
        // adds nothing.
        if (PayData.newBindCardInfo == null) {
            if (showUnusablePayMethod()) {
                return;
            } else {
                NewBindCardInfo newBindCardInfo = new NewBindCardInfo();
                newBindCardInfo.msg = null;
                newBindCardInfo.useable = "USEABLE";
                datas.add(newBindCardInfo);
            }
        } else {
            if (!showUnusablePayMethod() && PayData.newBindCardInfo.isUsable())
                datas.add(PayData.newBindCardInfo);
            if (showUnusablePayMethod() && !PayData.newBindCardInfo.isUsable())
                datas.add(PayData.newBindCardInfo);
        }
    }

    private void addOrderedPayMethod(String payMethod) {
        // A method string that matches none of these adds nothing, and a string repeated in
        // payMethods adds its group again.
        if ("BALANCE".equals(payMethod)) {
            addBalanceInfo();
        } else if ("AVAILABLE_CARD".equals(payMethod)) {
            addAvailableCardInfo();
        } else if ("F_V_AMOUNT_DRAWN".equals(payMethod)) {
            addPromoteLimitInfo();
        } else if ("FIRST_CARD".equals(payMethod)) {
            addFirstCardInfo();
        } else if ("NEW_CARD".equals(payMethod)) {
            addNewCardInfo();
        } else if ("SWITCH_ACCOUNT_PAY".equals(payMethod)) {
            // Passing true skips the check on the type of PayData.nowPayChooser that the
            // fixed-order path applies.
            addSwitchAccountInfo(true);
        } else if ("E_BANK".equals(payMethod)) {
            addEBankInfo();
        }
    }

    private void addPromoteLimitInfo() {
        // Promote-limit rows, like switch-account rows, have no unusable form, so they are never
        // added in the unusable mode.
        if (showUnusablePayMethod()) {
            return;
        } else {
            if (PayData.promoteLimitDto != null && PayData.promoteLimitDto.code != null && PayData.promoteLimitDto.isUsable())
                datas.add(PayData.promoteLimitDto);
        }
    }

    private void addSwitchAccountInfo(boolean skipPayChooserCheck) {
        if (showUnusablePayMethod()) {
            return;
        } else {
            // The row is added only when switching is permitted, URS login protection is off in
            // DependencyGovernConfig, and either the type check is skipped or the current choice
            // is a PayChooserImpl.
            boolean addSwitchAccountInfo = PayData.switchAccountPermit != null && PayData.switchAccountPermit.switchable && (skipPayChooserCheck || (PayData.nowPayChooser instanceof PayChooserImpl)) && !DependencyGovernConfig.query().ursLoginProtectedOpen();
            if (addSwitchAccountInfo)
                datas.add(new SwitchAccountInfo());
        }
    }

    private static boolean isNewOpenPasswordFreeInfo() {
        // True only while the pay controller is registered, its open-password-free button is not
        // selected, and open-password-free info exists. shouldHideCouponInfo uses this to hide
        // coupons tied to password-free payment.
        PayController payController = (PayController) ControllerRouter.getController("pay");
        return (payController != null && !(payController.selectedOpenPasswordFreeButton) && PayData.openPasswordFreeInfo != null);
    }

    private boolean shouldHideCouponInfo(IPayChooser iPayChooser) {
        // An entry with no coupon text always hides the coupon line.
        if (TextUtils.isEmpty(iPayChooser.getCouponInfo())) {
            return true;
        }

        if (iPayChooser.passwordFreePaymentLimitCoupon() && isNewOpenPasswordFreeInfo()) {
            return true;
        }

        return false;
    }

    private void showHkeUnuseableTip(PayChooseItemLayout itemLayout, IPayChooser iPayChooser) {
        // Applies only inside the epay app and only to balance entries whose useable is
        // NEED_INSTALL_CERTIFICATE. It hides the link that was just shown and replaces the message
        // with the configured text.
        if (!AppUtils.isEpayApp(context)) {
            return;
        }

        if (iPayChooser instanceof BalanceInfo && TextUtils.equals("NEED_INSTALL_CERTIFICATE", ((BalanceInfo) iPayChooser).useable)) {
            itemLayout.hideLink();
            itemLayout.setMessage(DependencyGovernConfig.query().hkeVerifyProtectedDesc());

        }
    }


    protected void addSpecificCardInfo() {
        // Does anything only when payMethods lists RECOMMEND_BIND_CARD, and then uses the same
        // usable/unusable split as the other card groups.
        if (PayData.payMethods == null) return;
        if (!PayData.payMethods.contains("RECOMMEND_BIND_CARD")) return;
        if (PayData.specificCardInfos != null && PayData.specificCardInfos.size() > 0) {
            for (int i = 0; i < PayData.specificCardInfos.size(); i++) {
                IPayChooser iPayChooser = PayData.specificCardInfos.get(i);
                if (!showUnusablePayMethod() && iPayChooser.isUsable()) datas.add(iPayChooser);
                if (showUnusablePayMethod() && !iPayChooser.isUsable()) datas.add(iPayChooser);
            }
        }
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PayChooseItemLayout itemLayout;
        // Rows are recycled, and any reused view is cast to PayChooseItemLayout. Every setter
        // below runs again for each item, so nothing from the previous item carries over.
        if (convertView == null) {
            itemLayout = new PayChooseItemLayout(context, null);
        } else {
            itemLayout = (PayChooseItemLayout) convertView;
        }
        // A null entry returns the row without changing it, so it keeps what the view last showed.
        if (datas.get(position) == null) return itemLayout;

        IPayChooser iPayChooser = datas.get(position);
        itemLayout.setTitle(iPayChooser.getTitle());
        // setEnabled runs before the message logic because it also sets the message visibility.
        // The branches below override that for expandable, promote-limit, new-card and balance
        // entries. Any other type keeps setEnabled's result, so its message shows only when it is
        // unusable.
        itemLayout.setEnabled(iPayChooser.isUsable());
        setHeadResource(itemLayout, iPayChooser);

        boolean showDesp = false;
        if (iPayChooser instanceof IPayChooserExpand) {
            showDesp = ((IPayChooserExpand) iPayChooser).showDesc();
            itemLayout.setMessageVisibility(showDesp);
        } else if ((iPayChooser instanceof HomeData.PromoteLimitDto) || iPayChooser instanceof NewBindCardInfo) {
            showDesp = !TextUtils.isEmpty(iPayChooser.getDesp());
            itemLayout.setMessageVisibility(showDesp);
        } else if (iPayChooser instanceof BalanceInfo) {
            showDesp = !iPayChooser.isUsable() && !TextUtils.isEmpty(iPayChooser.getDesp());
            itemLayout.setMessageVisibility(showDesp);
        }
        itemLayout.setMessage(iPayChooser.getDesp());
        if (TextUtils.isEmpty(iPayChooser.getLabel())) {
            itemLayout.hideLabel();
        } else {
            itemLayout.showLabel(iPayChooser.getLabel());
        }
        if (iPayChooser instanceof PayChooserLinkListener) {
            // A link is shown only when the entry supplies a nonzero text resource. Its click
            // listener wraps this same entry.
            if (((PayChooserLinkListener) iPayChooser).getLinkTextRes() != 0) {
                itemLayout.showLink(((PayChooserLinkListener) iPayChooser).getLinkTextRes(), new PayChooserLinkTextClickListener<IPayChooser>(iPayChooser));
                if (DependencyGovernConfig.query().hkeVerifyProtectedOpen()) {
                    showHkeUnuseableTip(itemLayout, iPayChooser);
                }
            } else {
                itemLayout.hideLink();
            }
        } else {
            itemLayout.hideLink();
        }
        // The coupon line shows only when no description is showing and shouldHideCouponInfo
        // returns false. Showing it also hides the message and the link, so for example a usable
        // card with coupon text and no description shows only the coupon.
        if (showDesp || shouldHideCouponInfo(iPayChooser)) {
            itemLayout.hideCouponInfo();
        } else {
            itemLayout.showCouponInfo(iPayChooser.getCouponInfo());
            itemLayout.setMessageVisibility(false);
            itemLayout.hideLink();
        }

        // Every row gets a divider except the last one.
        itemLayout.setDividerVisibility(position != getCount() - 1);
        // Clears the check on every other type first, because recycled rows may carry one.
        // Promote-limit and switch-account rows keep their arrow image, and balance and card rows
        // are checked only when they are the same object as PayData.nowPayChooser.
        if (!(iPayChooser instanceof HomeData.PromoteLimitDto) && !(iPayChooser instanceof SwitchAccountInfo)) {
            itemLayout.setSelected(false);
        }
        if (iPayChooser instanceof BalanceInfo || iPayChooser instanceof Card) {
            itemLayout.setSelected(PayData.nowPayChooser == iPayChooser);
        }
        return itemLayout;
    }

    protected void prepareData() {
        // When payMethods is present, its order is used and the fixed order below is skipped
        // entirely, even if the list is empty.
        if (preparePayMethodData()) {
            return;
        }
        addBalanceInfo();
        addAvailableCardInfo();
        addPromoteLimitInfo();
        addSwitchAccountInfo(false);
        addFirstCardInfo();
        addEBankInfo();
        addNewCardInfo();
    }

    protected boolean preparePayMethodData() {
        // Returns true whenever payMethods is non-null, whether or not any string in it matched a
        // group.
        if (PayData.payMethods == null) return false;
        for (int i = 0; i < PayData.payMethods.size(); i++) {
            String payMethod = PayData.payMethods.get(i);
            addOrderedPayMethod(payMethod);
        }
        return true;
    }

    protected void setHeadResource(PayChooseItemLayout itemLayout, IPayChooser iPayChooser) {
        itemLayout.setImageResource(iPayChooser.getIconUrl(), iPayChooser.getIconDefaultRes());
    }

    @Override
    public IPayChooser getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an entry if the list changes.
        return position;
    }

    protected boolean showUnusablePayMethod() {
        // The default keeps usable entries. An override returning true changes which entries each
        // add method picks, as described above.
        return false;
    }
}
