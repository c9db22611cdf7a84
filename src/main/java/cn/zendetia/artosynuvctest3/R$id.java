package cn.zendetia.artosynuvctest3;

/**
 * Holds one int constant per view id name. Each field is a compile-time constant, so Java copies
 * its value into every class that reads it. If a value here changes, any class compiled against
 * the old value keeps using the old number until it is recompiled.
 */
public final class R$id {
    /**
     * The first entry takes the lowest value. All entries share the upper half 0x7f09 and differ
     * only in the low 16 bits. Each later entry is exactly one greater than the one before it.
     */
    public static final int ALT = 0x7f090000;
    public static final int CTRL = 0x7f090001;
    public static final int DOWN = 0x7f090002;
    public static final int FUNCTION = 0x7f090003;
    /**
     * The order is a plain case-sensitive string order, and every uppercase letter sorts before
     * every lowercase one. So LEFT (0x7f090004) and LinearLayout1 (0x7f090005) both come ahead of
     * every lowercase name that starts at action0.
     */
    public static final int LEFT = 0x7f090004;
    /**
     * This sits between LEFT and META because its second letter, lowercase 'i', sorts after 'E'
     * and before 'M'. It is not placed by the meaning of the name.
     */
    public static final int LinearLayout1 = 0x7f090005;
    public static final int META = 0x7f090006;
    public static final int RIGHT = 0x7f090007;
    public static final int SHIFT = 0x7f090008;
    public static final int SYM = 0x7f090009;
    public static final int UP = 0x7f09000a;
    /**
     * This is the first lowercase name, so its value 0x7f09000b is one past UP at 0x7f09000a.
     * Everything from here to the end uses the same step of one.
     */
    public static final int action0 = 0x7f09000b;
    public static final int action_bar = 0x7f09000c;
    public static final int action_bar_activity_content = 0x7f09000d;
    public static final int action_bar_container = 0x7f09000e;
    public static final int action_bar_root = 0x7f09000f;
    public static final int action_bar_spinner = 0x7f090010;
    public static final int action_bar_subtitle = 0x7f090011;
    public static final int action_bar_title = 0x7f090012;
    public static final int action_container = 0x7f090013;
    public static final int action_context_bar = 0x7f090014;
    public static final int action_divider = 0x7f090015;
    public static final int action_image = 0x7f090016;
    public static final int action_menu_divider = 0x7f090017;
    public static final int action_menu_presenter = 0x7f090018;
    public static final int action_mode_bar = 0x7f090019;
    public static final int action_mode_bar_stub = 0x7f09001a;
    public static final int action_mode_close_button = 0x7f09001b;
    public static final int action_text = 0x7f09001c;
    public static final int actions = 0x7f09001d;
    public static final int activity_chooser_view_content = 0x7f09001e;
    public static final int add = 0x7f09001f;
    public static final int address = 0x7f090020;
    public static final int alertTitle = 0x7f090021;
    public static final int all = 0x7f090022;
    public static final int always = 0x7f090023;
    public static final int anim_duration = 0x7f090024;
    public static final int anim_listener = 0x7f090025;
    public static final int anim_type = 0x7f090026;
    public static final int async = 0x7f090027;
    public static final int auto = 0x7f090028;
    public static final int barrier = 0x7f090029;
    public static final int beginning = 0x7f09002a;
    public static final int blocking = 0x7f09002b;
    public static final int bottom = 0x7f09002c;
    public static final int bottom_2btn_layout = 0x7f09002d;
    public static final int bottom_panel = 0x7f09002e;
    public static final int bt_cancel = 0x7f09002f;
    public static final int bt_confirm = 0x7f090030;
    public static final int btn_clear_cache = 0x7f090031;
    public static final int btn_go = 0x7f090032;
    public static final int btn_reset = 0x7f090033;
    public static final int buttonPanel = 0x7f090034;
    public static final int button_CamSrcFlipDisable = 0x7f090035;
    public static final int button_CamSrcFlipEnable = 0x7f090036;
    public static final int button_CamSrcMirrorDisable = 0x7f090037;
    public static final int button_CamSrcMirrorEnable = 0x7f090038;
    public static final int button_authdig_auth = 0x7f090039;
    public static final int button_debug_clear = 0x7f09003a;
    public static final int button_dev_auth = 0x7f09003b;
    public static final int button_getCaptureFilter = 0x7f09003c;
    public static final int button_getCommonSetting = 0x7f09003d;
    public static final int button_getFaceService = 0x7f09003e;
    public static final int button_getRotationMode = 0x7f09003f;
    public static final int button_sendfile = 0x7f090040;
    public static final int button_setCaptureFilter = 0x7f090041;
    public static final int button_setCommonSetting = 0x7f090042;
    public static final int button_setCommonSetting2 = 0x7f090043;
    public static final int button_setFaceService = 0x7f090044;
    public static final int button_setRotationMode = 0x7f090045;
    public static final int button_startHeart = 0x7f090046;
    public static final int button_stopHeart = 0x7f090047;
    public static final int button_upgrade = 0x7f090048;
    public static final int button_usb = 0x7f090049;
    public static final int camera_mask_view = 0x7f09004a;
    public static final int camera_view = 0x7f09004b;
    public static final int cancel = 0x7f09004c;
    public static final int cancel_action = 0x7f09004d;
    public static final int cb = 0x7f09004e;
    public static final int center = 0x7f09004f;
    public static final int center_horizontal = 0x7f090050;
    public static final int center_vertical = 0x7f090051;
    public static final int chains = 0x7f090052;
    public static final int checkbox = 0x7f090053;
    public static final int chronometer = 0x7f090054;
    public static final int clip_horizontal = 0x7f090055;
    public static final int clip_vertical = 0x7f090056;
    public static final int collapseActionView = 0x7f090057;
    public static final int color1_button = 0x7f090058;
    public static final int color2_button = 0x7f090059;
    public static final int color3_button = 0x7f09005a;
    public static final int color4_button = 0x7f09005b;
    public static final int color5_button = 0x7f09005c;
    public static final int color6_button = 0x7f09005d;
    public static final int color7_button = 0x7f09005e;
    public static final int color8_button = 0x7f09005f;
    public static final int color_picker = 0x7f090060;
    public static final int color_picker_frame = 0x7f090061;
    public static final int color_select_button = 0x7f090062;
    public static final int container = 0x7f090063;
    public static final int content = 0x7f090064;
    public static final int contentPanel = 0x7f090065;
    public static final int coordinator = 0x7f090066;
    public static final int countDown = 0x7f090067;
    public static final int crop_center = 0x7f090068;
    public static final int custom = 0x7f090069;
    public static final int customPanel = 0x7f09006a;
    public static final int datePicker2 = 0x7f09006b;
    public static final int day = 0x7f09006c;
    public static final int decor_content_parent = 0x7f09006d;
    /**
     * decrement (0x7f09006e) and increment (0x7f0900e0) are ordinary entries in the alphabetical
     * run. The gap between their values only counts the names that sort between them.
     */
    public static final int decrement = 0x7f09006e;
    public static final int default_activity_button = 0x7f09006f;
    public static final int design_bottom_sheet = 0x7f090070;
    public static final int design_menu_item_action_area = 0x7f090071;
    public static final int design_menu_item_action_area_stub = 0x7f090072;
    public static final int design_menu_item_text = 0x7f090073;
    public static final int design_navigation_view = 0x7f090074;
    public static final int dimensions = 0x7f090075;
    public static final int direct = 0x7f090076;
    public static final int disableHome = 0x7f090077;
    public static final int dummy_radiobutton = 0x7f090078;
    public static final int editText_appKey = 0x7f090079;
    public static final int editText_appSecret = 0x7f09007a;
    public static final int editText_authdig_cus_uid = 0x7f09007b;
    public static final int editText_authdig_ip = 0x7f09007c;
    public static final int editText_authdig_port = 0x7f09007d;
    public static final int editText_blurThreshold = 0x7f09007e;
    public static final int editText_cloudServerPort = 0x7f09007f;
    public static final int editText_cus_uid = 0x7f090080;
    public static final int editText_dev_position = 0x7f090081;
    public static final int editText_dev_uuid = 0x7f090082;
    public static final int editText_feature_threshold = 0x7f090083;
    public static final int editText_frontThreshold = 0x7f090084;
    public static final int editText_heightMaxValue = 0x7f090085;
    public static final int editText_heightMinValue = 0x7f090086;
    public static final int editText_name = 0x7f090087;
    public static final int editText_pitchMaxValue = 0x7f090088;
    public static final int editText_pitchMinValue = 0x7f090089;
    public static final int editText_rollMaxValue = 0x7f09008a;
    public static final int editText_rollMinValue = 0x7f09008b;
    public static final int editText_scoreThreshold = 0x7f09008c;
    public static final int editText_scoringInterval = 0x7f09008d;
    public static final int editText_ucmd = 0x7f09008e;
    public static final int editText_upload_addr = 0x7f09008f;
    public static final int editText_widthMaxValue = 0x7f090090;
    public static final int editText_widthMinValue = 0x7f090091;
    public static final int editText_yawMaxValue = 0x7f090092;
    public static final int editText_yawMinValue = 0x7f090093;
    public static final int edit_color_type = 0x7f090094;
    public static final int edit_photo_interval = 0x7f090095;
    public static final int edit_photo_num = 0x7f090096;
    public static final int edit_query = 0x7f090097;
    public static final int end = 0x7f090098;
    public static final int end_padder = 0x7f090099;
    public static final int enterAlways = 0x7f09009a;
    public static final int enterAlwaysCollapsed = 0x7f09009b;
    public static final int exitUntilCollapsed = 0x7f09009c;
    public static final int expand_activities_button = 0x7f09009d;
    public static final int expanded_menu = 0x7f09009e;
    public static final int fill = 0x7f09009f;
    public static final int fill_horizontal = 0x7f0900a0;
    public static final int fill_vertical = 0x7f0900a1;
    public static final int filled = 0x7f0900a2;
    public static final int fixed = 0x7f0900a3;
    public static final int forever = 0x7f0900a4;
    /**
     * This name is used exactly as spelled. A lookup that spells it another way refers to a
     * different field, or to none at all.
     */
    public static final int frameLaout_surface = 0x7f0900a5;
    public static final int frame_bottom = 0x7f0900a6;
    public static final int frame_circle2_button = 0x7f0900a7;
    public static final int frame_circle_button = 0x7f0900a8;
    public static final int frame_cross_button = 0x7f0900a9;
    public static final int frame_cross_circle2_button = 0x7f0900aa;
    public static final int frame_cross_circle_button = 0x7f0900ab;
    public static final int frame_cross_quarter_button = 0x7f0900ac;
    public static final int frame_frame_button = 0x7f0900ad;
    public static final int frame_top = 0x7f0900ae;
    public static final int frame_type_circle = 0x7f0900af;
    public static final int frame_type_circle2 = 0x7f0900b0;
    public static final int frame_type_cross_circle = 0x7f0900b1;
    public static final int frame_type_cross_circle2 = 0x7f0900b2;
    public static final int frame_type_cross_full = 0x7f0900b3;
    public static final int frame_type_cross_quarter = 0x7f0900b4;
    public static final int frame_type_frame = 0x7f0900b5;
    public static final int frame_type_none = 0x7f0900b6;
    public static final int ghost_view = 0x7f0900b7;
    public static final int glide_custom_view_target_tag = 0x7f0900b8;
    public static final int gone = 0x7f0900b9;
    public static final int group_divider = 0x7f0900ba;
    public static final int groups = 0x7f0900bb;
    public static final int has_divider = 0x7f0900bc;
    public static final int home = 0x7f0900bd;
    public static final int homeAsUp = 0x7f0900be;
    public static final int horizontal = 0x7f0900bf;
    public static final int hour = 0x7f0900c0;
    public static final int ibtn_tem = 0x7f0900c1;
    public static final int icon = 0x7f0900c2;
    public static final int icon_group = 0x7f0900c3;
    public static final int ifRoom = 0x7f0900c4;
    public static final int image = 0x7f0900c5;
    public static final int imageButton_back = 0x7f0900c6;
    public static final int imageButton_delteall = 0x7f0900c7;
    public static final int imageButton_itemDelete = 0x7f0900c8;
    public static final int imageButton_reg_picture = 0x7f0900c9;
    public static final int imageButton_save_config = 0x7f0900ca;
    public static final int imageButton_scroll = 0x7f0900cb;
    public static final int imageView = 0x7f0900cc;
    public static final int imageView_itemImg = 0x7f0900cd;
    public static final int imageView_notify_avatar = 0x7f0900ce;
    public static final int imageview_camconfig = 0x7f0900cf;
    public static final int imageview_camreg = 0x7f0900d0;
    public static final int imageview_config = 0x7f0900d1;
    public static final int imageview_devices = 0x7f0900d2;
    public static final int imageview_users = 0x7f0900d3;
    public static final int img1 = 0x7f0900d4;
    public static final int img2 = 0x7f0900d5;
    public static final int img3 = 0x7f0900d6;
    public static final int img_bjz_jia = 0x7f0900d7;
    public static final int img_bjz_jian = 0x7f0900d8;
    public static final int img_head = 0x7f0900d9;
    public static final int img_help = 0x7f0900da;
    public static final int img_jzz_jia = 0x7f0900db;
    public static final int img_jzz_jian = 0x7f0900dc;
    public static final int img_line = 0x7f0900dd;
    public static final int img_set = 0x7f0900de;
    public static final int img_setting = 0x7f0900df;
    public static final int increment = 0x7f0900e0;
    public static final int info = 0x7f0900e1;
    public static final int input = 0x7f0900e2;
    public static final int invisible = 0x7f0900e3;
    public static final int italic = 0x7f0900e4;
    public static final int item_touch_helper_previous_elevation = 0x7f0900e5;
    public static final int iv_btn_camera_back = 0x7f0900e6;
    public static final int iv_take_photo_preview_view = 0x7f0900e7;
    public static final int keep_aspect = 0x7f0900e8;
    public static final int labeled = 0x7f0900e9;
    public static final int largeLabel = 0x7f0900ea;
    public static final int layout_main = 0x7f0900eb;
    /**
     * left (0x7f0900ec) is a separate id from LEFT (0x7f090004). The two names differ only in
     * case, and code using one will not match views tagged with the other.
     */
    public static final int left = 0x7f0900ec;
    public static final int lin_back = 0x7f0900ed;
    public static final int lin_bg = 0x7f0900ee;
    public static final int lin_camera = 0x7f0900ef;
    public static final int lin_history = 0x7f0900f0;
    public static final int lin_program = 0x7f0900f1;
    public static final int lin_reset = 0x7f0900f2;
    public static final int lin_top = 0x7f0900f3;
    public static final int lin_version = 0x7f0900f4;
    public static final int line1 = 0x7f0900f5;
    public static final int line3 = 0x7f0900f6;
    public static final int line_width_seekbar = 0x7f0900f7;
    public static final int line_width_textview = 0x7f0900f8;
    public static final int linearLayout = 0x7f0900f9;
    public static final int linearLayout_LocalLiveness = 0x7f0900fa;
    public static final int linearLayout_appKey = 0x7f0900fb;
    public static final int linearLayout_appSecret = 0x7f0900fc;
    public static final int linearLayout_cloudServerAddr = 0x7f0900fd;
    public static final int linearLayout_cloudServerPort = 0x7f0900fe;
    public static final int linearLayout_main = 0x7f0900ff;
    public static final int linearLayout_notifydig_main = 0x7f090100;
    public static final int linearLayout_uploadAddr = 0x7f090101;
    public static final int linear_top = 0x7f090102;
    public static final int listMode = 0x7f090103;
    public static final int list_item = 0x7f090104;
    public static final int lv_language = 0x7f090105;
    public static final int masked = 0x7f090106;
    public static final int media_actions = 0x7f090107;
    public static final int mediastorephotoadapter = 0x7f090108;
    public static final int message = 0x7f090109;
    public static final int middle = 0x7f09010a;
    public static final int mini = 0x7f09010b;
    public static final int minute = 0x7f09010c;
    public static final int month = 0x7f09010d;
    public static final int mtrl_child_content_container = 0x7f09010e;
    public static final int mtrl_internal_children_alpha_tag = 0x7f09010f;
    public static final int multiply = 0x7f090110;
    public static final int name = 0x7f090111;
    public static final int name_text = 0x7f090112;
    public static final int navigation_header_container = 0x7f090113;
    public static final int never = 0x7f090114;
    public static final int none = 0x7f090115;
    public static final int normal = 0x7f090116;
    public static final int notification_background = 0x7f090117;
    public static final int notification_main_column = 0x7f090118;
    public static final int notification_main_column_container = 0x7f090119;
    public static final int notify_dialog = 0x7f09011a;
    public static final int outline = 0x7f09011b;
    public static final int packed = 0x7f09011c;
    public static final int parallax = 0x7f09011d;
    public static final int parent = 0x7f09011e;
    public static final int parentPanel = 0x7f09011f;
    public static final int parent_matrix = 0x7f090120;
    public static final int percent = 0x7f090121;
    public static final int pin = 0x7f090122;
    public static final int position = 0x7f090123;
    public static final int progressBar = 0x7f090124;
    public static final int progress_circular = 0x7f090125;
    public static final int progress_horizontal = 0x7f090126;
    /**
     * radio, checkbox and the other single-word entries are ids in their own right. Their values
     * follow only from where their names fall in the sort.
     */
    public static final int radio = 0x7f090127;
    public static final int record_face_image = 0x7f090128;
    public static final int record_face_name = 0x7f090129;
    public static final int record_face_similarity = 0x7f09012a;
    public static final int record_temp = 0x7f09012b;
    public static final int record_time = 0x7f09012c;
    public static final int recyclerView_FaceRecord = 0x7f09012d;
    public static final int recyclerView_RegedFace = 0x7f09012e;
    public static final int rel_hw = 0x7f09012f;
    public static final int relative = 0x7f090130;
    public static final int right = 0x7f090131;
    public static final int right_icon = 0x7f090132;
    public static final int right_side = 0x7f090133;
    public static final int rv_history = 0x7f090134;
    public static final int s_switch = 0x7f090135;
    public static final int save_image_matrix = 0x7f090136;
    public static final int save_non_transition_alpha = 0x7f090137;
    public static final int save_scale_type = 0x7f090138;
    public static final int scale_inch = 0x7f090139;
    public static final int scale_mm = 0x7f09013a;
    public static final int scale_none = 0x7f09013b;
    public static final int scale_type_inch_radiobutton = 0x7f09013c;
    public static final int scale_type_mm_radiobutton = 0x7f09013d;
    public static final int scale_type_non_radiobutton = 0x7f09013e;
    public static final int scale_type_radiogroup = 0x7f09013f;
    public static final int screen = 0x7f090140;
    public static final int scroll = 0x7f090141;
    /**
     * scrollIndicatorDown comes before scrollIndicatorUp because 'D' sorts before 'U'. That gives
     * them 0x7f090142 and 0x7f090143.
     */
    public static final int scrollIndicatorDown = 0x7f090142;
    public static final int scrollIndicatorUp = 0x7f090143;
    public static final int scrollView = 0x7f090144;
    public static final int scrollable = 0x7f090145;
    public static final int search_badge = 0x7f090146;
    public static final int search_bar = 0x7f090147;
    public static final int search_button = 0x7f090148;
    public static final int search_close_btn = 0x7f090149;
    public static final int search_edit_frame = 0x7f09014a;
    public static final int search_go_btn = 0x7f09014b;
    public static final int search_mag_icon = 0x7f09014c;
    public static final int search_plate = 0x7f09014d;
    public static final int search_src_text = 0x7f09014e;
    public static final int search_voice_btn = 0x7f09014f;
    public static final int seekbar = 0x7f090150;
    public static final int seekbar_value_label = 0x7f090151;
    public static final int select = 0x7f090152;
    public static final int select1 = 0x7f090153;
    public static final int select2 = 0x7f090154;
    public static final int select_dialog_listview = 0x7f090155;
    public static final int selected = 0x7f090156;
    public static final int shortcut = 0x7f090157;
    public static final int showCustom = 0x7f090158;
    public static final int showHome = 0x7f090159;
    public static final int showTitle = 0x7f09015a;
    /**
     * single1 and single2 take consecutive values, 0x7f09015b and 0x7f09015c, because no name
     * sorts between them.
     */
    public static final int single1 = 0x7f09015b;
    public static final int single2 = 0x7f09015c;
    public static final int smallLabel = 0x7f09015d;
    public static final int snackbar_action = 0x7f09015e;
    public static final int snackbar_text = 0x7f09015f;
    public static final int snap = 0x7f090160;
    public static final int snapMargins = 0x7f090161;
    public static final int spacer = 0x7f090162;
    public static final int spinner1 = 0x7f090163;
    public static final int spinner_FaceService = 0x7f090164;
    public static final int spinner_RotationMode = 0x7f090165;
    public static final int spinner_camFps = 0x7f090166;
    public static final int spinner_camResolution = 0x7f090167;
    public static final int spinner_cloudServerAddr = 0x7f090168;
    public static final int spinner_faceAlgVersion = 0x7f090169;
    public static final int spinner_faceDetectMode = 0x7f09016a;
    public static final int spinner_facematch_mod = 0x7f09016b;
    public static final int spinner_ir_type = 0x7f09016c;
    public static final int spinner_language = 0x7f09016d;
    /**
     * spinner_temp (0x7f09016e) and spinner_temperature (0x7f09016f) are two separate ids. One
     * name being a prefix of the other is why the shorter one comes first.
     */
    public static final int spinner_temp = 0x7f09016e;
    public static final int spinner_temperature = 0x7f09016f;
    public static final int spinner_voice = 0x7f090170;
    public static final int split = 0x7f090171;
    public static final int split_action_bar = 0x7f090172;
    public static final int spread = 0x7f090173;
    public static final int spread_inside = 0x7f090174;
    public static final int src_atop = 0x7f090175;
    public static final int src_in = 0x7f090176;
    public static final int src_over = 0x7f090177;
    public static final int standard = 0x7f090178;
    public static final int start = 0x7f090179;
    public static final int status_bar_latest_event_content = 0x7f09017a;
    public static final int stretch = 0x7f09017b;
    public static final int stretch_to_fit = 0x7f09017c;
    public static final int submenuarrow = 0x7f09017d;
    public static final int submit_area = 0x7f09017e;
    public static final int sure = 0x7f09017f;
    public static final int surfaceView_preview = 0x7f090180;
    public static final int switch_attributeRecog = 0x7f090181;
    public static final int switch_attributeTrack = 0x7f090182;
    public static final int switch_autoOpenHid = 0x7f090183;
    public static final int switch_camera_cache = 0x7f090184;
    public static final int switch_camera_mirror = 0x7f090185;
    public static final int switch_captureface = 0x7f090186;
    public static final int switch_cloudmode = 0x7f090187;
    public static final int switch_countAlgorithm = 0x7f090188;
    public static final int switch_debugmode = 0x7f090189;
    public static final int switch_dev_temp = 0x7f09018a;
    public static final int switch_enableQRCode = 0x7f09018b;
    public static final int switch_faceAEEnabled = 0x7f09018c;
    /**
     * switch_face_ae_enable (0x7f09018d) is a different id from switch_faceAEEnabled (0x7f09018c)
     * just above it. Code that reads one of these switches does not see the other.
     */
    public static final int switch_face_ae_enable = 0x7f09018d;
    public static final int switch_face_to_body_enable = 0x7f09018e;
    public static final int switch_faceinfo = 0x7f09018f;
    public static final int switch_faceupload = 0x7f090190;
    public static final int switch_hw_flip = 0x7f090191;
    public static final int switch_hw_mirror = 0x7f090192;
    public static final int switch_isCheckJpeg = 0x7f090193;
    public static final int switch_livedetect = 0x7f090194;
    public static final int switch_mask_ae = 0x7f090195;
    public static final int switch_normalLiveness = 0x7f090196;
    public static final int switch_portrait = 0x7f090197;
    public static final int switch_recogRespirator = 0x7f090198;
    public static final int switch_uvcliveness = 0x7f090199;
    public static final int tab3 = 0x7f09019a;
    public static final int tabMode = 0x7f09019b;
    public static final int tag_transition_group = 0x7f09019c;
    public static final int tag_unhandled_key_event_manager = 0x7f09019d;
    public static final int tag_unhandled_key_listeners = 0x7f09019e;
    /**
     * text, text2, textSpacerNoButtons and textView all share the prefix "text". They are ordered
     * by the first character after it, and the bare "text" comes first because it is shortest.
     */
    public static final int text = 0x7f09019f;
    public static final int text2 = 0x7f0901a0;
    public static final int textSpacerNoButtons = 0x7f0901a1;
    public static final int textSpacerNoTitle = 0x7f0901a2;
    public static final int textStart = 0x7f0901a3;
    public static final int textView = 0x7f0901a4;
    public static final int textView1 = 0x7f0901a5;
    /**
     * Names with numbers are sorted as strings, not as numbers. textView10 (0x7f0901a6) through
     * textView19 come before textView2, so the value of textViewN does not rise with N.
     */
    public static final int textView10 = 0x7f0901a6;
    public static final int textView11 = 0x7f0901a7;
    public static final int textView12 = 0x7f0901a8;
    public static final int textView13 = 0x7f0901a9;
    public static final int textView14 = 0x7f0901aa;
    public static final int textView15 = 0x7f0901ab;
    public static final int textView16 = 0x7f0901ac;
    public static final int textView17 = 0x7f0901ad;
    public static final int textView18 = 0x7f0901ae;
    public static final int textView19 = 0x7f0901af;
    /**
     * textView2 is 0x7f0901b0, ten above textView1 at 0x7f0901a5. The nine ids between them belong
     * to textView10 through textView19. Do not compute one of these ids from another by adding N.
     */
    public static final int textView2 = 0x7f0901b0;
    public static final int textView20 = 0x7f0901b1;
    public static final int textView21 = 0x7f0901b2;
    public static final int textView22 = 0x7f0901b3;
    /**
     * textView3 through textView9 follow textView22 and use consecutive values, 0x7f0901b4 through
     * 0x7f0901ba. The suffixed names such as textView_CamSrcSetting come after them, because '_'
     * sorts after the digits.
     */
    public static final int textView3 = 0x7f0901b4;
    public static final int textView4 = 0x7f0901b5;
    public static final int textView5 = 0x7f0901b6;
    public static final int textView6 = 0x7f0901b7;
    public static final int textView7 = 0x7f0901b8;
    public static final int textView8 = 0x7f0901b9;
    public static final int textView9 = 0x7f0901ba;
    public static final int textView_CamSrcSetting = 0x7f0901bb;
    public static final int textView_CommonSetting = 0x7f0901bc;
    public static final int textView_RotationMode = 0x7f0901bd;
    public static final int textView_appKey = 0x7f0901be;
    public static final int textView_appSecret = 0x7f0901bf;
    public static final int textView_app_version = 0x7f0901c0;
    public static final int textView_appinfo = 0x7f0901c1;
    public static final int textView_authdig_cus_uid = 0x7f0901c2;
    public static final int textView_authdig_ip = 0x7f0901c3;
    public static final int textView_authdig_log = 0x7f0901c4;
    public static final int textView_authdig_port = 0x7f0901c5;
    public static final int textView_autoOpenHid = 0x7f0901c6;
    public static final int textView_camFps = 0x7f0901c7;
    public static final int textView_camResolution = 0x7f0901c8;
    public static final int textView_camparam = 0x7f0901c9;
    public static final int textView_camreg = 0x7f0901ca;
    public static final int textView_captureface = 0x7f0901cb;
    public static final int textView_cloudServerAddr = 0x7f0901cc;
    public static final int textView_cloudServerPort = 0x7f0901cd;
    public static final int textView_cloudmode = 0x7f0901ce;
    public static final int textView_config = 0x7f0901cf;
    public static final int textView_cus_uid = 0x7f0901d0;
    public static final int textView_date = 0x7f0901d1;
    public static final int textView_debug = 0x7f0901d2;
    public static final int textView_debugmode = 0x7f0901d3;
    public static final int textView_dev_position = 0x7f0901d4;
    public static final int textView_dev_uuid = 0x7f0901d5;
    public static final int textView_devices = 0x7f0901d6;
    public static final int textView_enableQRCode = 0x7f0901d7;
    public static final int textView_faceAlgVersion = 0x7f0901d8;
    public static final int textView_faceConfig = 0x7f0901d9;
    public static final int textView_faceDetectMode = 0x7f0901da;
    public static final int textView_faceMatch_mode = 0x7f0901db;
    public static final int textView_faceinfo = 0x7f0901dc;
    public static final int textView_facereg = 0x7f0901dd;
    public static final int textView_faceupload = 0x7f0901de;
    public static final int textView_fps = 0x7f0901df;
    /**
     * This name is used exactly as spelled. Views that refer to this id must use this exact
     * spelling.
     */
    public static final int textView_imteName = 0x7f0901e0;
    public static final int textView_isCheckJpeg = 0x7f0901e1;
    public static final int textView_itemID = 0x7f0901e2;
    public static final int textView_livedetect = 0x7f0901e3;
    public static final int textView_log = 0x7f0901e4;
    public static final int textView_netinfo = 0x7f0901e5;
    public static final int textView_notify_name = 0x7f0901e6;
    public static final int textView_notify_time = 0x7f0901e7;
    public static final int textView_portrait = 0x7f0901e8;
    public static final int textView_reged_info = 0x7f0901e9;
    public static final int textView_scoringInterval = 0x7f0901ea;
    public static final int textView_time = 0x7f0901eb;
    public static final int textView_upload_addr = 0x7f0901ec;
    public static final int textView_uvcinfo = 0x7f0901ed;
    public static final int textView_uvcliveness = 0x7f0901ee;
    public static final int text_abnormalcount = 0x7f0901ef;
    public static final int text_input_password_toggle = 0x7f0901f0;
    public static final int text_totalcount = 0x7f0901f1;
    public static final int textinput_counter = 0x7f0901f2;
    public static final int textinput_error = 0x7f0901f3;
    public static final int textinput_helper_text = 0x7f0901f4;
    public static final int thumbnail = 0x7f0901f5;
    public static final int time = 0x7f0901f6;
    public static final int title = 0x7f0901f7;
    public static final int titleDividerNoCustom = 0x7f0901f8;
    public static final int title_template = 0x7f0901f9;
    public static final int tool_camconfig = 0x7f0901fa;
    public static final int tool_camreg = 0x7f0901fb;
    public static final int tool_config = 0x7f0901fc;
    public static final int tool_devices = 0x7f0901fd;
    public static final int tool_users = 0x7f0901fe;
    public static final int top = 0x7f0901ff;
    /**
     * topPanel (0x7f090200) and top_panel (0x7f090201) are two different ids. 'P' sorts before
     * '_', which puts topPanel first.
     */
    public static final int topPanel = 0x7f090200;
    public static final int top_panel = 0x7f090201;
    public static final int touch_outside = 0x7f090202;
    public static final int transition_current_scene = 0x7f090203;
    public static final int transition_layout_save = 0x7f090204;
    public static final int transition_position = 0x7f090205;
    public static final int transition_scene_layoutid_cache = 0x7f090206;
    public static final int transition_transform = 0x7f090207;
    public static final int tv_alarmnum = 0x7f090208;
    public static final int tv_back = 0x7f090209;
    public static final int tv_bjz = 0x7f09020a;
    public static final int tv_camera_no_signal = 0x7f09020b;
    public static final int tv_clear = 0x7f09020c;
    public static final int tv_date = 0x7f09020d;
    public static final int tv_detectnum = 0x7f09020e;
    public static final int tv_endtime = 0x7f09020f;
    public static final int tv_fellow = 0x7f090210;
    public static final int tv_fresh = 0x7f090211;
    public static final int tv_jzz = 0x7f090212;
    public static final int tv_save = 0x7f090213;
    public static final int tv_starttime = 0x7f090214;
    public static final int tv_time = 0x7f090215;
    public static final int tv_version = 0x7f090216;
    public static final int txt_title = 0x7f090217;
    public static final int uniform = 0x7f090218;
    public static final int unlabeled = 0x7f090219;
    /**
     * up (0x7f09021a) is separate from UP (0x7f09000a). As with left and LEFT, the two are not
     * interchangeable.
     */
    public static final int up = 0x7f09021a;
    public static final int useLogo = 0x7f09021b;
    public static final int v_pdf = 0x7f09021c;
    public static final int v_privacy = 0x7f09021d;
    public static final int vertical = 0x7f09021e;
    public static final int view_offset_helper = 0x7f09021f;
    public static final int viewpager = 0x7f090220;
    public static final int visible = 0x7f090221;
    public static final int week = 0x7f090222;
    public static final int wheelLayout = 0x7f090223;
    public static final int withText = 0x7f090224;
    public static final int wrap = 0x7f090225;
    public static final int wrap_content = 0x7f090226;
    /**
     * This is the highest value in the class, 0x7f090227. A name added after it in sort order
     * would take 0x7f090228.
     */
    public static final int year = 0x7f090227;
}
