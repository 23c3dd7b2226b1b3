/*
 * Shows one bound bank card and lets the user unbind it. startActivity puts the card into the
 * intent as a Parcelable; onCreateSdkActivity reads it back, or closes when it is missing, then
 * fills in the icon, bank name, type, number tail, phone and background color. The cancel button
 * opens a confirmation dialog. Confirming posts a delete request with the card's quick pay id. On
 * success the page broadcasts the wallet refresh action, so the list and balance pages that listen
 * for it reload, and then it closes.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

/**
 * 银行卡详情
 */
public class WalletBankCardDetailActivity extends SdkActivity {
    /**
     * The extra name under which startActivity stores the card and onCreateSdkActivity reads it.
     */
    public static final String CARD_INFO_KEY = "goto_bank_detail_info_json";

    private Card card;

    public static void startActivity(Context context, Card cardInfo) {
        Intent intent = new Intent(context, WalletBankCardDetailActivity.class);
        intent.putExtra(CARD_INFO_KEY, cardInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_wallet_bankcard_detail);


        if (getIntent() != null) {
            card = getIntent().getParcelableExtra(CARD_INFO_KEY);
        }

        // Without a card there is nothing to show or unbind, so the page closes at once.
        if (card == null) {
            finish();
            return;
        }

        TextView tvPhone = findViewById(R.id.tv_phone);
        // The whole phone row is hidden when the card has no phone number.
        if (TextUtils.isEmpty(card.getMobilePhone())) {
            findViewById(R.id.rl_phone).setVisibility(View.GONE);
        } else {
            tvPhone.setText(card.getMobilePhone());
        }


        NetLoadImageView netLoadImageView = (NetLoadImageView) findViewById(R.id.iv_bank_icon);
        netLoadImageView.defaultRes(card.getIconDefaultRes()).setImageUrl(card.getIconUrl());

        TextView tvBankName = (TextView) findViewById(R.id.tv_bank_name);
        tvBankName.setText(card.bankName);

        TextView tvBackType = (TextView) findViewById(R.id.tv_bank_type);
        // Below API level 21 the type label gets a monospace italic typeface.
        if (Build.VERSION.SDK_INT < 21) {
            tvBackType.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        }
        tvBackType.setText(Card.getCardDesFromCardType(card.cardType));

        TextView tvBackNum = (TextView) findViewById(R.id.tv_bank_num);
        tvBackNum.setText(card.cardNoTail);

        TextView cancelCard = findViewById(R.id.tv_cancel_card);
        cancelCard.setOnClickListener(cancelListener);

        // Adds a leading # when the color is missing one and falls back to #ff5b5b when it is
        // empty. For example, 3a7bd5 becomes #3a7bd5. Color.parseColor throws on text it cannot
        // read.
        String bcColor = !TextUtils.isEmpty(card.bankStyleColor) ? (card.bankStyleColor.startsWith("#") ? card.bankStyleColor : ("#" + card.bankStyleColor)) : "#ff5b5b";
        findViewById(R.id.rl_item_bankcard).setBackgroundColor(Color.parseColor(bcColor));
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the dialog's right button starts the delete request; the other choice just
            // closes the dialog.
            TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public void rightClick() {
                    JSONObject jsonObject = new JsonBuilder().build();
                    LogicUtil.jsonPut(jsonObject, "quickPayId", card.getBankQuickPayId());
                    HttpClient.startRequest("delete_card.htm", jsonObject, false, WalletBankCardDetailActivity.this, new NetCallback<Object>() {
                        @Override
                        public void success(FragmentActivity activity, Object response) {
                            // The success toast is shown only when the card had a quick pay id.
                            if (!TextUtils.isEmpty(card.getBankQuickPayId())) {
                                ToastUtil.show(activity, "解绑成功");
                            }
                            LocalBroadcastManager local = LocalBroadcastManager.getInstance(getApplication());
                            if (local != null) {
                                // Other pages reload on this action, including
                                // WalletBankCardListActivity and CBGAccountDetailActivity.
                                local.sendBroadcast(new Intent("epaysdk.wallet.refresh"));
                            }
                            // Closing here returns the user to the page that opened the card.
                            finish();
                        }
                    });
                }

                @Override
                public String getMsg() {
                    return "是否确定解绑该银行卡？";
                }

            }).show(getSupportFragmentManager(), "cancel_card");
        }
    };

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }
}
