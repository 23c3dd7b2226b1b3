package com.netease.mpay.pay;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

/**
 * 银联支付处理
 */
public class UpPayLauncher {
  private Activity activity;
  private Alerter2 dialog;

  public UpPayLauncher(Activity activity) {
    this.activity = activity;
    this.dialog = new Alerter2(activity);
  }

  /**
   * A null list counts as installed. The first package whose lookup throws makes the result false,
   * and the loop stops there.
   */
  private boolean arePackagesInstalled(ArrayList<String> packages) {
    if (packages == null) {
      return true;
    }
    for (String pkg : packages) {
      try {
        activity.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
      } catch (Throwable e) {
        return false;
      }
    }
    return true;
  }

  private void showPluginError(String url) {
    final ArrayList<String> supportedPackages = new CommonConfigStore(activity).getCommonConfig().pluginPackages;
    boolean pluginInstalled = arePackagesInstalled(supportedPackages);
    if (!(pluginInstalled && ViewUtils.openViewUrl(activity, url))) {
      dialog.showMessageDialog(PluginHelper.getText(activity, R.string.netease_mpay__uppay_err_plugin),
          PluginHelper.getText(activity, R.string.netease_mpay__ok));
    }
  }

  private void showDownloadError(String url) {
    if (!ViewUtils.openViewUrl(activity, url)) {
      dialog.showMessageDialog(PluginHelper.getText(activity, R.string.netease_mpay__uppay_err_download),
          PluginHelper.getText(activity, R.string.netease_mpay__ok));
    }
  }

  /**
   * Returns true when the URL was handled, including a null URL, which is ignored. It returns
   * false only for a non-null URL that matches neither pattern, such as a plain https page.
   */
  public boolean handleDownloadUrl(String card) {
    if (card == null) {
      // do nothing
    } else {
      if (card.matches("uppay://.*")) {
        showPluginError(card);
      } else if (card.matches("http(s)?://.+\\.apk")) {
        showDownloadError(card);
      } else {
        return false;
      }
    }
    return true;
  }
}
