/*
 * Wraps another EpayCallBack so that failed events reach it with a rewritten description and a
 * mapped code, while successful events pass through unchanged; CryptoProxy quit follows each
 * delivery.
 */
package epay.callback;

import com.netease.epay.sdk.base.crypto.CryptoProxy;
import com.netease.epay.sdk.base.error.ErrorCodeUtil;
import com.netease.epay.sdk.base.error.MappingErrorManager;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;

/**
 * 失败事件先做错误码映射，再交给外部回调
 */
public class ErrorMappingCallback implements EpayCallBack {

    private EpayCallBack callback;

    public ErrorMappingCallback(EpayCallBack callback) {
        this.callback = callback;
    }

    /**
     * Order matters: the description is built with the original code, so the code is replaced only
     * afterwards.
     */
    private void mapError(EpayEvent event) {
        String despWithoutGuide = ErrorCodeUtil.eraseGuideLink(event.desp);
        event.desp = ErrorCodeUtil.appendStdCodeIfNeed(event.code, despWithoutGuide);
        event.code = MappingErrorManager.getInstance().getMappingCode(event.code);
    }

    @Override
    public void result(EpayEvent event) {
        // With a null wrapped callback nothing is delivered and quit is not called.
        if (callback != null) {
            if (event != null && !event.isSucc) {
                mapError(event);
            }
            callback.result(event);
            CryptoProxy.getProxy().quit();
        }
    }
}
