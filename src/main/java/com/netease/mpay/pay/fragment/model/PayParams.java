/*
 * Bundles a default channel, the selected channel type and a method-select listener. It reads
 * sub-methods from the default channel: either the first one, or, when the type is epay, the
 * selected one.
 */
package com.netease.mpay.pay.fragment.model;

import com.netease.mpay.pay.listener.OnPayMethodSelectListener;
import com.netease.mpay.server.response.OrderInit;

import java.util.List;

public class PayParams {
    public static final PayParams DEFAULT = new PayParams();

    public PayExtra style = PayExtra.DEFAULT;
    public OrderInit.PayChannel defaultChannel = OrderInit.PayChannel.EMPTY;
    public String channelType = "";
    public OnPayMethodSelectListener payMode = OnPayMethodSelectListener.NO_OP;

    /**
     * Shallow copy; all four references are shared with the source.
     */
    public PayParams copy() {
        PayParams dest = new PayParams();
        dest.style = style;
        dest.defaultChannel = defaultChannel;
        dest.channelType = channelType;
        dest.payMode = payMode;
        return dest;
    }

    /**
     * Returns null when the default channel has no sub-methods; otherwise returns the first one,
     * regardless of channelType.
     */
    public OrderInit.SubPayMethod getFirstOrder() {
        List<OrderInit.SubPayMethod> methods = defaultChannel.getSubPayMethods().methods;
        if (methods.isEmpty()) {
            return null;
        } else {
            return methods.get(0);
        }
    }

    /**
     * Returns null unless channelType is "epay" and selectedIndex falls inside the method list.
     * For example, index 2 with 2 methods gives null.
     */
    public OrderInit.SubPayMethod getSelectedOrder() {
        OrderInit.SubPayMethods orders = defaultChannel.getSubPayMethods();

        if ("epay".equals(channelType)) {
            final int index = orders.selectedIndex;
            if (index >= 0 && index < orders.methods.size()) {
                return orders.methods.get(index);
            }
            return null;
        } else {
            return null;
        }
    }
}
