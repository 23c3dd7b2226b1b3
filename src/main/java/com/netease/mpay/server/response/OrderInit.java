/*
 * Holds the server's reply to an order initialization: the order's amounts and product text plus
 * the ordered list of pay channels a payment screen can offer. Lookups go through findChannel,
 * which returns the first channel whose type matches. getAvailableChannel adds an availability
 * check, and selectChannel turns an "epay" choice into a MockedEpayChannel around one of that
 * channel's sub-methods. PayChannel is Parcelable. Its tags travel as a JSON string, and its raw
 * channel JSON is re-parsed by setJson into SubPayMethods, whose entries point back to the
 * channel. The one-step flag is read-and-clear: consumeOneStep reports it once, then turns it off.
 */
package com.netease.mpay.server.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.pay.fragment.model.ChannelSelection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInit extends BaseResponse {
    public String orderId;
    public int balance;
    public String amount;
    public String displayAmount;
    public String productName;
    public String productDesc;
    public String serial;
    public String currency;
    public boolean canPay;
    public boolean verified;
    public String tradeNo;
    /**
     * Lookups scan this list in order, so when two channels share a type only the first one is
     * ever returned.
     */
    public ArrayList<PayChannel> payChannels = new ArrayList<PayChannel>();
    public String defaultChannelKey;
    public String lastPayChannelId;
    public boolean showLastPayIcon;
    public boolean showChannelIcon;
    public boolean guideAlipayOneStep;
    public String guideChannelId;
    public int visibleCount;
    public boolean bridgePay;

    /**
     * Reads a price string in yuan and formats it back with two decimals, e.g. "6" gives "6.00".
     */
    public static String parsePrice(String price) {
        // Float.parseFloat throws on null or non-numeric input. Output uses the default locale, so
        // the decimal separator may be a comma.
        return String.format(Locale.getDefault(), "%.2f", Float.parseFloat(price));
    }

    public boolean isBridgePay() {
        return bridgePay;
    }

    public static String formatPrice(int amount) {
        // The amount is in tenths, the unit priceToTenths produces, so 65 becomes 6.5f and is
        // formatted as "6.50".
        return String.format(Locale.getDefault(), "%.2f", amount / 10.f);
    }

    public static String getRmbPrice(Context context, String amount) {
        // Prefixes the currency unit string resource to the given amount text unchanged, so the
        // caller formats the number first.
        return PluginHelper.getText(context, R.string.netease_mpay__price_unit_rmb) + amount;
    }

    public String getDisplayPrice() {
        // Falls back to amount when displayAmount is null or empty.
        return TextUtils.isEmpty(displayAmount) ? amount : displayAmount;
    }

    /**
     * A tag with an empty key is dropped by parseTags, tagsToJson and removeInvalidTags, so key is
     * the field that makes a tag count.
     */
    public static final class PayChannelTag {
        public String key = "";
        public String imgUrl;
        public String desc;
    }

    public PayChannel getChannel(String payType) {
        // Ignores the available flag; use findChannelOf when only usable channels should match.
        return findChannel(payChannels, payType);
    }

    public PayChannel findChannelOf(String payType) {
        return getAvailableChannel(payChannels, payType);
    }

    public boolean isTikTokOnly() {
        // True only for a list of exactly one channel whose type is "tiktokpay_v2"; an empty list
        // gives false.
        return payChannels.size() == 1 && "tiktokpay_v2".equals(payChannels.get(0).type);
    }

    public static PayChannel getAvailableChannel(List<PayChannel> channels, String payType) {
        PayChannel channel = findChannel(channels, payType);
        // Checks the available field directly rather than calling isAvailable().
        if (channel != null && channel.available) {
            return channel;
        }
        return null;
    }

    public static PayChannel findChannel(List<PayChannel> channels, String payType) {
        if (channels == null) {
            return null;
        }
        for (PayChannel channel : channels) {
            // TextUtils.equals treats two nulls as equal, so a null payType matches only a channel
            // whose type is null.
            if (TextUtils.equals(payType, channel.type)) {
                return channel;
            }
        }
        return null;
    }

    public boolean disableChannel(String payType) {
        PayChannel channel = getChannel(payType);
        if (channel != null) {
            // Returns true only on the first call for a one-step channel, because consumeOneStep
            // clears the flag. Unknown types and non-one-step channels give false.
            return channel.consumeOneStep();
        }
        return false;
    }

    public static String getDiscountTip(Context context, PayChannel payChannel) {
        if (payChannel == null) {
            return null;
        }
        // Balance ("ecard") payments never produce a discount tip.
        if ("ecard".equals(payChannel.type)) {
            return null;
        }

        String discount = payChannel.discountText;
        String tip = null;
        if (!TextUtils.isEmpty(discount)) {
            // Drops one trailing full-width full stop before the text is placed, with the channel
            // name, into the formatted tip resource.
            if (discount.endsWith("。")) {
                discount = discount.substring(0, discount.length() - 1);
            }
            tip = PluginHelper.getFormattedText(context, R.string.netease_mpay__pay_confirm_exit_discount_tip, payChannel.name, discount);
        }
        return tip;
    }

    public PayChannel selectChannel(ChannelSelection selection) {
        // Finds the channel regardless of its available flag.
        PayChannel channel = getChannel(selection.type);
        if (channel == null) {
            return null;
        }
        if ("epay".equals(selection.type)) {
            // selection.value is matched against sub-method keys. A hit yields a new wrapper on
            // every call, and a miss yields null even though the epay channel exists.
            SubPayMethod epayMethod = channel.findSubPayMethod(selection.value);
            if (epayMethod != null) {
                return new MockedEpayChannel(epayMethod);
            }
            return null;
        }
        return channel;
    }

    public static int priceToTenths(String amount) {
        // Rounds up to whole tenths: "1.23" gives 12.3 and then 13, and "6" gives 60. A
        // non-numeric string throws NumberFormatException.
        return (int) Math.ceil(Float.parseFloat(amount) * 10);
    }

    public static class PayChannel implements Parcelable {
        public static final PayChannel EMPTY = new PayChannel();

        /**
         * Kept non-null so getIconRes can switch on it, since a switch on a null String throws
         * NullPointerException.
         */
        public String type = "";
        public String name;
        public String discountText;
        public String hint;
        public boolean available;
        public String imageUrl;
        public String fallbackName;
        public String displayName;
        public int balance;
        public String tips;
        public String amountOptions;
        public List<PayChannelTag> tags;
        public String remark;

        public PayChannel() {
        }

        public String extra;

        /**
         * Fields must be read in exactly the order writeToParcel writes them; inserting or moving
         * one field on only one side shifts every later value.
         */
        protected PayChannel(Parcel in) {
            // A null type written to the parcel comes back as "".
            type = getStringOrDefault(in, "");
            name = in.readString();
            discountText = in.readString();
            hint = in.readString();
            available = in.readByte() != 0;
            imageUrl = in.readString();
            fallbackName = in.readString();
            displayName = in.readString();
            tips = in.readString();
            balance = in.readInt();
            amountOptions = in.readString();
            remark = in.readString();
            extra = in.readString();
            special = in.readByte() != 0;
            oneStep = in.readByte() != 0;
            price = in.readString();
            payPrice = in.readString();
            discountPrice = in.readString();
            reason = in.readString();
            downloadTip = in.readString();
            downloadUrl = in.readString();
            installRequired = in.readByte() != 0;
            supportsQr = in.readByte() != 0;
            polling = in.readByte() != 0;
            pinned = in.readByte() != 0;
            tags = parseTags(in.readString());
            // The raw channel JSON; when present, setJson rebuilds the sub-methods from it. If it
            // fails to parse, json stays null and getSubPayMethods later supplies an empty list.
            String jsonStr = in.readString();
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    setJson(json);
                } catch (JSONException e) {
                    Logger2.logException(e);
                }
            }
            visible = in.readByte() != 0;
        }

        private static String getStringOrDefault(Parcel source, String defaultValue) {
            String value = source.readString();
            return value != null ? value : defaultValue;
        }

        private String tagsToJson(List<PayChannelTag> tags) {
            JSONArray array = new JSONArray();
            if (tags != null && !tags.isEmpty()) {
                for (PayChannelTag tag : tags) {
                    // Null tags and tags without a key are not written, so they are lost across a
                    // parcel round trip.
                    if (tag == null || TextUtils.isEmpty(tag.key)) {
                        continue;
                    }
                    try {
                        JSONObject json = new JSONObject();
                        json.putOpt("key", tag.key);
                        json.putOpt("img_url", tag.imgUrl);
                        json.putOpt("desc", tag.desc);
                        array.put(json);
                    } catch (JSONException e) {
                        Logger2.logException(e);
                    }
                }
                // Both branches return an array string, "[]" for a null or empty list, so the
                // reading side always gets a parseable value.
                return array.toString();
            } else {
                return array.toString();
            }
        }

        private List<PayChannelTag> parseTags(String tagsJson) {
            List<PayChannelTag> tags = new ArrayList<PayChannelTag>();
            // Returns an empty mutable list rather than null, so tags is never null after
            // unparceling.
            if (TextUtils.isEmpty(tagsJson)) {
                return tags;
            }
            try {
                JSONArray array = new JSONArray(tagsJson);
                for (int i = 0; i < array.length(); ++i) {
                    // Entries that are not JSON objects are skipped silently.
                    JSONObject json = array.optJSONObject(i);
                    if (json == null) {
                        continue;
                    }
                    String key = json.optString("key", "");
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    PayChannelTag tag = new PayChannelTag();
                    tag.key = key;
                    tag.imgUrl = json.optString("img_url", "");
                    tag.desc = json.optString("desc", "");
                    tags.add(tag);
                }
            } catch (JSONException e) {
                // The array constructor is the only call here that throws, so an unparsable string
                // is logged and gives the empty list.
                Logger2.logException(e);
            }
            return tags;
        }

        private void removeInvalidTags() {
            if (tags == null) {
                return;
            }
            Iterator<PayChannelTag> it = tags.iterator();
            while (it.hasNext()) {
                PayChannelTag tag = it.next();
                // Stricter than parseTags: a tag with a key but an empty desc is also removed. The
                // list is edited in place, so the pruning persists on the channel.
                if (tag == null || TextUtils.isEmpty(tag.key) || TextUtils.isEmpty(tag.desc)) {
                    it.remove();
                }
            }
        }

        public static final Creator<PayChannel> CREATOR = new Creator<PayChannel>() {
            @Override
            public PayChannel createFromParcel(Parcel in) {
                return new PayChannel(in);
            }

            @Override
            public PayChannel[] newArray(int size) {
                return new PayChannel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public boolean isAvailable() {
            return available;
        }

        public boolean isOneStep() {
            return oneStep;
        }

        /**
         * Compares the balance with the channel's price in tenths.
         */
        public boolean isEcardLowBalance() {
            // Example: balance 50 against getPrice() "6" (60 tenths) is low; balance 60 is not.
            // Channels of any other type always give false.
            return "ecard".equals(type) && balance < priceToTenths(getPrice());
        }

        /**
         * The price to pay on this channel: the discounted pay price when there is one.
         */
        public String getPrice() {
            // payPrice wins whenever it is non-empty; otherwise the base price is used.
            return TextUtils.isEmpty(payPrice) ? price : payPrice;
        }

        public String price;
        public String payPrice;
        public String discountPrice;
        public String reason;
        public String downloadTip;
        public String downloadUrl;
        public boolean installRequired;
        public boolean supportsQr;
        public boolean polling;
        public boolean pinned;

        public boolean special;

        public boolean oneStep;

        public String getName() {
            // Uses displayName, or fallbackName when that is empty; the name field plays no part
            // here.
            return TextUtils.isEmpty(displayName) ? fallbackName : displayName;
        }

        public int getIconRes() {
            // Maps the channel type to a bundled icon.
            switch (type) {
                case "weixinpayqr":
                    return R.drawable.netease_mpay__img_src_pay_method_wxpayqr;
                case "alipayqr":
                    return R.drawable.netease_mpay__img_src_pay_method_alipayqr;
                case "douyinpayqr":
                    return R.drawable.netease_mpay__img_src_pay_method_douyinpayqr;
                case "weixinpay":
                    return R.drawable.netease_mpay__img_src_pay_method_wxpay;
                case "alipay":
                    return R.drawable.netease_mpay__img_src_pay_method_alipay;
                case "tiktokpay_v2":
                // Both Douyin/TikTok types share one icon.
                case "douyinpay":
                    return R.drawable.netease_mpay__img_src_pay_method_douyinpay;
                case "bankcard":
                    return R.drawable.netease_mpay__img_src_pay_method_bankcard;
                case "yunshanfu":
                    return R.drawable.netease_mpay__img_src_pay_method_quickpass;
                case "tenpay":
                    return R.drawable.netease_mpay__img_src_pay_method_tenpay;
                case "ecard":
                    return R.drawable.netease_mpay__img_src_pay_method_account_balance;
                case "huabei":
                    return R.drawable.netease_mpay__img_src_pay_method_antcredit;
                case "mobilecard":
                    return R.drawable.netease_mpay__img_src_pay_method_mcard;
                case "epay":
                    return R.drawable.netease_mpay__img_src_pay_method_epay;
                default:
                    // Any unlisted type gets the generic default icon.
                    return R.drawable.netease_mpay__ic_usercenter_default;
            }
        }

        @Override
        public String toString() {
            return type + " " + name;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the Parcel constructor field for field, including the
            // trailing tags, JSON and visible values.
            dest.writeString(type);
            dest.writeString(name);
            dest.writeString(discountText);
            dest.writeString(hint);
            dest.writeByte((byte) (available ? 1 : 0));
            dest.writeString(imageUrl);
            dest.writeString(fallbackName);
            dest.writeString(displayName);
            dest.writeString(tips);
            dest.writeInt(balance);
            dest.writeString(amountOptions);
            dest.writeString(remark);
            dest.writeString(extra);
            dest.writeByte((byte) (special ? 1 : 0));
            dest.writeByte((byte) (oneStep ? 1 : 0));
            dest.writeString(price);
            dest.writeString(payPrice);
            dest.writeString(discountPrice);
            dest.writeString(reason);
            dest.writeString(downloadTip);
            dest.writeString(downloadUrl);
            dest.writeByte((byte) (installRequired ? 1 : 0));
            dest.writeByte((byte) (supportsQr ? 1 : 0));
            dest.writeByte((byte) (polling ? 1 : 0));
            dest.writeByte((byte) (pinned ? 1 : 0));
            // Tags are written as a JSON array string and turned back into objects by parseTags.
            dest.writeString(tagsToJson(tags));
            // Writes the raw channel JSON as text, or null when setJson was never called.
            dest.writeString(json == null ? null : json.toString());
            dest.writeByte((byte) (visible ? 1 : 0));
        }

        public int[] getAmountOptions() {
            try {
                // Example: "[6,30,98]" gives {6, 30, 98}. A non-integer entry throws, and the
                // whole array is then discarded.
                JSONArray array = new JSONArray(amountOptions);
                int count = array.length();
                if (count > 0) {
                    int[] options = new int[count];
                    for (int i = 0; i < count; i++) {
                        options[i] = array.getInt(i);
                    }
                    return options;
                }
            } catch (JSONException | NullPointerException e) {
                Logger2.logException(e);
            }
            // Also reached when the array parses but is empty.
            return new int[]{10, 20, 30, 50, 100, 200, 300, 500};
        }

        public boolean consumeOneStep() {
            // Read-and-clear: the value is returned as it was, and after this call oneStep is
            // false.
            boolean result = oneStep;
            if (oneStep) {
                oneStep = false;
            }
            return result;
        }

        public String getRecommendText() {
            // Prunes invalid tags in place before searching.
            removeInvalidTags();
            if (tags == null) {
                return "";
            }
            for (PayChannelTag tag : tags) {
                // Returns the desc of the first tag keyed "recommend", or "" when there is none.
                if (TextUtils.equals(tag.key, "recommend")) {
                    return tag.desc != null ? tag.desc : "";
                }
            }
            return "";
        }

        public String getDiscountText() {
            removeInvalidTags();
            if (tags == null) {
                return "";
            }
            for (PayChannelTag tag : tags) {
                // Same search as getRecommendText, but for the first "discount" tag.
                if (TextUtils.equals(tag.key, "discount")) {
                    return tag.desc != null ? tag.desc : "";
                }
            }
            return "";
        }

        public SubPayMethod findSubPayMethod(String operatorId) {
            // Never null: getSubPayMethods supplies an empty holder if setJson never ran, so this
            // simply returns null.
            SubPayMethods subPayMethods = getSubPayMethods();
            for (SubPayMethod method : subPayMethods.methods) {
                if (TextUtils.equals(method.key, operatorId)) {
                    return method;
                }
            }
            return null;
        }

        private SubPayMethods subPayMethods;

        public SubPayMethods getSubPayMethods() {
            // Created lazily and empty, so callers can iterate methods without null checks.
            if (subPayMethods == null) {
                subPayMethods = new SubPayMethods();
            }
            return subPayMethods;
        }

        public void setJson(JSONObject json) {
            this.json = json;
            // Rebuilds the sub-method list on every call, discarding the previous one. Each new
            // SubPayMethod keeps a reference back to this channel.
            this.subPayMethods = new SubPayMethods(this, json);
        }

        public boolean visible = false;
        private JSONObject json;
    }

    /**
     * Stands for one epay sub-method as a channel of its own. Its own fields stay at defaults
     * apart from type; availability, one-step state and name are read from the real channel.
     */
    public static final class MockedEpayChannel extends PayChannel {
        public PayChannel channel;
        public final SubPayMethod epayMethod;

        public MockedEpayChannel(SubPayMethod epayMethod) {
            super();
            this.type = "epay";
            // The real epay channel, taken from the sub-method's back-reference.
            this.channel = epayMethod.channel;
            this.epayMethod = epayMethod;
        }

        @Override
        public boolean isAvailable() {
            // Available only when the sub-method is enabled and the real channel's available flag
            // is set.
            if (!epayMethod.enabled) {
                return false;
            }
            return channel.available;
        }

        @Override
        public boolean isOneStep() {
            // One-step only for the "one_step_pay" sub-method, and only when the channel JSON
            // opened one-step pay and the channel's oneStep flag is still set.
            if (!"one_step_pay".equals(epayMethod.key)) {
                return false;
            }

            SubPayMethods subPayMethods = channel.getSubPayMethods();
            if (!subPayMethods.oneStepPayOpened) {
                return false;
            }
            return channel.oneStep;
        }

        @Override
        public String getName() {
            return TextUtils.isEmpty(channel.displayName) ? channel.fallbackName : channel.displayName;
        }

        @Override
        public String toString() {
            // name is never set on the wrapper, so this prints for example "epay null /
            // one_step_pay <name> [<discounts>]".
            return super.toString() + " / " + epayMethod;
        }
    }

    /**
     * Sub-methods parsed from a channel's "sub_pay_method_list", kept in JSON order, with the
     * channel-level one-step switch.
     */
    public static final class SubPayMethods {
        public boolean oneStepPayOpened = false;
        public int flags = 0;
        public List<SubPayMethod> methods = new ArrayList<>();
        public int selectedIndex = 0;

        public SubPayMethods() {
        }

        public SubPayMethods(PayChannel channel, JSONObject channelInfo) {
            // A null channel JSON leaves an empty list and oneStepPayOpened false.
            if (channelInfo == null) {
                return;
            }
            String subPayMethodListKey = "sub_pay_method_list";
            JSONArray array = channelInfo.optJSONArray(subPayMethodListKey);
            // Returning here skips the read of "opened_one_step_pay" below, so without a list the
            // flag stays false even if the JSON sets it.
            if (array == null) {
                return;
            }
            for (int i = 0; i < array.length(); ++i) {
                JSONObject methodJson = array.optJSONObject(i);
                // Non-object entries are skipped and leave no gap in methods.
                if (methodJson == null) {
                    continue;
                }
                SubPayMethod method = new SubPayMethod(channel);
                parseSubPayMethod(methodJson, method);
                methods.add(method);
            }
            // optBoolean yields false when the key is missing or not a boolean.
            oneStepPayOpened = channelInfo.optBoolean("opened_one_step_pay");
        }

        private static void parseSubPayMethod(JSONObject methodJson, SubPayMethod method) {
            // optString returns "" for a missing key, so parsed fields are non-null; key may still
            // be "".
            method.key = methodJson.optString("key");
            method.name = methodJson.optString("name");
            // A missing "enabled" key gives false, overriding the field's default of true.
            method.enabled = methodJson.optBoolean("enabled");
            JSONArray discountDescList = methodJson.optJSONArray("discount_desc_list");
            if (discountDescList != null) {
                for (int j = 0; j < discountDescList.length(); ++j) {
                    // Discount texts keep their JSON order; getDiscountDesc shows only the first.
                    method.discountDescs.add(discountDescList.optString(j));
                }
            }
            method.iconUrl = methodJson.optString("icon_url");
            method.quickPayId = methodJson.optString("quick_pay_id");
            method.description = methodJson.optString("description");
            method.payExtra = methodJson.optString("pay_extra");
            method.productId = methodJson.optString("product_id");
        }
    }

    /**
     * One payment option inside an epay channel, identified by key, with a back-reference to its
     * owning channel.
     */
    public static final class SubPayMethod {
        public List<String> discountDescs = new ArrayList<>();
        public String iconUrl = "";
        public String quickPayId = "";
        public String key = "";
        public String name = "";
        public String description = "";
        public String payExtra = "";
        public String productId = "";
        public boolean enabled = true;
        public PayChannel channel;

        public SubPayMethod(PayChannel channel) {
            this.channel = channel;
        }

        public static String findBindAccountDescription(PayChannel payChannel) {
            // Only epay channels carry this description; any other type gives "".
            if (!"epay".equals(payChannel.type)) {
                return "";
            }
            SubPayMethods subPayMethods = payChannel.getSubPayMethods();
            String key = "bindAccountPay";
            for (SubPayMethod method : subPayMethods.methods) {
                if (key.equals(method.key)) {
                    // Returns the description of the first sub-method keyed "bindAccountPay", or
                    // "" when none exists.
                    return method.description;
                }
            }
            return "";
        }

        public String getDiscountDesc() {
            // A disabled sub-method shows no discount, even when the JSON listed some.
            if (!enabled) {
                return "";
            }
            return discountDescs.isEmpty() ? "" : discountDescs.get(0);
        }

        public String getNormalDescription() {
            // The description of a "bindAccountPay" entry is shown only through
            // getBindAccountDescription, so this returns "" for that key.
            if ("bindAccountPay".equals(key)) {
                return "";
            }
            return description;
        }

        public String getBindAccountDescription() {
            if (!"bindAccountPay".equals(key)) {
                return "";
            }
            return description;
        }

        public int getIconRes() {
            // Picks a bundled icon by sub-method key.
            switch (key) {
                case "balance":
                case "balanceCombinePay":
                    // Both balance keys switch to a greyed icon when the sub-method is disabled.
                    return enabled
                            ? R.drawable.netease_mpay__img_pay_v3_balance
                            : R.drawable.netease_mpay__img_pay_v3_balance_disable;
                case "bindAccountPay":
                    return R.drawable.netease_mpay__img_pay_v3_change_bind;
                case "quickPay":
                    return R.drawable.netease_mpay__img_pay_v3_default;
                case "newQuickPay":
                    return R.drawable.netease_mpay__img_pay_v3_bankcard;
                case "normal_pay":
                    return R.drawable.netease_mpay__img_pay_v3_normal_payment;
                case "one_step_pay":
                    return R.drawable.netease_mpay__img_pay_v3_password_free;
                default:
                    return R.drawable.netease_mpay__img_pay_v3_default;
            }
        }

        public String getIconName() {
            switch (key) {
                case "balance":
                    return "epay_balance_unbind";
                case "balanceCombinePay":
                    return "epay_balance_bind";
                case "bindAccountPay":
                    return "epay_change";
                case "quickPay":
                    return "epay_bankcard";
                case "newQuickPay":
                    return "epay_other";
                case "normal_pay":
                    return "epay_normal_pay";
                case "one_step_pay":
                    // The icon name for "one_step_pay" follows the owning channel's
                    // oneStepPayOpened flag.
                    return channel.getSubPayMethods().oneStepPayOpened ? "epay_password_free_on" : "epay_password_free_off";
                default:
                    // Unknown keys are prefixed, so "foo" becomes "epay_foo".
                    return "epay_" + key;
            }
        }

        @Override
        public String toString() {
            return key + " " + name + " " + discountDescs;
        }
    }
}
