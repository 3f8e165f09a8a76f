package com.gartelix.tetroblock;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int ic_tetroblock=0x7f020001;
    }
    public static final class id {
        public static final int btn_ok=0x7f060001;
        public static final int input_text=0x7f060000;
    }
    public static final class layout {
        public static final int input_name_dlg=0x7f030000;
    }
    public static final class raw {
        public static final int bg_main=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int crash_apology=0x7f050009;
        public static final int crash_report_title=0x7f050008;
        public static final int input_name_tip=0x7f050002;
        public static final int ok=0x7f050003;
        public static final int share_content=0x7f050005;
        public static final int share_content_top10=0x7f050006;
        public static final int share_game_title=0x7f050004;
        public static final int share_name=0x7f050001;
        public static final int share_subject_top10=0x7f050007;
    }
}
