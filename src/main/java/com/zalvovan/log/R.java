package com.zalvovan.log;

public final class R {
    private R() {}

    public static final class attr {
        public static final int adSize = 2130837538;
        public static final int adSizes = 2130837539;
        public static final int adUnitId = 2130837540;
        public static final int buttonSize = 2130837579;
        public static final int circleCrop = 2130837594;
        public static final int colorScheme = 2130837609;
        public static final int imageAspectRatio = 2130837708;
        public static final int imageAspectRatioAdjust = 2130837709;
        public static final int scopeUris = 2130837792;

        private attr() {}
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2130968637;
        public static final int common_google_signin_btn_text_dark_default = 2130968638;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968639;
        public static final int common_google_signin_btn_text_dark_focused = 2130968640;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968641;
        public static final int common_google_signin_btn_text_light = 2130968642;
        public static final int common_google_signin_btn_text_light_default = 2130968643;
        public static final int common_google_signin_btn_text_light_disabled = 2130968644;
        public static final int common_google_signin_btn_text_light_focused = 2130968645;
        public static final int common_google_signin_btn_text_light_pressed = 2130968646;

        private color() {}
    }

    public static final class dimen {
        public static final int uiview_gnb_height = 2131034379;
        public static final int uiview_gnb_left_button_width = 2131034380;
        public static final int uiview_gnb_right_button_width = 2131034381;

        private dimen() {}
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131099762;
        public static final int common_google_signin_btn_icon_dark = 2131099763;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099764;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099765;
        public static final int common_google_signin_btn_icon_light = 2131099768;
        public static final int common_google_signin_btn_icon_light_focused = 2131099769;
        public static final int common_google_signin_btn_icon_light_normal = 2131099770;
        public static final int common_google_signin_btn_text_dark = 2131099772;
        public static final int common_google_signin_btn_text_dark_focused = 2131099773;
        public static final int common_google_signin_btn_text_dark_normal = 2131099774;
        public static final int common_google_signin_btn_text_light = 2131099777;
        public static final int common_google_signin_btn_text_light_focused = 2131099778;
        public static final int common_google_signin_btn_text_light_normal = 2131099779;
        public static final int ic_plusone_medium_off_client = 2131099784;
        public static final int ic_plusone_small_off_client = 2131099785;
        public static final int ic_plusone_standard_off_client = 2131099786;
        public static final int ic_plusone_tall_off_client = 2131099787;
        public static final int nm_dialog_background = 2131099883;
        public static final int nm_dialog_left_button = 2131099884;
        public static final int nm_dialog_right_button = 2131099885;
        public static final int nm_network_error_character = 2131099948;
        public static final int nm_progress = 2131099976;
        public static final int nm_promotion_checkbox = 2131099977;
        public static final int nm_promotion_checkbox_checked = 2131099978;
        public static final int nm_promotion_checkbox_drawable = 2131099979;
        public static final int nm_promotion_close_button = 2131099980;
        public static final int nm_promotion_close_button_drawable = 2131099981;
        public static final int nm_promotion_close_button_pressed = 2131099982;
        public static final int nm_promotion_progressbar = 2131099983;
        public static final int nm_promotion_progressbar_1 = 2131099984;
        public static final int nm_promotion_progressbar_2 = 2131099985;
        public static final int nm_promotion_progressbar_3 = 2131099986;
        public static final int nm_promotion_progressbar_4 = 2131099987;
        public static final int nm_promotion_title_background = 2131099988;

        private drawable() {}
    }

    public static final class id {
        public static final int adjust_height = 2131165244;
        public static final int adjust_width = 2131165245;
        public static final int auto = 2131165250;
        public static final int button = 2131165261;
        public static final int center = 2131165265;
        public static final int dark = 2131165289;
        public static final int dialog_left_button = 2131165293;
        public static final int dialog_message_text = 2131165294;
        public static final int dialog_right_button = 2131165295;
        public static final int icon_only = 2131165314;
        public static final int light = 2131165323;
        public static final int nm_push_content = 2131165523;
        public static final int nm_push_content_image = 2131165524;
        public static final int nm_push_content_layout = 2131165525;
        public static final int nm_push_custom_notification = 2131165526;
        public static final int nm_push_icon_image = 2131165527;
        public static final int nm_push_time = 2131165528;
        public static final int nm_push_title = 2131165529;
        public static final int none = 2131165618;
        public static final int normal = 2131165619;
        public static final int radio = 2131165631;
        public static final int standard = 2131165664;
        public static final int text = 2131165679;
        public static final int text2 = 2131165680;
        public static final int wide = 2131165695;
        public static final int wrap_content = 2131165697;

        private id() {}
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230724;

        private integer() {}
    }

    public static final class layout {
        public static final int nm_confirm_dialog_no_titlebar = 2131361834;
        public static final int nm_network_error = 2131361849;
        public static final int nm_push_custom_notification_folded_view = 2131361854;
        public static final int nm_push_custom_notification_unfolded_image_view = 2131361855;
        public static final int nm_push_custom_notification_unfolded_text_view = 2131361856;

        private layout() {}
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131492930;
        public static final int common_google_play_services_enable_text = 2131492931;
        public static final int common_google_play_services_enable_title = 2131492932;
        public static final int common_google_play_services_install_button = 2131492933;
        public static final int common_google_play_services_install_title = 2131492935;
        public static final int common_google_play_services_notification_ticker = 2131492937;
        public static final int common_google_play_services_unknown_issue = 2131492938;
        public static final int common_google_play_services_unsupported_text = 2131492939;
        public static final int common_google_play_services_update_button = 2131492940;
        public static final int common_google_play_services_update_text = 2131492941;
        public static final int common_google_play_services_update_title = 2131492942;
        public static final int common_google_play_services_updating_text = 2131492943;
        public static final int common_google_play_services_wear_update_text = 2131492944;
        public static final int common_open_on_phone = 2131492945;
        public static final int common_signin_button_text = 2131492946;
        public static final int common_signin_button_text_long = 2131492947;
        public static final int nm_failed_to_purchase = 2131492986;
        public static final int nm_promotion_not_show_today = 2131493007;
        public static final int nm_promotion_unexpected_error = 2131493008;
        public static final int nm_uiview_download_game_cancle = 2131493036;
        public static final int nm_uiview_download_game_confirm = 2131493037;
        public static final int nm_uiview_download_game_desc = 2131493038;
        public static final int nm_uiview_network_error = 2131493039;
        public static final int nm_uiview_ok = 2131493040;
        public static final int nm_uiview_start_game_cancle = 2131493041;
        public static final int nm_uiview_start_game_confirm = 2131493042;
        public static final int nm_uiview_start_game_desc = 2131493043;
        public static final int push_close = 2131493068;
        public static final int push_run = 2131493069;

        private string() {}
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131558706;

        private style() {}
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] AdsAttrs = new int[] { 2130837538, 2130837539, 2130837540};
        public static final int[] LoadingImageView = new int[] { 2130837594, 2130837708, 2130837709};
        public static final int[] SignInButton = new int[] { 2130837579, 2130837609, 2130837792};

        private styleable() {}
    }
}
