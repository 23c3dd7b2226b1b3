package com.netease.blqx.jrtt;

public final class R {

    public static final class attr {
        public static final int left_bottom_radius = 2130837545;
        public static final int left_top_radius = 2130837546;
        public static final int radius = 2130837547;
        public static final int right_bottom_radius = 2130837548;
        public static final int right_top_radius = 2130837549;
    }

    public static final class bool {
        public static final int unisdk__config_landscape = 2130903040;
        public static final int unisdk_common_isTablet = 2130903041;
    }

    public static final class color {
        public static final int aweme_loading_view_background = 2130968730;
        public static final int aweme_loading_view_text_color = 2130968731;
        public static final int aweme_network_error_button_color = 2130968732;
        public static final int aweme_network_error_content_color = 2130968733;
        public static final int aweme_network_error_dialog_bg = 2130968734;
        public static final int aweme_network_error_title_color = 2130968735;
        public static final int aweme_open_loading_color1 = 2130968736;
        public static final int aweme_open_loading_color2 = 2130968737;
        public static final int open_platform_common_System_Primary = 2130968738;
        public static final int unisdk__anti_addiction_font_13 = 2130968579;
        public static final int unisdk__anti_addiction_font_15 = 2130968580;
        public static final int unisdk__font_h15 = 2130968581;
        public static final int unisdk__font_h15_pressed = 2130968582;
        public static final int unisdk__font_h16 = 2130968583;
        public static final int unisdk__transparent = 2130968584;
        public static final int unisdk_alert_dialog__selector_font_h15 = 2130968585;
    }

    public static final class dimen {
        public static final int default_loading_side = 2131034705;
        public static final int unisdk__anti_addiction_dialog_width = 2131034118;
        public static final int unisdk__anti_addiction_font_13 = 2131034119;
        public static final int unisdk__anti_addiction_font_15 = 2131034120;
        public static final int unisdk__btn_02_height = 2131034121;
        public static final int unisdk__btn_02_width = 2131034122;
        public static final int unisdk__dialog_content_max_height = 2131034123;
        public static final int unisdk__font_h15 = 2131034124;
        public static final int unisdk__font_h16 = 2131034125;
        public static final int unisdk__shadow_btn_02_landscape_height = 2131034126;
        public static final int unisdk__space_10 = 2131034127;
        public static final int unisdk__space_15 = 2131034128;
        public static final int unisdk__space_20 = 2131034129;
        public static final int unisdk__space_5 = 2131034130;
        public static final int unisdk__space_53 = 2131034131;
        public static final int unisdk__space_6 = 2131034132;
        public static final int unisdk__space_9 = 2131034133;
        public static final int unisdk__window_inner_02_height = 2131034134;
        public static final int unisdk__window_inner_02_width = 2131034135;
    }

    public static final class drawable {
        public static final int aweme_open_common_retry_bg = 2131100056;
        public static final int icon_web_authorize_titlebar_back = 2131100060;
        public static final int openplatform_auth_backpress_icon = 2131100059;
        public static final int openplatform_open_custom_dialog_bg = 2131100057;
        public static final int selector_web_authorize_titlebar_back = 2131100058;
        public static final int unisdk_alert_dialog__img_bg = 2131099665;
        public static final int unisdk_alert_dialog__negative_btn = 2131099666;
        public static final int unisdk_alert_dialog__negative_btn_normal = 2131099667;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 2131099668;
        public static final int unisdk_alert_dialog__positive_btn = 2131099669;
        public static final int unisdk_alert_dialog__positive_btn_normal = 2131099670;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 2131099671;
        public static final int unisdk_webview_close = 2131099682;
    }

    public static final class id {
        public static final int auth_title_tv = 2131165834;
        public static final int auth_top_divider = 2131165835;
        public static final int cancel = 2131165836;
        public static final int click_ll = 2131165837;
        public static final int confirm = 2131165838;
        public static final int content_fl = 2131165839;
        public static final int content_tv = 2131165840;
        public static final int custom_dialog_fl = 2131165841;
        public static final int double_loading_view = 2131165842;
        public static final int error_retry_click = 2131165843;
        public static final int error_tips = 2131165844;
        public static final int horizontal_divide = 2131165845;
        public static final int open_header_view = 2131165846;
        public static final int open_loading_group = 2131165847;
        public static final int open_rl_container = 2131165848;
        public static final int progressBar1 = 2131165188;
        public static final int progressBarLayout = 2131165849;
        public static final int statusbar_image_view_offset = 2131165850;
        public static final int statusbar_status_bar_view = 2131165851;
        public static final int tv_confirm = 2131165852;
        public static final int tv_content = 2131165853;
        public static final int tv_title = 2131165854;
        public static final int unisdk__alert_btn_divider = 2131165227;
        public static final int unisdk__alert_dialog_footer = 2131165228;
        public static final int unisdk__alert_dialog_selector = 2131165229;
        public static final int unisdk__alert_message = 2131165230;
        public static final int unisdk__alert_negative = 2131165231;
        public static final int unisdk__alert_positive = 2131165232;
        public static final int unisdk__alert_title = 2131165233;
        public static final int vertical_divide = 2131165855;
    }

    public static final class layout {
        public static final int aweme_open_loading_layout = 2131230962;
        public static final int layout_aweme_open_common_error = 2131230963;
        public static final int layout_open_loading_view = 2131230964;
        public static final int layout_open_network_error_dialog = 2131230965;
        public static final int layout_open_web_authorize = 2131230966;
        public static final int openplatform_open_custom_dialog = 2131230967;
        public static final int unisdk_alert_dialog_view = 2131230732;
        public static final int unisdk_login_loading_progressdialog = 2131230733;
        public static final int unisdk_webview_progressdialog = 2131230735;
    }

    public static final class string {
        public static final int aweme_loading = 2131296798;
        public static final int aweme_open_auth_title = 2131296799;
        public static final int aweme_open_dialog_cancel = 2131296800;
        public static final int aweme_open_dialog_confirm = 2131296801;
        public static final int aweme_open_error_tips_cancel = 2131296802;
        public static final int aweme_open_network_error_confirm = 2131296803;
        public static final int aweme_open_network_error_tips = 2131296804;
        public static final int aweme_open_network_error_title = 2131296805;
        public static final int aweme_open_request_click_to_retry = 2131296806;
        public static final int aweme_open_request_error = 2131296807;
        public static final int aweme_open_ssl_cancel = 2131296808;
        public static final int aweme_open_ssl_continue = 2131296809;
        public static final int aweme_open_ssl_error = 2131296810;
        public static final int aweme_open_ssl_expired = 2131296811;
        public static final int aweme_open_ssl_mismatched = 2131296812;
        public static final int aweme_open_ssl_notyetvalid = 2131296813;
        public static final int aweme_open_ssl_ok = 2131296814;
        public static final int aweme_open_ssl_untrusted = 2131296815;
        public static final int aweme_open_ssl_warning = 2131296816;
        public static final int aweme_open_web_auth_cancel = 2131296817;
        public static final int export_ef_alert_cancel = 2131296260;
        public static final int export_ef_alert_confirm = 2131296261;
        public static final int export_ef_alert_message = 2131296262;
        public static final int export_ef_alert_title = 2131296263;
        public static final int unisdk_alert_dialog_info = 2131296271;
        public static final int unisdk_alert_dialog_positive = 2131296272;
        public static final int unisdk_alert_dialog_tips = 2131296273;
    }

    public static final class style {
        public static final int UniAlertDialog = 2131361793;
        public static final int UniAlertDialog_AlertDialog = 2131361806;
        public static final int UniAlertDialog_AntiAddiction = 2131361794;
        public static final int UniAlertDialog_AntiAddiction_FontTheme = 2131361795;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H13 = 2131361796;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H15 = 2131361797;
        public static final int UniAlertDialog_FontTheme = 2131361798;
        public static final int UniAlertDialog_FontTheme_H15 = 2131361799;
        public static final int UniAlertDialog_FontTheme_H16 = 2131361800;
        public static final int UniAlertDialog_Shadow = 2131361801;
        public static final int UniAlertDialog_Shadow_02 = 2131361802;
        public static final int UniAlertDialog_Window = 2131361803;
        public static final int UniAlertDialog_Window_02 = 2131361804;
        public static final int UniAlertDialog_Window_02_Dialog = 2131361805;
        public static final int custom_dialog = 2131362019;
        public static final int unisdk_webview_dialog = 2131361809;
    }

    public static final class styleable {
        public static final int RoundCornerImageView_left_bottom_radius = 0;
        public static final int RoundCornerImageView_left_top_radius = 1;
        public static final int RoundCornerImageView_radius = 2;
        public static final int RoundCornerImageView_right_bottom_radius = 3;
        public static final int RoundCornerImageView_right_top_radius = 4;
        public static final int[] RoundCornerImageView = {R.attr.left_bottom_radius, R.attr.left_top_radius, R.attr.radius, R.attr.right_bottom_radius, R.attr.right_top_radius};
    }

    public static final class xml {
        public static final int file_provider_paths = 2131623937;
    }
}
