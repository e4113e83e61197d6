package tw.drarinia.days;

public final class R {
    private R() {}

    public static final class drawable {
        public static int card_bg = 0x7f010000;
        public static int chip_bg = 0x7f010001;
        public static int deco_circles = 0x7f010002;
        public static int grad_overlay = 0x7f010003;
        public static int head_bg = 0x7f010004;
        public static int ic_stat = 0x7f010005;
        public static int row_bg = 0x7f010006;
        public static int shade_overlay = 0x7f010007;
        public static int widget_bg = 0x7f010008;

        private drawable() {}
    }

    public static final class id {
        public static int p1_date = 0x7f020000;
        public static int p1_head = 0x7f020001;
        public static int p1_name = 0x7f020002;
        public static int p1_num = 0x7f020003;
        public static int p1_root = 0x7f020004;
        public static int p1_unit = 0x7f020005;
        public static int p2_date = 0x7f020006;
        public static int p2_head = 0x7f020007;
        public static int p2_name = 0x7f020008;
        public static int p2_num = 0x7f020009;
        public static int p2_root = 0x7f02000a;
        public static int p2_unit = 0x7f02000b;
        public static int r0 = 0x7f02000c;
        public static int r1 = 0x7f02000d;
        public static int r2 = 0x7f02000e;
        public static int r3 = 0x7f02000f;
        public static int r4 = 0x7f020010;
        public static int rc0 = 0x7f020011;
        public static int rc1 = 0x7f020012;
        public static int rc2 = 0x7f020013;
        public static int rc3 = 0x7f020014;
        public static int rc4 = 0x7f020015;
        public static int rn0 = 0x7f020016;
        public static int rn1 = 0x7f020017;
        public static int rn2 = 0x7f020018;
        public static int rn3 = 0x7f020019;
        public static int rn4 = 0x7f02001a;
        public static int rt0 = 0x7f02001b;
        public static int rt1 = 0x7f02001c;
        public static int rt2 = 0x7f02001d;
        public static int rt3 = 0x7f02001e;
        public static int rt4 = 0x7f02001f;
        public static int wd_date = 0x7f020020;
        public static int wd_head = 0x7f020021;
        public static int wd_name = 0x7f020022;
        public static int wd_num = 0x7f020023;
        public static int wd_root = 0x7f020024;
        public static int wd_unit = 0x7f020025;
        public static int wg_base = 0x7f020026;
        public static int wg_date = 0x7f020027;
        public static int wg_mix = 0x7f020028;
        public static int wg_name = 0x7f020029;
        public static int wg_num = 0x7f02002a;
        public static int wg_root = 0x7f02002b;
        public static int wg_unit = 0x7f02002c;
        public static int wl_empty = 0x7f02002d;
        public static int wl_root = 0x7f02002e;
        public static int wp_root = 0x7f02002f;

        private id() {}
    }

    public static final class layout {
        public static int widget_days = 0x7f030000;
        public static int widget_days_g = 0x7f030001;
        public static int widget_days_list = 0x7f030002;
        public static int widget_days_pair = 0x7f030003;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f040000;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f050000;
        public static int w_auto = 0x7f050001;
        public static int w_none = 0x7f050002;
        public static int w_pick = 0x7f050003;
        public static int wd_card = 0x7f050004;
        public static int wd_grad = 0x7f050005;
        public static int wd_list = 0x7f050006;
        public static int wd_pair = 0x7f050007;
        public static int wl_card = 0x7f050008;
        public static int wl_grad = 0x7f050009;
        public static int wl_list = 0x7f05000a;
        public static int wl_pair = 0x7f05000b;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f060000;
        public static int ConfigTheme = 0x7f060001;

        private style() {}
    }

    public static final class xml {
        public static int widget_info = 0x7f070000;
        public static int widget_info_g = 0x7f070001;
        public static int widget_info_list = 0x7f070002;
        public static int widget_info_pair = 0x7f070003;

        private xml() {}
    }
}
