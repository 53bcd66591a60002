package com.lanveria.boyaaad;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class color {
        public static final int black=0x7f050003;
        public static final int black_name=0x7f050004;
        public static final int context_color=0x7f050006;
        public static final int dark_slate_gray=0x7f050000;
        public static final int dialog_color_bg=0x7f050008;
        public static final int gray_1=0x7f050002;
        public static final int gray_2=0x7f050001;
        public static final int line_color=0x7f050007;
        public static final int title_color=0x7f050005;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int column_title=0x7f060002;
    }
    public static final class drawable {
        public static final int ad_download_press=0x7f020001;
        public static final int bg=0x7f02000a;
        public static final int bg_small=0x7f02000b;
        public static final int bg_snall_normal=0x7f02000c;
        public static final int btn_green_selector=0x7f020021;
        public static final int close=0x7f020025;
        public static final int close_normal=0x7f020027;
        public static final int continue_btn=0x7f020070;
        public static final int costum_progress_bar=0x7f020071;
        public static final int download=0x7f020074;
        public static final int drawable_progress=0x7f020075;
        public static final int exit=0x7f02007b;
        public static final int first_page_item_bg=0x7f020082;
        public static final int grid_press=0x7f02008e;
        public static final int grid_selector=0x7f02008f;
        public static final int head_back_icon=0x7f020090;
        public static final int head_back_icon_pressed=0x7f020091;
        public static final int head_back_icon_selector=0x7f020092;
        public static final int ic_launcher=0x7f020095;
        public static final int loading=0x7f0200a4;
        public static final int recommend_selector=0x7f0200f6;
        public static final int setting_text_selector=0x7f020100;
        public static final int shape=0x7f020101;
    }
    public static final class id {
        public static final int _btn_close=0x7f0a0028;
        public static final int btn_close=0x7f0a006c;
        public static final int btn_exit=0x7f0a0029;
        public static final int btn_interstitial_close=0x7f0a00a2;
        public static final int btn_interstitial_exit=0x7f0a00a3;
        public static final int btn_interstitial_single_close=0x7f0a00a4;
        public static final int btn_showapp=0x7f0a0062;
        public static final int error_tv=0x7f0a0026;
        public static final int fl_root=0x7f0a006a;
        public static final int gv_app=0x7f0a006b;
        public static final int image_ad=0x7f0a0025;
        public static final int image_interstitial_ad=0x7f0a009f;
        public static final int interstitial_error_tv=0x7f0a00a0;
        public static final int iv_app_icon=0x7f0a0032;
        public static final int iv_icon=0x7f0a002f;
        public static final int ll_btn_root=0x7f0a0027;
        public static final int ll_interstitial_btn_root=0x7f0a00a1;
        public static final int ll_loading=0x7f0a00a8;
        public static final int ll_root=0x7f0a0024;
        public static final int load_more_footer=0x7f0a00a5;
        public static final int load_more_progressBar=0x7f0a00a7;
        public static final int load_more_view=0x7f0a00a6;
        public static final int percent=0x7f0a0064;
        public static final int rl_aution=0x7f0a0031;
        public static final int rl_interstitial_root=0x7f0a009e;
        public static final int small_window_layout=0x7f0a0063;
        public static final int tv_app_down=0x7f0a0035;
        public static final int tv_app_mes=0x7f0a0034;
        public static final int tv_app_name=0x7f0a0033;
        public static final int tv_name=0x7f0a0030;
        public static final int tv_nodata=0x7f0a00cc;
    }
    public static final class layout {
        public static final int ad_main=0x7f030002;
        public static final int app_grid_item=0x7f030004;
        public static final int app_list_item=0x7f030005;
        public static final int first=0x7f03001b;
        public static final int float_window_small=0x7f03001c;
        public static final int gridapp=0x7f03001e;
        public static final int interstitial_ad_main=0x7f030020;
        public static final int load_more_footer=0x7f030021;
        public static final int loading=0x7f030022;
        public static final int main=0x7f030025;
        public static final int no_data_layout=0x7f030028;
    }
    public static final class string {
        public static final int action_settings=0x7f070002;
        public static final int app_name=0x7f070000;
        public static final int download_texy=0x7f070004;
        public static final int float_text=0x7f07000b;
        public static final int hello_world=0x7f070001;
        public static final int network_error=0x7f070009;
        public static final int no_ad_tip=0x7f07000a;
        public static final int nodata=0x7f070003;
        public static final int start_download_app=0x7f070006;
        public static final int text_continue=0x7f070007;
        public static final int text_exit=0x7f070008;
        public static final int title_applist=0x7f070005;
    }
    public static final class style {
        /** Base application theme.
        */
        public static final int AppBaseTheme=0x7f080000;
        /** Application theme.
        */
        public static final int AppTheme=0x7f080001;
        public static final int TextAppearance_GameList_GameItem_GameName=0x7f080004;
        public static final int TextAppearance_Nodata_Text=0x7f080003;
        public static final int myDialog=0x7f080002;
    }
}
