package com.zalvovan.knightsgb.resources;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int push_icon = 2131100102;

        private drawable() {}
    }

    public static final class mipmap {
        public static final int app_icon = 2131427328;

        private mipmap() {}
    }

    public static final class string {
        public static final int GOOGLE_CLIENT_ID = 2131492864;
        public static final int GOOGLE_CLIENT_SECRET = 2131492865;
        public static final int app_name = 2131492896;
        public static final int default_web_client_id = 2131492957;
        public static final int facebook_app_id = 2131492959;
        public static final int fb_login_protocol_scheme = 2131492960;
        public static final int firebase_database_url = 2131492962;
        public static final int gcm_defaultSenderId = 2131492964;
        public static final int gms_app_id = 2131492965;
        public static final int google_api_key = 2131492966;
        public static final int google_app_id = 2131492967;
        public static final int google_crash_reporting_api_key = 2131492968;
        public static final int google_storage_bucket = 2131492969;
        public static final int project_id = 2131493067;

        private string() {}
    }

    public static final class style {
        public static final int UnityThemeSelector = 2131558716;

        private style() {}
    }

    public static final class xml {
        public static final int network_security_config = 2131689472;
        public static final int nmconfiguration = 2131689473;
        public static final int nmplugin = 2131689474;

        private xml() {}
    }
}
