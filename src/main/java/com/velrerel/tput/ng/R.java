package com.velrerel.tput.ng;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 0x7f060021;
        public static int colorAccent = 0x7f060035;
        public static int colorPrimary = 0x7f060036;
        public static int colorPrimaryDark = 0x7f060037;
        public static int ic_launcher_background = 0x7f060073;
        public static int purple_200 = 0x7f0602ef;
        public static int purple_500 = 0x7f0602f0;
        public static int purple_700 = 0x7f0602f1;
        public static int teal_200 = 0x7f0602fe;
        public static int teal_700 = 0x7f0602ff;
        public static int white = 0x7f060302;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 0x7f070051;
        public static int activity_vertical_margin = 0x7f070052;
        public static int appbar_padding = 0x7f070053;
        public static int appbar_padding_top = 0x7f070054;
        public static int box_inset_layout_padding = 0x7f070056;
        public static int inner_frame_layout_padding = 0x7f0700a6;
        public static int text_margin = 0x7f070324;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f100000;
        public static int ic_launcher_round = 0x7f100001;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f12001c;
        public static int default_preference = 0x7f12004c;
        public static int default_ctrlPort = 0x7f120046;
        public static int default_dauIpv4 = 0x7f120047;
        public static int default_dauIpv6 = 0x7f120048;
        public static int default_dns = 0x7f120049;
        public static int default_logsCount = 0x7f12004b;
        public static int prefs_dauIpv4 = 0x7f1200c4;
        public static int prefs_dauIpv6 = 0x7f1200c5;
        public static int prefs_dns = 0x7f1200c6;
        public static int prefs_logsCount = 0x7f1200c7;
        public static int settings_dns = 0x7f1200cf;
        public static int tab_1 = 0x7f1200d7;
        public static int tab_text_1 = 0x7f1200d9;
        public static int tab_2 = 0x7f1200d8;
        public static int tab_text_2 = 0x7f1200da;
        public static int settings_dauv4 = 0x7f1200cd;
        public static int settings_dauv6 = 0x7f1200ce;
        public static int settings_logs = 0x7f1200d0;
        public static int settings_reset = 0x7f1200d1;
        public static int settings_save = 0x7f1200d2;
    }
    public static final class id {
        private id(){}

        public static int dns_checkbox = 0x7f0b00ad;
        public static int dauIpv4Edit = 0x7f0b0098;
        public static int dauIpv6Edit = 0x7f0b0099;
        public static int logsCountEdit = 0x7f0b010b;
        public static int reset = 0x7f0b0188;
        public static int imageView = 0x7f0b00f1;
        public static int save = 0x7f0b0191;
        public static int appState = 0x7f0b0058;
        public static int appInfoText = 0x7f0b0055;
        public static int appIpText = 0x7f0b0056;
        public static int appLogsText = 0x7f0b0057;
        public static int layout_content = 0x7f0b0100;
        public static int tabs = 0x7f0b01d2;
        public static int view_pager = 0x7f0b020b;
        public static int linearLayout = 0x7f0b0108;
        public static int toolId = 0x7f0b01f6;
        public static int tool_bar = 0x7f0b01f7;
        public static int toolbar_title = 0x7f0b01f8;
    }

    public static final class font{
        private font(){}

        public static int rscorpidcd_regular = 0x7f090000;
    }

    public static final class layout{
        private layout(){}

        public static int activity_main = 0x7f0e001c;
        public static int info_fragment = 0x7f0e002f;
        public static int settings_fragment = 0x7f0e0075;
        public static int toolbar = 0x7f0e0077;

    }

    public static final class drawable{
        private drawable(){}

        public static int dark_rns = 0x7f0800d0;
        public static int dark_wrench = 0x7f0800d1;
        public static int dark_info = 0x7f0800cf;
        public static int save = 0x7f08013b;
        public static int reset = 0x7f08013a;
        public static int unlock = 0x7f08013f;
        public static int ic_launcher_background = 0x7f0800e4;
        public static int lock = 0x7f0800ef;
        public static int ic_launcher_foreground = 0x7f0800e5;
        public static int light_rns = 0x7f0800ee;
    }

    public static final class style{
        private style(){}

        public static int Base_Theme_RS_APP = 0x7f130078;
        public static int Theme_RS_APP = 0x7f130279;
    }
}
