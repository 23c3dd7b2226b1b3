package com.netease.ntunisdk;

public final class R {
    private R() {
    }

    public final static class bool {
        /**
         * 是否是平板模式
         */
        public static final int unisdk_common_isTablet = 0x7f030001;
        private bool() {
        }
    }

    public final static class string {
        /**
         * 同意
         */
        public static final int unisdk_protocol_accept = 0x7f090012;
        /**
         * 确定
         */
        public static final int unisdk_protocol_confirm = 0x7f090013;
        /**
         * 拒绝
         */
        public static final int unisdk_protocol_reject = 0x7f090014;
        public static final int unisdk_protocol_title = 0x7f090015;
        private string() {
        }
    }
    public final static class xml {
        public static final int gl_identify_file_paths = 0x7f0e0006;
    }


    public final static class style {
        /**
         * unisdk协议对话框
         */
        public static final int unisdk_protocol_dialog = 0x7f0a0010;
        public static final int unisdk_webview_dialog = 0x7f0a0011;
        private style() {
        }
    }


    public final static class color {
        public static final int unisdk_protocol_color_dark_green = 0x7f04000a;
        public static final int unisdk_protocol_color_dark_red = 0x7f04000b;
        public static final int unisdk_protocol_color_light_green = 0x7f04000c;
        public static final int unisdk_protocol_color_light_red = 0x7f04000d;
        public static final int unisdk_protocol_color_white = 0x7f04000e;
        private color() {
        }
    }

    public final static class dimen {
        /**
         * 底部高度
         */
        public static final int unisdk_protocol_view_bottom_height = 0x7f050018;
        /**
         * 按钮宽度
         */
        public static final int unisdk_protocol_view_btn_width = 0x7f050019;
        /**
         * 顶部高度
         */
        public static final int unisdk_protocol_view_top_height = 0x7f05001a;
        private dimen() {
        }
    }

    public final static class drawable {
        /**
         * 按钮绿色背景
         */
        public static final int unisdk_protocol_green_btn_selector = 0x7f060018;
        /**
         * 左
         */
        public static final int unisdk_protocol_left = 0x7f060019;
        /**
         * 左 白色
         */
        public static final int unisdk_protocol_left_white = 0x7f06001a;
        public static final int unisdk_protocol_line = 0x7f06001b;
        public static final int unisdk_protocol_logo = 0x7f06001c;
        public static final int unisdk_protocol_logo_envoy = 0x7f06001d;
        public static final int unisdk_protocol_logo_long = 0x7f06001e;
        /**
         * 按钮红色背景
         */
        public static final int unisdk_protocol_red_btn_selector = 0x7f06001f;
        /**
         * 右
         */
        public static final int unisdk_protocol_right = 0x7f060020;
        /**
         * 右 白色
         */
        public static final int unisdk_protocol_right_white = 0x7f060021;
        public static final int unisdk_webview_close = 0x7f060022;
        private drawable() {
        }
    }

    public final static class id {
        public static final int progressBar1 = 0x7f070004;
        public static final int protocol_agree_tv = 0x7f070005;
        public static final int protocol_center_layout = 0x7f070006;
        /**
         * 同意
         */
        public static final int unisdk_protocol_accept_btn = 0x7f070032;
        public static final int unisdk_protocol_accept_ll = 0x7f070033;
        public static final int unisdk_protocol_botttom_layout = 0x7f070034;
        /**
         * 确定
         */
        public static final int unisdk_protocol_confirm_btn = 0x7f070035;
        public static final int unisdk_protocol_confirm_ll = 0x7f070036;
        /**
         * 左侧按钮
         */
        public static final int unisdk_protocol_left_btn = 0x7f070037;
        public static final int unisdk_protocol_logo_iv = 0x7f070038;
        /**
         * 页数
         */
        public static final int unisdk_protocol_page_tv = 0x7f070039;
        /**
         * 拒绝
         */
        public static final int unisdk_protocol_reject_btn = 0x7f07003a;
        public static final int unisdk_protocol_reject_ll = 0x7f07003b;
        /**
         * 右侧按钮
         */
        public static final int unisdk_protocol_right_btn = 0x7f07003c;
        /**
         * 标题
         */
        public static final int unisdk_protocol_title_tv = 0x7f07003d;
        public static final int unisdk_protocol_top_layout = 0x7f07003e;
        /**
         * 协议内容
         */
        public static final int unisdk_protocol_tv = 0x7f07003f;
        private id() {
        }
    }

    public final static class layout {
        /**
         * 协议view
         */
        public static final int unisdk_protocol_view = 0x7f08000e;
        public static final int unisdk_webview_progressdialog = 0x7f08000f;
        private layout() {
        }
    }

    public final static class array {
        public static final int unisdk_country_codes = 0x7f010000;
    }
    public final static class anim {
        public static final int rotate_upload_process = 0x7f0b0035;
        public static final int an_gl_identify_dialog_enter_down = 0x7f0b0033;
        public static final int an_gl_identify_dialog_exit_up = 0x7f0b0034;
    }
    public final static class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f0d0000;
        public static final int abc_config_activityDefaultDur = 0x7f0d0001;
        public static final int abc_config_activityShortDur = 0x7f0d0002;
        public static final int config_tooltipAnimTime = 0x7f0d0004;
        public static final int cancel_button_image_alpha = 0x7f0d0003;
    }

    public final static class styleable {
        public static final int[] CameraView = new int[]{0x7f0201ae, 0x7f0201af, 0x7f0201b0, 0x7f0201b1, 0x7f0201b2, 0x7f0201b3, 0x7f0201b4, 0x7f0201b5, 0x7f0201b6, 0x7f0201b7, 0x7f0201b8, 0x7f0201b9, 0x7f0201ba, 0x7f0201bb, 0x7f0201bc, 0x7f0201bd, 0x7f0201be, 0x7f0201bf, 0x7f0201c0, 0x7f0201c1, 0x7f0201c2, 0x7f0201c3, 0x7f0201c4, 0x7f0201c5, 0x7f0201c6, 0x7f0201c7, 0x7f0201c8, 0x7f0201c9, 0x7f0201ca, 0x7f0201cb, 0x7f0201cc, 0x7f0201cd, 0x7f0201ce, 0x7f0201cf, 0x7f0201d0, 0x7f0201d1, 0x7f0201d2, 0x7f0201d3, 0x7f0201d4, 0x7f0201d5, 0x7f0201d6};
        public static final int CameraView_cameraAudio = 0;
        public static final int CameraView_cameraAudioBitRate = 1;
        public static final int CameraView_cameraAutoFocusResetDelay = 2;
        public static final int CameraView_cameraExperimental = 3;
        public static final int CameraView_cameraFacing = 4;
        public static final int CameraView_cameraFlash = 5;
        public static final int CameraView_cameraGestureLongTap = 6;
        public static final int CameraView_cameraGesturePinch = 7;
        public static final int CameraView_cameraGestureScrollHorizontal = 8;
        public static final int CameraView_cameraGestureScrollVertical = 9;
        public static final int CameraView_cameraGestureTap = 10;
        public static final int CameraView_cameraGrid = 11;
        public static final int CameraView_cameraGridColor = 12;
        public static final int CameraView_cameraHdr = 13;
        public static final int CameraView_cameraMode = 14;
        public static final int CameraView_cameraPictureSizeAspectRatio = 15;
        public static final int CameraView_cameraPictureSizeBiggest = 16;
        public static final int CameraView_cameraPictureSizeMaxArea = 17;
        public static final int CameraView_cameraPictureSizeMaxHeight = 18;
        public static final int CameraView_cameraPictureSizeMaxWidth = 19;
        public static final int CameraView_cameraPictureSizeMinArea = 20;
        public static final int CameraView_cameraPictureSizeMinHeight = 21;
        public static final int CameraView_cameraPictureSizeMinWidth = 22;
        public static final int CameraView_cameraPictureSizeSmallest = 23;
        public static final int CameraView_cameraPlaySounds = 24;
        public static final int CameraView_cameraSnapshotMaxHeight = 25;
        public static final int CameraView_cameraSnapshotMaxWidth = 26;
        public static final int CameraView_cameraVideoBitRate = 27;
        public static final int CameraView_cameraVideoCodec = 28;
        public static final int CameraView_cameraVideoMaxDuration = 29;
        public static final int CameraView_cameraVideoMaxSize = 30;
        public static final int CameraView_cameraVideoSizeAspectRatio = 31;
        public static final int CameraView_cameraVideoSizeBiggest = 32;
        public static final int CameraView_cameraVideoSizeMaxArea = 33;
        public static final int CameraView_cameraVideoSizeMaxHeight = 34;
        public static final int CameraView_cameraVideoSizeMaxWidth = 35;
        public static final int CameraView_cameraVideoSizeMinArea = 36;
        public static final int CameraView_cameraVideoSizeMinHeight = 37;
        public static final int CameraView_cameraVideoSizeMinWidth = 38;
        public static final int CameraView_cameraVideoSizeSmallest = 39;
        public static final int CameraView_cameraWhiteBalance = 40;
        public static final int[] GlIdentifyMaxHeightFrameLayout = new int[]{
                0x7f0201ad
        };
        public static final int GlIdentifyMaxHeightFrameLayout_maxHeight = 0;

        public static final int[] gl_id_CircleImageView = new int[]{
                0x7f0201d7,
                0x7f0201d8,
                0x7f0201d9,
                0x7f0201da
        };
        public static final int gl_id_CircleImageView_gl_id_civ_border_color = 0;
        public static final int gl_id_CircleImageView_gl_id_civ_border_overlay = 1;
        public static final int gl_id_CircleImageView_gl_id_civ_border_width = 2;
        public static final int gl_id_CircleImageView_gl_id_civ_circle_background_color = 3;

        public static final int[] GlIdentifyStatusBarView = new int[]{
                0x7f02017f
        };
        public static final int GlIdentifyStatusBarView_bar_color = 0;
    }
    public final static class attr {
    }
}
