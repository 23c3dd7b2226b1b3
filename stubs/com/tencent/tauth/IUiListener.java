// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth), which no public registry serves: the callers' members only.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();

    void onWarning(int code);
}
