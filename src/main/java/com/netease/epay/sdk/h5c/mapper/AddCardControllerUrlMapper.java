/*
 * Maps an add-card style request onto the H5 container under the "card.add" route. getH5cUrl
 * decides from the type whether the flow goes to the container at all. convert rewrites the input
 * JSON by adding a callingParam object of card_-prefixed fields for the page. The same input
 * object is mutated and returned.
 */
package com.netease.epay.sdk.h5c.mapper;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;

import java.util.Map;

import org.json.JSONObject;

/**
 * 加卡节点配置
 */
public class AddCardControllerUrlMapper extends ControllerUrlMapping {

    public AddCardControllerUrlMapper(String localRouteStr) {
        super(localRouteStr);
    }

    /**
     * Maps the numeric type (3 when absent) to a business type name; any type outside 3 to 13
     * yields null. A non-empty bankId overrides the type, e.g. type 4 with bankId set gives
     * BIZ_TYPE_SIGN_LIMIT.
     */
    private String getBizType(JSONObject inputJson) {
        String bizType = null;
        int type = inputJson.optInt("type", 3);//默认加卡
        if (!TextUtils.isEmpty(inputJson.optString("bankId"))) {
            //传入bankId则为限制签约
            type = 12;
        }
        switch (type) {
            case 3:
                bizType = "BIZ_TYPE_ADD_CARD";
                break;
            case 4:
                bizType = "BIZ_TYPE_UPGRADE";
                break;
            case 5:
                bizType = "BIZ_TYPE_IDENTIFY";
                break;
            case 6:
                bizType = "BIZ_TYPE_PWD_SET";
                break;
            case 7:
                bizType = "BIZ_TYPE_PWD_FORGET";
                break;
            case 8:
                bizType = "BIZ_TYPE_RE_SIGN";
                break;
            case 9:
                bizType = "BIZ_TYPE_CHARGE";
                break;
            case 10:
                bizType = "BIZ_TYPE_WITHDRAW";
                break;
            case 11:
                bizType = "BIZ_TYPE_REALNAME";
                break;
            case 12:
                bizType = "BIZ_TYPE_SIGN_LIMIT";
                break;
            case 13:
                bizType = "BIZ_TYPE_MUSIC_REALNAME";
                break;
            default:
                break;
        }
        return bizType;
    }

    @Override
    public JSONObject convert(JSONObject inputJson) {
        JSONObject map = new JSONObject();
        LogicUtil.jsonPut(map, "card_dataEventInfo", BaseData.dataEventInfo);
        LogicUtil.jsonPut(map, "card_bizType", getBizType(inputJson));
        LogicUtil.jsonPut(map, "card_uuid", inputJson.optString("UUID"));
        if (inputJson.has("reSignCard")) {
            // The stored value must be a Card object, not JSON, for this cast to succeed.
            LogicUtil.jsonPut(map, "card_reSignCard", HybridMsgDataMapper.toJson((Card)inputJson.opt("reSignCard")));
        }
        LogicUtil.jsonPut(map, "card_dwsp", inputJson.optString("dwspDecode"));
        LogicUtil.jsonPut(map, "card_needSetShortPwd", inputJson.optBoolean("needSetShortPwd", false));//默认false
        // Tests presence rather than emptiness, so an empty bankId is still passed on here even
        // though getBizType ignores it.
        if (inputJson.has("bankId")) {//限制签约时所用的bankId
            LogicUtil.jsonPut(map, "card_bankId", inputJson.optString("bankId"));
        }
        LogicUtil.jsonPut(map, "card_isSmsVerified", inputJson.optBoolean("isSmsVerified", false));//是否要求短信验签
        LogicUtil.jsonPut(map, "h5cScene", getUrlMappingKey());
        LogicUtil.jsonPut(inputJson, "callingParam", map);
        return inputJson;
    }

    @Override
    public String getH5cUrl(JSONObject inputJSON) {

        // Reads the raw type without the bankId override, so a bankId never changes which URL is
        // chosen.
        int type = inputJSON.optInt("type", 3);

        // Types 5, 6, 7 and 13 always return null. Every other type, unknown ones included, uses
        // the route mapped under getUrlMappingKey, or null when no mapping is loaded.
        if (type != 6 && type != 7
                && type != 13 && type != 5) {//设置密码、忘记密码、实名类型不走h5c
            Map<String, String> r = getLocalRouteMapping();
            if (r != null) {
                String h5cUrl = r.get(getUrlMappingKey());
                return h5cUrl;
            }
        }

        return null;
    }

    @Override
    public String getUrlMappingKey() {
        return "card.add";
    }
}
