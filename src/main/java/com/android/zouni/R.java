package com.android.zouni;

public final class R {

	public static final class anim {
		/** slide_in_from_bottom
		 */
		public static final int slide_in_from_bottom=0x7f040000;
		/** slide_in_from_top
		 */
		public static final int slide_in_from_top=0x7f040001;
		/** slide_out_to_bottom
		 */
		public static final int slide_out_to_bottom=0x7f040002;
		/** slide_out_to_top
		 */
		public static final int slide_out_to_top=0x7f040003;
		
	}
	public static final class attr {
		public static final int ptrAdapterViewBackground=0x7f010010;
		public static final int ptrAnimationStyle=0x7f01000c;
		public static final int ptrDrawable=0x7f010006;
		public static final int ptrDrawableBottom=0x7f010012;
		public static final int ptrDrawableEnd=0x7f010008;
		public static final int ptrDrawableStart=0x7f010007;
		public static final int ptrDrawableTop=0x7f010011;
		public static final int ptrHeaderBackground=0x7f010001;
		public static final int ptrHeaderSubTextColor=0x7f010003;
		public static final int ptrHeaderTextAppearance=0x7f01000a;
		public static final int ptrHeaderTextColor=0x7f010002;
		public static final int ptrListViewExtrasEnabled=0x7f01000e;
		public static final int ptrMode=0x7f010004;
		public static final int ptrOverScroll=0x7f010009;
		public static final int ptrRefreshableViewBackground=0x7f010000;
		public static final int ptrRotateDrawableWhilePulling=0x7f01000f;
		public static final int ptrScrollingWhileRefreshingEnabled=0x7f01000d;
		public static final int ptrShowIndicator=0x7f010005;
		public static final int ptrSubHeaderTextAppearance=0x7f01000b;
	}
	public static final class color {
		public static final int bg_body=0x7f070000;
		public static final int bg_full=0x7f070001;
		/** 分割线
		*/
		public static final int bg_titlebar_line=0x7f070002;
		/** 主体文字内容色
		*/
		public static final int content=0x7f070003;
		public static final int disable=0x7f070004;
		public static final int enable=0x7f070005;
		/** 进度条背影颜色
		*/
		public static final int progressbar_back=0x7f070006;
		/** 进度条前影颜色
		*/
		public static final int progressbar_front=0x7f070007;
		/** 主标题文字色
		*/
		public static final int title_first=0x7f070008;
		public static final int title_second=0x7f070009;
		public static final int transparent=0x7f07000a;
		public static final int font_selector=0x7f07000b;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f060000;
		public static final int body_size=0x7f060001;
		public static final int bottom_rationbutton_textsize=0x7f060002;
		public static final int bottom_rationgroup_height=0x7f060003;
		public static final int dropdown=0x7f060004;
		public static final int header_footer_left_right_padding=0x7f060005;
		public static final int header_footer_top_bottom_padding=0x7f060006;
		public static final int indicator_corner_radius=0x7f060007;
		public static final int indicator_internal_padding=0x7f060008;
		public static final int indicator_right_padding=0x7f060009;
		public static final int joke_item_padbottom=0x7f06000a;
		public static final int joke_item_padtop=0x7f06000b;
		public static final int joke_login_leftright=0x7f06000c;
		public static final int joke_pad_search=0x7f06000d;
		public static final int joke_pad_type=0x7f06000e;
		public static final int pading_set=0x7f06000f;
		public static final int paper_diff=0x7f060010;
		public static final int publish_bottom=0x7f060011;
		public static final int publish_diff=0x7f060012;
		public static final int publish_photo_height=0x7f060013;
		public static final int publish_photo_width=0x7f060014;
		public static final int tab_frg_content=0x7f060015;
		public static final int tab_frg_name=0x7f060016;
		public static final int tab_frg_pad=0x7f060017;
		public static final int tab_frg_time=0x7f060018;
		public static final int tab_head_size=0x7f060019;
		public static final int titilebar_bottom=0x7f06001a;
		/** 标题栏图标左右间距
		*/
		public static final int title_left2right=0x7f06001b;
		public static final int title_size=0x7f06001c;
		/** 标题栏图标上下间距
		*/
		public static final int titlebar_top=0x7f06001d;
	}
	public static final class drawable {
		/** 返回
		*/
		public static final int arrow_back=0x7f020001;
		public static final int arrow_right=0x7f020002;
		public static final int article_progressbar=0x7f020003;
		public static final int comment_disable=0x7f020004;
		public static final int default_ptr_flip=0x7f020005;
		public static final int default_ptr_rotate=0x7f020006;
		public static final int forward_disable=0x7f020007;
		public static final int fun_disable=0x7f020008;
		public static final int fun_enable=0x7f020009;
		public static final int hot_concern=0x7f02000a;
		public static final int indicator_arrow=0x7f02000b;
		public static final int indicator_bg_bottom=0x7f02000c;
		public static final int indicator_bg_top=0x7f02000d;
		public static final int login_delete_disable=0x7f02000e;
		public static final int login_delete_enable=0x7f02000f;
		public static final int login_disable=0x7f020010;
		public static final int login_down=0x7f020011;
		public static final int login_enable=0x7f020012;
		public static final int login_pwd_hide=0x7f020013;
		public static final int login_pwd_show=0x7f020014;
		public static final int login_weixin=0x7f020015;
		public static final int login_zouni=0x7f020016;
		public static final int logout=0x7f020017;
		public static final int mine_setting=0x7f020018;
		public static final int paper_basket=0x7f020019;
		public static final int paper_os_msg=0x7f02001a;
		public static final int photo_delete=0x7f02001b;
		public static final int plugin_camera_bottom_bar=0x7f02001c;
		public static final int publish_bg_recording=0x7f02001d;
		public static final int publish_delete=0x7f02001e;
		public static final int publish_delete_pressed=0x7f02001f;
		public static final int publish_delete_selector=0x7f020020;
		public static final int publish_dropdown=0x7f020021;
		public static final int publish_error=0x7f020022;
		public static final int publish_group_bg=0x7f020023;
		public static final int publish_pic_add=0x7f020024;
		public static final int publish_pic_add_pressed=0x7f020025;
		public static final int publish_pic_add_selector=0x7f020026;
		public static final int publish_pic_add_unfocused=0x7f020027;
		public static final int publish_play=0x7f020028;
		public static final int publish_play_pressed=0x7f020029;
		public static final int publish_play_selector=0x7f02002a;
		public static final int publish_record_selector=0x7f02002b;
		public static final int publish_recording=0x7f02002c;
		public static final int publish_stop=0x7f02002d;
		public static final int publish_stop_pressed=0x7f02002e;
		public static final int publish_stop_selector=0x7f02002f;
		public static final int publish_voice_add=0x7f020030;
		public static final int publish_voice_add_pressed=0x7f020031;
		public static final int publish_voice_add_selector=0x7f020032;
		public static final int publish_voice_recorder=0x7f020033;
		public static final int publish_voice_recorder_pressed=0x7f020034;
		public static final int pwd_modify=0x7f020035;
		public static final int radio_article_disable=0x7f020036;
		public static final int radio_article_enable=0x7f020037;
		public static final int radio_article_selector=0x7f020038;
		public static final int radio_hot_disable=0x7f020039;
		public static final int radio_hot_enable=0x7f02003a;
		public static final int radio_hot_selector=0x7f02003b;
		public static final int radio_me_disable=0x7f02003c;
		public static final int radio_me_enable=0x7f02003d;
		public static final int radio_me_selector=0x7f02003e;
		public static final int radio_paper_disable=0x7f02003f;
		public static final int radio_paper_enable=0x7f020040;
		public static final int radio_paper_selector=0x7f020041;
		public static final int radio_zouni_disable=0x7f020042;
		public static final int radio_zouni_enable=0x7f020043;
		public static final int radio_zouni_selector=0x7f020044;
		public static final int search=0x7f020045;
		public static final int set_about=0x7f020046;
		public static final int set_check_version=0x7f020047;
		public static final int set_help=0x7f020048;
		public static final int share_qq=0x7f020049;
		public static final int share_qq_small=0x7f02004a;
		public static final int share_weixin=0x7f02004b;
		public static final int share_weixin_small=0x7f02004c;
		public static final int tabbg=0x7f02004d;
		public static final int title_delete=0x7f02004e;
		public static final int user_protocol=0x7f02004f;
		public static final int appicon=0x7f020000;
	}
	public static final class id {
		public static final int aboutRly=0x7f08003e;
		public static final int addRecordImg=0x7f08004f;
		public static final int arrowIv=0x7f080056;
		public static final int articleContent=0x7f080045;
		public static final int articleRecycleView=0x7f08004d;
		public static final int articleTitle=0x7f080044;
		public static final int audioRly=0x7f080046;
		public static final int backImage=0x7f08005d;
		public static final int both=0x7f080003;
		public static final int bottomLly=0x7f080015;
		public static final int bottomRadioGroup=0x7f08000d;
		public static final int checkVersionRly=0x7f08003a;
		public static final int closeImage=0x7f08005f;
		public static final int collectLly=0x7f08002c;
		public static final int collectView=0x7f08002d;
		public static final int commentLly=0x7f08002a;
		public static final int commentView=0x7f08002b;
		public static final int content=0x7f08000c;
		public static final int contentText=0x7f080026;
		public static final int contentView=0x7f080025;
		public static final int deleteBtn=0x7f080033;
		public static final int deleteImage=0x7f080051;
		public static final int deletePlay=0x7f08004a;
		public static final int disabled=0x7f080004;
		public static final int drop_down_list_view=0x7f080041;
		public static final int exit=0x7f080040;
		public static final int fetchPassword=0x7f080037;
		public static final int fl_inner=0x7f080058;
		public static final int flip=0x7f08000a;
		public static final int fontLLy=0x7f080043;
		public static final int gridview=0x7f080000;
		public static final int headIv=0x7f080021;
		public static final int headLly=0x7f080020;
		public static final int helpRly=0x7f08003c;
		public static final int iconIv=0x7f080055;
		public static final int layout_container=0x7f080019;
		public static final int lineLly=0x7f080054;
		public static final int listView=0x7f08001b;
		public static final int llLeft=0x7f080047;
		public static final int llRight=0x7f080048;
		public static final int loginBtn=0x7f080036;
		public static final int mainTitleLly=0x7f08001d;
		public static final int manualOnly=0x7f080005;
		public static final int nameView=0x7f080022;
		public static final int progressBar=0x7f080049;
		public static final int progressBar2=0x7f080027;
		public static final int protocol=0x7f080018;
		public static final int pullDownFromTop=0x7f080006;
		public static final int pullFromEnd=0x7f080007;
		public static final int pullFromStart=0x7f080008;
		public static final int pullUpFromBottom=0x7f080009;
		public static final int pull_refresh_list=0x7f080030;
		public static final int pull_to_refresh_image=0x7f080059;
		public static final int pull_to_refresh_progress=0x7f08005a;
		public static final int pull_to_refresh_sub_text=0x7f08005c;
		public static final int pull_to_refresh_text=0x7f08005b;
		public static final int pwdText=0x7f080034;
		public static final int radio0=0x7f08000e;
		public static final int radio1=0x7f08000f;
		public static final int radio2=0x7f080010;
		public static final int radio3=0x7f080011;
		public static final int radio4=0x7f080012;
		public static final int recordImage=0x7f080052;
		public static final int recordTimeView=0x7f080053;
		public static final int registUser=0x7f080038;
		public static final int rotate=0x7f08000b;
		public static final int scrollview=0x7f080001;
		public static final int searchIv=0x7f08001e;
		public static final int sendView=0x7f080042;
		public static final int set_about=0x7f08003f;
		public static final int set_check_version=0x7f08003b;
		public static final int set_help=0x7f08003d;
		public static final int settingIv=0x7f080031;
		public static final int shareQQ=0x7f080016;
		public static final int shareQQLly=0x7f08002f;
		public static final int shareWeixin=0x7f080017;
		public static final int shareWeixinLly=0x7f08002e;
		public static final int showPwdBtn=0x7f080035;
		public static final int startPlay=0x7f08004b;
		public static final int startRecordImg=0x7f08004e;
		public static final int stopPlay=0x7f08004c;
		public static final int text=0x7f08001c;
		public static final int thumbsupLly=0x7f080028;
		public static final int thumbsupView=0x7f080029;
		public static final int timeView=0x7f080023;
		public static final int titleText=0x7f08005e;
		public static final int titleView=0x7f080024;
		public static final int titlebarLayout=0x7f080013;
		public static final int tv=0x7f08001a;
		public static final int typeList=0x7f080057;
		public static final int userText=0x7f080032;
		public static final int vPager=0x7f08001f;
		public static final int valueImage=0x7f080050;
		public static final int webView=0x7f080014;
		public static final int webview=0x7f080002;
		public static final int weixinlogin=0x7f080039;
	}
	public static final class layout {
		public static final int activity_main=0x7f030000;
		public static final int activity_user_protocol=0x7f030001;
		public static final int activity_web=0x7f030002;
		public static final int dropdown_list_item=0x7f030003;
		public static final int dropdownlist_popupwindow=0x7f030004;
		public static final int dropdownlist_view=0x7f030005;
		public static final int frg_article=0x7f030006;
		public static final int frg_article_item=0x7f030007;
		public static final int frg_article_list=0x7f030008;
		public static final int frg_mine_login=0x7f030009;
		public static final int frg_mine_mgr=0x7f03000a;
		public static final int frg_mine_setting=0x7f03000b;
		public static final int frg_paper=0x7f03000c;
		public static final int frg_publish=0x7f03000d;
		public static final int frg_publish_item=0x7f03000e;
		public static final int frg_publish_recording=0x7f03000f;
		public static final int paper_func_list_item=0x7f030010;
		public static final int paper_msg_list_item=0x7f030011;
		public static final int publish_top_dialog=0x7f030012;
		public static final int pull_to_refresh_header_horizontal=0x7f030013;
		public static final int pull_to_refresh_header_vertical=0x7f030014;
		public static final int title_common=0x7f030015;
		public static final int weixin_login=0x7f030016;
	}
	public static final class string {
		public static final int action_add=0x7f050006;
		public static final int app_about=0x7f050007;
		public static final int app_check_version=0x7f050008;
		public static final int app_exit=0x7f050009;
		public static final int app_help=0x7f05000a;
		public static final int app_name=0x7f05000b;
		public static final int app_setting=0x7f05000c;
		public static final int article_content=0x7f05000d;
		public static final int article_empty=0x7f05000e;
		public static final int article_publish=0x7f05000f;
		public static final int article_select_type=0x7f050010;
		public static final int article_title=0x7f050011;
		public static final int article_type=0x7f050012;
		public static final int create_sound_fail=0x7f050013;
		public static final int fail=0x7f050014;
		public static final int install_weixin=0x7f050015;
		public static final int loading=0x7f050016;
		public static final int login_fail=0x7f050017;
		public static final int logining=0x7f050018;
		public static final int need_login=0x7f050019;
		public static final int net_disconnect=0x7f05001a;
		public static final int paper_basket=0x7f05001b;
		public static final int paper_os_msg=0x7f05001c;
		public static final int password=0x7f05001d;
		public static final int publish_fail=0x7f05001e;
		public static final int publish_success=0x7f05001f;
		public static final int share_cancel=0x7f050020;
		public static final int share_error=0x7f050021;
		public static final int share_success=0x7f050022;
		public static final int start_play=0x7f050023;
		public static final int stop_play=0x7f050024;
		public static final int tab_article=0x7f050025;
		public static final int tab_go=0x7f050026;
		/** 热门
		*/
		public static final int tab_hot=0x7f050027;
		public static final int tab_mine=0x7f050028;
		/** 新闻
		*/
		public static final int tab_paper=0x7f050029;
		public static final int tab_zouni_cartoon=0x7f05002a;
		public static final int tab_zouni_joke=0x7f05002b;
		public static final int tab_zouni_selfie=0x7f05002c;
		public static final int title_detail=0x7f05002d;
		/** 我的
		*/
		public static final int title_mine=0x7f05002e;
		public static final int title_register=0x7f05002f;
		public static final int title_register_protocol=0x7f050030;
		/** 检索
		*/
		public static final int title_search=0x7f050031;
		public static final int user_pwd_error=0x7f050032;
		public static final int user_pwd_null=0x7f050033;
		public static final int username=0x7f050034;
		public static final int version_downloading=0x7f050035;
		public static final int version_newest=0x7f050036;
		public static final int pull_to_refresh_pull_label=0x7f050000;
		public static final int pull_to_refresh_refreshing_label=0x7f050001;
		public static final int pull_to_refresh_release_label=0x7f050002;
		public static final int pull_to_refresh_from_bottom_pull_label=0x7f050003;
		public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f050004;
		public static final int pull_to_refresh_from_bottom_release_label=0x7f050005;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f090000;
		/** Application theme. 
		*/
		public static final int AppTheme=0x7f090001;
		public static final int PublishRecordingDialogStyle=0x7f090002;
		public static final int TitlebarTheme=0x7f090003;
		public static final int radioButton=0x7f090004;
	}
	public static final class styleable {
		/** Attribute ids of the PullToRefresh styleable; the PullToRefresh_* constants are offsets into this array.
		*/
		public static final int[] PullToRefresh= { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012 };
		public static final int PullToRefresh_ptrAdapterViewBackground=16;
		public static final int PullToRefresh_ptrAnimationStyle=12;
		public static final int PullToRefresh_ptrDrawable=6;
		public static final int PullToRefresh_ptrDrawableBottom=18;
		public static final int PullToRefresh_ptrDrawableEnd=8;
		public static final int PullToRefresh_ptrDrawableStart=7;
		public static final int PullToRefresh_ptrDrawableTop=17;
		public static final int PullToRefresh_ptrHeaderBackground=1;
		public static final int PullToRefresh_ptrHeaderSubTextColor=3;
		public static final int PullToRefresh_ptrHeaderTextAppearance=10;
		public static final int PullToRefresh_ptrHeaderTextColor=2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled=14;
		public static final int PullToRefresh_ptrMode=4;
		public static final int PullToRefresh_ptrOverScroll=9;
		public static final int PullToRefresh_ptrRefreshableViewBackground=0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=13;
		public static final int PullToRefresh_ptrShowIndicator=5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;
	}
}
