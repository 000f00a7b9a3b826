package net.zalvovan.crash;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int crash_popup_checkbox = 2131492949;
        public static final int crash_popup_complete_message = 2131492950;
        public static final int crash_popup_do_not_send = 2131492951;
        public static final int crash_popup_message = 2131492952;
        public static final int crash_popup_network_error = 2131492953;
        public static final int crash_popup_privacy = 2131492954;
        public static final int crash_popup_send = 2131492955;
        public static final int crash_popup_title = 2131492956;

        private string() {
        }
    }

    public static final class layout {
        public static final int nm_crash_agreement_dialog = 2131361837;
        public static final int nm_crash_network_error = 2131361838;
        public static final int nm_crash_webview_dimmed = 2131361839;

        private layout() {
        }
    }

    public static final class id {
        public static final int nm_crash_alert_checkbox = 2131165386;
        public static final int nm_crash_alert_content = 2131165387;
        public static final int nm_crash_alert_privacy = 2131165388;
        public static final int nm_crash_alert_title = 2131165389;
        public static final int nm_crash_webview_close = 2131165390;
        public static final int nm_crash_webview_dimmed_stroke_view = 2131165391;
        public static final int nm_crash_webview_error_layout = 2131165392;
        public static final int nm_crash_webview_frame = 2131165393;
        public static final int nm_crash_webview_title = 2131165394;
        public static final int nm_crash_webview_title_stroke_view = 2131165395;
        public static final int nm_crash_webview_titlebar = 2131165396;
        public static final int nm_crash_webview_webview = 2131165397;

        private id() {
        }
    }

    public static final class drawable {
        public static final int nm_crash_network_error_character = 2131099853;
        public static final int nm_crash_webview_close_button = 2131099854;
        public static final int nm_crash_webview_round_rect = 2131099855;

        private drawable() {
        }
    }
}
