/*
 * Sizes, positions and loads a small age-rating icon over an activity. The settings made through
 * setIconSize and setParams are static and process-wide, and show reads them, so they must be set
 * before show to take effect. show first applies the gravity and offset placement, which only
 * works when the image has FrameLayout params. It then takes the icon size from dimension
 * resources unless a valid override exists, hides or shows the view through a window listener, and
 * finally loads the image with the age-code drawable as its default.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.view.widget.WindowHelper;
import com.netease.mpay.widget.image.ImageLoader;

public class AgeTipsView {
    /**
     * Gravity codes local to this class; x and y share the numbers 1 to 3, and applyLayoutParams
     * maps them to Android Gravity flags.
     */
    private static final int LEFT = 1;
    private static final int CENTER_HORIZONTAL = 2;
    private static final int RIGHT = 3;
    private static final int TOP = 1;
    private static final int CENTER_VERTICAL = 2;
    private static final int BOTTOM = 3;

    private static final class AgeTipsParams {
        private final int xGravity;
        private final int yGravity;
        private final int xOffset;
        private final int yOffset;

        /**
         * Static and shared by every caller; -1 marks no override, so the dimension resources are
         * used.
         */
        private static int sizeWidth = -1;
        private static int sizeHeight = -1;

        private AgeTipsParams(int xGravity, int yGravity, int xOffset, int yOffset) {
            this.xGravity = xGravity;
            this.yGravity = yGravity;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        private static void setSize(int width, int height) {
            sizeWidth = width;
            sizeHeight = height;
        }

        private static boolean isSizeValid() {
            // Both sides must be 1 to 999 px; for example 120x60 is used, while 0x60 or 1200x60
            // falls back to the resource size.
            return sizeWidth > 0 && sizeWidth < 1000 && sizeHeight > 0 && sizeHeight < 1000;
        }

        private boolean isValid() {
            String msg;
            // The offset sign must point into the screen, so a margin can be taken from it: LEFT
            // needs xOffset >= 0 and RIGHT needs xOffset <= 0, and TOP and BOTTOM follow the same
            // rule on y. Gravity codes outside 1 to 3 fail without a log.
            if (xOffset < 0 && xGravity == LEFT || xOffset > 0 && xGravity == RIGHT) {
                msg = String.format("AgeTips Params Invalid! " +
                        "xGravity=%d, xOffset=%d", xGravity, xOffset);
            } else if (yOffset < 0 && yGravity == TOP || yOffset > 0 && yGravity == BOTTOM) {
                msg = String.format("AgeTips Params Invalid! " +
                        "yGravity=%d, yOffset=%d", yGravity, yOffset);
            } else {
                return xGravity >= LEFT && xGravity <= RIGHT && yGravity >= TOP && yGravity <= BOTTOM;
            }

            Logger2.error(msg);
            return false;
        }
    }

    /**
     * Null until setParams is called; while null, applyLayoutParams leaves the view's layout
     * untouched.
     */
    private static AgeTipsParams params = null;

    /**
     * Unknown codes yield null, so the loader gets no default drawable.
     */
    private static Integer getIconResId(String ageCode) {
        switch (ageCode) {
            case "8":
                return R.drawable.netease_mpay__img_src_icon_agetips_8;
            case "12":
                return R.drawable.netease_mpay__img_src_icon_agetips_12;
            case "16":
                return R.drawable.netease_mpay__img_src_icon_agetips_16;
            default:
                return null;
        }
    }

    public static void setIconSize(int widthPx, int heightPx) {
        AgeTipsParams.setSize(widthPx, heightPx);
    }

    public static void setParams(int xGravity, int yGravity, int xOffset, int yOffset) {
        params = new AgeTipsParams(xGravity, yGravity, xOffset, yOffset);
    }

    public static void show(final Activity activity, final ImageView imageView, AgeTipsConfig config) {
        applyLayoutParams(imageView);

        int width = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__icon_agetips_width);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__icon_agetips_height);
        if (AgeTipsParams.isSizeValid()) {
            width = AgeTipsParams.sizeWidth;
            height = AgeTipsParams.sizeHeight;
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);

        Window window = activity.getWindow();
        if (window != null) {
            // The image is hidden whenever the listener reports a positive value and shown again
            // for zero or less.
            WindowHelper.listen(window, new WindowHelper.WindowListener() {
                @Override
                public void onChanged(int value) {
                    if (value > 0) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // The loader gets the final width and height, so the image matches the laid-out size;
        // config.text is handed to it as its first argument.
        final ImageLoader loader = new ImageLoader(config.text, width, height);
        Integer iconRes = getIconResId(config.ageCode);
        if (iconRes != null) {
            loader.setDefaultImage(iconRes);
        }
        loader.load(activity, null, imageView);
    }

    private static void applyLayoutParams(ImageView ageTipsView) {
        // Invalid parameters are logged by isValid and ignored, leaving the layout as inflated.
        if (params == null || !params.isValid()) {
            return;
        }

        ViewGroup.LayoutParams param = ageTipsView.getLayoutParams();
        // Gravity and margins are only set on FrameLayout params, so any other parent layout keeps
        // its own placement.
        if (!(param instanceof FrameLayout.LayoutParams)) {
            return;
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) param;
        // All margins are cleared first, so values from the layout file or an earlier call do not
        // mix with the new placement.
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        lp.topMargin = 0;
        lp.bottomMargin = 0;
        switch (params.xGravity) {
            case LEFT:
                lp.gravity = Gravity.LEFT;
                lp.leftMargin = params.xOffset;
                break;
            case CENTER_HORIZONTAL:
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                if (params.xOffset >= 0) {
                    lp.leftMargin = params.xOffset;
                } else {
                    // With horizontal centring, a negative offset shifts the icon left through the
                    // right margin: xOffset -10 gives rightMargin 10 and leftMargin 0.
                    lp.rightMargin = -params.xOffset;
                }
                break;
            case RIGHT:
                lp.gravity = Gravity.RIGHT;
                // xOffset is zero or negative here, so for example -20 becomes a 20 px right
                // margin.
                lp.rightMargin = -params.xOffset;
                break;
        }
        switch (params.yGravity) {
            case TOP:
                // OR-ed into the horizontal gravity set above, so both axes end up in one flag
                // value.
                lp.gravity |= Gravity.TOP;
                lp.topMargin = params.yOffset;
                break;
            case CENTER_VERTICAL:
                lp.gravity |= Gravity.CENTER_VERTICAL;
                if (params.yOffset >= 0) {
                    lp.topMargin = params.yOffset;
                } else {
                    lp.bottomMargin = -params.yOffset;
                }
                break;
            case BOTTOM:
                lp.gravity |= Gravity.BOTTOM;
                lp.bottomMargin = -params.yOffset;
                break;
        }

        ageTipsView.setLayoutParams(lp);
    }

    public interface AgeTipsCallback {
        void onAction();
    }

    /**
     * Shared instance with show false and all strings and the callback null.
     */
    public static final AgeTipsConfig DEFAULT = new AgeTipsConfig();

    public static final class AgeTipsConfig {

        public final boolean show;
        public final String ageCode;
        public final String text;
        public final String extra;
        public final AgeTipsCallback dismissCallback;

        private AgeTipsConfig() {
            this.show = false;
            this.ageCode = null;
            this.text = null;
            this.extra = null;
            this.dismissCallback = null;
        }

        public AgeTipsConfig(boolean show, String ageCode, String text, String extra, AgeTipsCallback dismissCallback) {
            this.show = show;
            this.ageCode = ageCode;
            this.text = text;
            this.extra = extra;
            this.dismissCallback = dismissCallback;
        }
    }
}
