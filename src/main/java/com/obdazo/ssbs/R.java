package com.obdazo.ssbs;

public final class R {
    private R() {}
    public static final class color {
        public static int black = 0x7f020002;
        public static int ic_launcher_background = 0x7f020005;
        public static int nextin_bg_dark = 0x7f020006;
        public static int nextin_blue = 0x7f020007;
        public static int nextin_orange = 0x7f020008;
        public static int purple_200 = 0x7f02000b;
        public static int purple_500 = 0x7f02000c;
        public static int purple_700 = 0x7f02000d;
        public static int ssbs_bg_light = 0x7f02000e;
        public static int ssbs_orange = 0x7f02000f;
        public static int teal_200 = 0x7f020010;
        public static int teal_700 = 0x7f020011;
        public static int white = 0x7f020014;

        private color() {}
    }

    public static final class drawable {
        public static int ic_arrow_back = 0x7f040002;
        public static int ic_arrow_forward = 0x7f040003;
        public static int ic_launcher_background = 0x7f04000a;
        public static int ic_logo = 0x7f04000b;
        public static int ic_logo_cropped_test = 0x7f04000c;
        public static int ic_splash_logo = 0x7f04000d;
        public static int onboarding_slide_1 = 0x7f04001c;
        public static int onboarding_slide_2 = 0x7f04001d;
        public static int onboarding_slide_3 = 0x7f04001e;
        public static int splash_background = 0x7f04001f;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_foreground = 0x7f080001;
        public static int ic_launcher_round = 0x7f080002;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f090003;
        public static int company_name = 0x7f09000d;
        public static int error_check_connection = 0x7f090011;
        public static int error_unable_to_connect = 0x7f090012;
        public static int retry = 0x7f09005b;

        private string() {}
    }

    public static final class style {
        public static int Theme_App_Starting = 0x7f0a0010;
        public static int Theme_NextInCRM = 0x7f0a0011;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f0c0000;
        public static int data_extraction_rules = 0x7f0c0001;

        private xml() {}
    }

}
