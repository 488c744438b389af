package com.zm.njzt.jsc2;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int msg_bg_item_line=0x7f020001;
        public static final int msg_ib_ok=0x7f020002;
        public static final int msg_rank_bg=0x7f020003;
    }
    public static final class id {
        public static final int action_settings=0x7f08000e;
        public static final int ib_ok=0x7f080004;
        public static final int lv_rank=0x7f080008;
        public static final int progressBar1=0x7f080006;
        public static final int rl1=0x7f08000a;
        public static final int rl_lvrankbox=0x7f080000;
        public static final int rl_msg=0x7f080002;
        public static final int rl_wait=0x7f080005;
        public static final int tv_id=0x7f08000b;
        public static final int tv_name=0x7f08000c;
        public static final int tv_score=0x7f08000d;
        public static final int tv_score_msg=0x7f080003;
        public static final int tv_selfdes=0x7f080009;
        public static final int tv_title=0x7f080001;
        public static final int tv_waittip=0x7f080007;
    }
    public static final class layout {
        public static final int activity_cmccmm=0x7f030000;
        public static final int msg_tip=0x7f030001;
        public static final int rank_box=0x7f030002;
        public static final int rank_item=0x7f030003;
        public static final int send_score=0x7f030004;
    }
    public static final class menu {
        public static final int cmccmm=0x7f070000;
        public static final int test=0x7f070001;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050002;
        public static final int title_activity_test=0x7f050003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int dialog=0x7f060002;
    }
}
