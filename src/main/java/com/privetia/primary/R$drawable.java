/*
 * Maps 309 names to distinct int constants in a flat table with no state and no behaviour. Values
 * start at 0x7F070001 and rise by exactly one per field down to 0x7F070135. Fields appear in ASCII
 * order of their names, so a name's position in the list fixes its value, and no two names share a
 * number. Every field is a compile-time constant, and javac inlines such constants into the
 * classes that read them. A value changed here therefore only reaches those classes once they are
 * recompiled.
 */
package com.privetia.primary;

/**
 * Declared final with only static members, so the class works purely as a namespace for the
 * constants below and cannot be subclassed to add or shadow entries.
 */
public final class R$drawable {
    /**
     * The private constructor means no instance can be created. Every member is static, so callers
     * read fields through the class name and never need an object.
     */
    private R$drawable() {}

    /**
     * The abc_ names fill the first 83 slots, 0x7F070001 through 0x7F070053. Numbering begins at
     * 1, not 0, so the low part of each value equals the field's 1-based position in the list; for
     * example, the 83rd field, abc_vector_test, has low part 0x53.
     */
    public static final int abc_ab_share_pack_mtrl_alpha            = 0x7F070001;
    public static final int abc_action_bar_item_background_material = 0x7F070002;
    public static final int abc_btn_borderless_material             = 0x7F070003;
    public static final int abc_btn_check_material                  = 0x7F070004;
    /**
     * The _000 and _015 suffixes sort as plain text, and the two fields take consecutive values
     * 0x05 and 0x06. The same pattern repeats for the radio pair at 0x0A/0x0B and the switch pair
     * at 0x0C/0x0D.
     */
    public static final int abc_btn_check_to_on_mtrl_000            = 0x7F070005;
    public static final int abc_btn_check_to_on_mtrl_015            = 0x7F070006;
    public static final int abc_btn_colored_material                = 0x7F070007;
    public static final int abc_btn_default_mtrl_shape              = 0x7F070008;
    public static final int abc_btn_radio_material                  = 0x7F070009;
    public static final int abc_btn_radio_to_on_mtrl_000            = 0x7F07000A;
    public static final int abc_btn_radio_to_on_mtrl_015            = 0x7F07000B;
    public static final int abc_btn_switch_to_on_mtrl_00001         = 0x7F07000C;
    public static final int abc_btn_switch_to_on_mtrl_00012         = 0x7F07000D;
    public static final int abc_cab_background_internal_bg          = 0x7F07000E;
    public static final int abc_cab_background_top_material         = 0x7F07000F;
    public static final int abc_cab_background_top_mtrl_alpha       = 0x7F070010;
    public static final int abc_control_background_material         = 0x7F070011;
    public static final int abc_dialog_material_background          = 0x7F070012;
    public static final int abc_edit_text_material                  = 0x7F070013;
    /**
     * Holds the values 0x14 to 0x1F, one per name with no gap. Inserting a new abc_ic_ name here
     * would push the value of every later field, down to the last line, up by one.
     */
    public static final int abc_ic_ab_back_material                 = 0x7F070014;
    public static final int abc_ic_arrow_drop_right_black_24dp      = 0x7F070015;
    public static final int abc_ic_clear_material                   = 0x7F070016;
    public static final int abc_ic_commit_search_api_mtrl_alpha     = 0x7F070017;
    public static final int abc_ic_go_search_api_material           = 0x7F070018;
    public static final int abc_ic_menu_copy_mtrl_am_alpha          = 0x7F070019;
    public static final int abc_ic_menu_cut_mtrl_alpha              = 0x7F07001A;
    public static final int abc_ic_menu_overflow_material           = 0x7F07001B;
    public static final int abc_ic_menu_paste_mtrl_am_alpha         = 0x7F07001C;
    public static final int abc_ic_menu_selectall_mtrl_alpha        = 0x7F07001D;
    public static final int abc_ic_menu_share_mtrl_alpha            = 0x7F07001E;
    public static final int abc_ic_search_api_material              = 0x7F07001F;
    /**
     * The six star entries run 0x20 to 0x25, full stars first and then half stars, each in 16, 36
     * and 48 order. Because sorting is by text, a hypothetical 8dp entry would sort after 48dp,
     * not before 16dp.
     */
    public static final int abc_ic_star_black_16dp                  = 0x7F070020;
    public static final int abc_ic_star_black_36dp                  = 0x7F070021;
    public static final int abc_ic_star_black_48dp                  = 0x7F070022;
    public static final int abc_ic_star_half_black_16dp             = 0x7F070023;
    public static final int abc_ic_star_half_black_36dp             = 0x7F070024;
    public static final int abc_ic_star_half_black_48dp             = 0x7F070025;
    public static final int abc_ic_voice_search_api_material        = 0x7F070026;
    public static final int abc_item_background_holo_dark           = 0x7F070027;
    public static final int abc_item_background_holo_light          = 0x7F070028;
    public static final int abc_list_divider_mtrl_alpha             = 0x7F070029;
    public static final int abc_list_focused_holo                   = 0x7F07002A;
    public static final int abc_list_longpressed_holo               = 0x7F07002B;
    public static final int abc_list_pressed_holo_dark              = 0x7F07002C;
    public static final int abc_list_pressed_holo_light             = 0x7F07002D;
    /**
     * These two names are longer than the column used for alignment, so the values are pushed
     * right. They still continue the sequence at 0x2E and 0x2F.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 0x7F07002E;
    public static final int abc_list_selector_background_transition_holo_light = 0x7F07002F;
    public static final int abc_list_selector_disabled_holo_dark    = 0x7F070030;
    public static final int abc_list_selector_disabled_holo_light   = 0x7F070031;
    public static final int abc_list_selector_holo_dark             = 0x7F070032;
    public static final int abc_list_selector_holo_light            = 0x7F070033;
    public static final int abc_menu_hardkey_panel_mtrl_mult        = 0x7F070034;
    public static final int abc_popup_background_mtrl_mult          = 0x7F070035;
    public static final int abc_ratingbar_indicator_material        = 0x7F070036;
    public static final int abc_ratingbar_material                  = 0x7F070037;
    public static final int abc_ratingbar_small_material            = 0x7F070038;
    public static final int abc_scrubber_control_off_mtrl_alpha     = 0x7F070039;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7F07003A;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7F07003B;
    public static final int abc_scrubber_primary_mtrl_alpha         = 0x7F07003C;
    public static final int abc_scrubber_track_mtrl_alpha           = 0x7F07003D;
    public static final int abc_seekbar_thumb_material              = 0x7F07003E;
    public static final int abc_seekbar_tick_mark_material          = 0x7F07003F;
    public static final int abc_seekbar_track_material              = 0x7F070040;
    public static final int abc_spinner_mtrl_am_alpha               = 0x7F070041;
    public static final int abc_spinner_textfield_background_material = 0x7F070042;
    public static final int abc_switch_thumb_material               = 0x7F070043;
    public static final int abc_switch_track_mtrl_alpha             = 0x7F070044;
    public static final int abc_tab_indicator_material              = 0x7F070045;
    public static final int abc_tab_indicator_mtrl_alpha            = 0x7F070046;
    public static final int abc_text_cursor_material                = 0x7F070047;
    /**
     * Dark and light variants alternate here, so within this run dark takes the even low values
     * 0x48, 0x4A, 0x4C and light takes 0x49, 0x4B, 0x4D. The parity is only a side effect of name
     * order and breaks if any name is inserted earlier.
     */
    public static final int abc_text_select_handle_left_mtrl_dark   = 0x7F070048;
    public static final int abc_text_select_handle_left_mtrl_light  = 0x7F070049;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7F07004A;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7F07004B;
    public static final int abc_text_select_handle_right_mtrl_dark  = 0x7F07004C;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7F07004D;
    public static final int abc_textfield_activated_mtrl_alpha      = 0x7F07004E;
    public static final int abc_textfield_default_mtrl_alpha        = 0x7F07004F;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7F070050;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7F070051;
    public static final int abc_textfield_search_material           = 0x7F070052;
    public static final int abc_vector_test                         = 0x7F070053;
    /**
     * Once the abc_ block ends, the remaining 226 fields run from 0x54 to 0x135 (0x135 minus 0x53
     * is 0xE2, which is 226). They keep the same one-step alphabetical numbering.
     */
    public static final int about_icon                              = 0x7F070054;
    public static final int bg_night                                = 0x7F070055;
    public static final int bg_titlebar_left_pressed                = 0x7F070056;
    public static final int bg_titlebar_right_pressed               = 0x7F070057;
    public static final int bg_top_bar_shape                        = 0x7F070058;
    public static final int bg_top_row                              = 0x7F070059;
    public static final int bg_topmenu_tv                           = 0x7F07005A;
    public static final int board_edit_shape                        = 0x7F07005B;
    public static final int board_grey_empty_shape                  = 0x7F07005C;
    public static final int board_grey_fill_shape                   = 0x7F07005D;
    public static final int board_grey_line_white_solide_shape      = 0x7F07005E;
    public static final int board_grey_shape                        = 0x7F07005F;
    public static final int board_grey_shape_press                  = 0x7F070060;
    /**
     * The three kuai shapes hold consecutive values 0x61, 0x62 and 0x63, matching their 01 to 03
     * suffixes.
     */
    public static final int board_lang_kuai_shape01                 = 0x7F070061;
    public static final int board_lang_kuai_shape02                 = 0x7F070062;
    public static final int board_lang_kuai_shape03                 = 0x7F070063;
    public static final int board_price_select_corner_shape         = 0x7F070064;
    public static final int board_red_corner_shape                  = 0x7F070065;
    public static final int board_red_darkgrey_shape                = 0x7F070066;
    public static final int board_red_empty_shape                   = 0x7F070067;
    public static final int board_red_full_shape                    = 0x7F070068;
    public static final int board_red_white_shape                   = 0x7F070069;
    public static final int board_white_corner_shape                = 0x7F07006A;
    public static final int board_white_corner_shape_press          = 0x7F07006B;
    /**
     * The twelve book_rjb entries occupy 0x6C to 0x77 with no gap, so book_rjbNN equals 0x7F07006B
     * plus NN; book_rjb05, for example, gives 0x6B + 5 = 0x70. Code that relies on this arithmetic
     * instead of the named fields breaks as soon as a name sorting before these is added.
     */
    public static final int book_rjb01                              = 0x7F07006C;
    public static final int book_rjb02                              = 0x7F07006D;
    public static final int book_rjb03                              = 0x7F07006E;
    public static final int book_rjb04                              = 0x7F07006F;
    public static final int book_rjb05                              = 0x7F070070;
    public static final int book_rjb06                              = 0x7F070071;
    public static final int book_rjb07                              = 0x7F070072;
    public static final int book_rjb08                              = 0x7F070073;
    public static final int book_rjb09                              = 0x7F070074;
    public static final int book_rjb10                              = 0x7F070075;
    public static final int book_rjb11                              = 0x7F070076;
    public static final int book_rjb12                              = 0x7F070077;
    /**
     * The 21 btn_ entries span 0x78 to 0x8C. The green and grey shapes each form a normal, press,
     * selector trio: green at 0x7B to 0x7D and grey at 0x82 to 0x84.
     */
    public static final int btn_blue_full_selector                  = 0x7F070078;
    public static final int btn_common_transpant_green_selector     = 0x7F070079;
    public static final int btn_dialog_red_selector                 = 0x7F07007A;
    public static final int btn_green_shape_normal                  = 0x7F07007B;
    public static final int btn_green_shape_press                   = 0x7F07007C;
    public static final int btn_green_shape_selector                = 0x7F07007D;
    public static final int btn_grey_black_selector                 = 0x7F07007E;
    public static final int btn_grey_light_selector                 = 0x7F07007F;
    public static final int btn_grey_line_selector                  = 0x7F070080;
    public static final int btn_grey_night_selector                 = 0x7F070081;
    public static final int btn_grey_shape_normal                   = 0x7F070082;
    public static final int btn_grey_shape_press                    = 0x7F070083;
    public static final int btn_grey_shape_selector                 = 0x7F070084;
    public static final int btn_item_click_selector_night           = 0x7F070085;
    public static final int btn_light_blue_shape_selector           = 0x7F070086;
    public static final int btn_pw_night_selector                   = 0x7F070087;
    public static final int btn_titlebar_left_selector              = 0x7F070088;
    public static final int btn_titlebar_right_selector             = 0x7F070089;
    public static final int btn_top_selector                        = 0x7F07008A;
    public static final int btn_white_corner_selector               = 0x7F07008B;
    public static final int btn_word_more_selector                  = 0x7F07008C;
    /**
     * Text ordering places group, middle and top together here, in that order. The top trio
     * normal, press and selector takes 0x90 to 0x92.
     */
    public static final int click_item_group_selector               = 0x7F07008D;
    public static final int click_item_middle_normal                = 0x7F07008E;
    public static final int click_item_middle_selector              = 0x7F07008F;
    public static final int click_item_top_normal                   = 0x7F070090;
    public static final int click_item_top_press                    = 0x7F070091;
    public static final int click_item_top_selector                 = 0x7F070092;
    public static final int company_logo                            = 0x7F070093;
    public static final int company_logo_top_right                  = 0x7F070094;
    public static final int company_logo_top_right_dark             = 0x7F070095;
    public static final int dialog_top_shape                        = 0x7F070096;
    public static final int full_blue_normal_shape                  = 0x7F070097;
    public static final int full_blue_press_shape                   = 0x7F070098;
    public static final int gif_cover                               = 0x7F070099;
    public static final int ic_arrow_popou_top                      = 0x7F07009A;
    public static final int ic_arrow_right_blue                     = 0x7F07009B;
    public static final int ic_arrow_right_down                     = 0x7F07009C;
    public static final int ic_arrow_right_grey_normal              = 0x7F07009D;
    public static final int ic_arrow_right_red                      = 0x7F07009E;
    public static final int ic_arrow_right_up                       = 0x7F07009F;
    public static final int ic_arrow_right_white_normal             = 0x7F0700A0;
    public static final int ic_arrow_topbar                         = 0x7F0700A1;
    public static final int ic_arrow_topbar_down                    = 0x7F0700A2;
    public static final int ic_arrow_topbar_green                   = 0x7F0700A3;
    public static final int ic_arrow_topbar_white                   = 0x7F0700A4;
    public static final int ic_back                                 = 0x7F0700A5;
    public static final int ic_book_explain                         = 0x7F0700A6;
    /**
     * The bottombar normal and press entries interleave. For bar n, normal is 0xA7 + 2*(n-1) and
     * press is one higher; bar 03, for example, gives normal 0xA7 + 4 = 0xAB and press 0xAC,
     * matching the lines below.
     */
    public static final int ic_bottombar01_normal                   = 0x7F0700A7;
    public static final int ic_bottombar01_press                    = 0x7F0700A8;
    public static final int ic_bottombar02_normal                   = 0x7F0700A9;
    public static final int ic_bottombar02_press                    = 0x7F0700AA;
    public static final int ic_bottombar03_normal                   = 0x7F0700AB;
    public static final int ic_bottombar03_press                    = 0x7F0700AC;
    public static final int ic_bottombar04_normal                   = 0x7F0700AD;
    public static final int ic_bottombar04_press                    = 0x7F0700AE;
    public static final int ic_choose                               = 0x7F0700AF;
    public static final int ic_choose_grey                          = 0x7F0700B0;
    public static final int ic_choose_red                           = 0x7F0700B1;
    public static final int ic_choose_white                         = 0x7F0700B2;
    public static final int ic_close                                = 0x7F0700B3;
    public static final int ic_cover_ketangbang                     = 0x7F0700B4;
    public static final int ic_delete_file                          = 0x7F0700B5;
    public static final int ic_dialog_more                          = 0x7F0700B6;
    public static final int ic_dialog_more_grey                     = 0x7F0700B7;
    public static final int ic_dot                                  = 0x7F0700B8;
    public static final int ic_erji_blue                            = 0x7F0700B9;
    public static final int ic_explain_normal                       = 0x7F0700BA;
    public static final int ic_gezi_hanzi                           = 0x7F0700BB;
    public static final int ic_gezi_hanzi_no                        = 0x7F0700BC;
    public static final int ic_gezi_pinyin                          = 0x7F0700BD;
    public static final int ic_group_list_tag                       = 0x7F0700BE;
    public static final int ic_hide_pwd                             = 0x7F0700BF;
    public static final int ic_launcher_background                  = 0x7F0700C0;
    public static final int ic_launcher_foreground                  = 0x7F0700C1;
    public static final int ic_new                                  = 0x7F0700C2;
    public static final int ic_new_bottom                           = 0x7F0700C3;
    public static final int ic_night                                = 0x7F0700C4;
    public static final int ic_pause                                = 0x7F0700C5;
    public static final int ic_play                                 = 0x7F0700C6;
    public static final int ic_practice                             = 0x7F0700C7;
    public static final int ic_practice_normal                      = 0x7F0700C8;
    public static final int ic_price_hui                            = 0x7F0700C9;
    public static final int ic_price_hui02                          = 0x7F0700CA;
    /**
     * The normal and select states of this radio icon are adjacent, at 0xCB and 0xCC.
     */
    public static final int ic_radio_single_check_normal            = 0x7F0700CB;
    public static final int ic_radio_single_check_select            = 0x7F0700CC;
    public static final int ic_search_green                         = 0x7F0700CD;
    public static final int ic_search_red                           = 0x7F0700CE;
    public static final int ic_search_white                         = 0x7F0700CF;
    public static final int ic_seekbar_thumb                        = 0x7F0700D0;
    public static final int ic_set_normal                           = 0x7F0700D1;
    public static final int ic_share_friend                         = 0x7F0700D2;
    public static final int ic_share_qq                             = 0x7F0700D3;
    public static final int ic_share_weixin                         = 0x7F0700D4;
    public static final int ic_show_pwd                             = 0x7F0700D5;
    public static final int ic_sun                                  = 0x7F0700D6;
    public static final int ic_unit_read_tag                        = 0x7F0700D7;
    public static final int ic_unit_read_tag_grey                   = 0x7F0700D8;
    public static final int ic_unit_read_tag_red                    = 0x7F0700D9;
    public static final int ic_user_photo                           = 0x7F0700DA;
    public static final int ic_wallet_green                         = 0x7F0700DB;
    public static final int ic_weixin                               = 0x7F0700DC;
    public static final int ic_xuebi_coin                           = 0x7F0700DD;
    /**
     * The thirteen zhekou entries run from 0xDE to 0xEA, so ic_zhekou_n equals 0x7F0700DD plus n.
     * For ic_zhekou_13 that gives 0xDD + 0x0D = 0xEA, the last value in the run.
     */
    public static final int ic_zhekou_01                            = 0x7F0700DE;
    public static final int ic_zhekou_02                            = 0x7F0700DF;
    public static final int ic_zhekou_03                            = 0x7F0700E0;
    public static final int ic_zhekou_04                            = 0x7F0700E1;
    public static final int ic_zhekou_05                            = 0x7F0700E2;
    public static final int ic_zhekou_06                            = 0x7F0700E3;
    public static final int ic_zhekou_07                            = 0x7F0700E4;
    public static final int ic_zhekou_08                            = 0x7F0700E5;
    public static final int ic_zhekou_09                            = 0x7F0700E6;
    public static final int ic_zhekou_10                            = 0x7F0700E7;
    public static final int ic_zhekou_11                            = 0x7F0700E8;
    public static final int ic_zhekou_12                            = 0x7F0700E9;
    public static final int ic_zhekou_13                            = 0x7F0700EA;
    public static final int ic_zhifubao                             = 0x7F0700EB;
    /**
     * Because '_' (0x5F) sorts before 'o' (0x6F), every ic_ name, including ic_zhifubao, comes
     * before icon_app.
     */
    public static final int icon_app                                = 0x7F0700EC;
    /**
     * Twelve jietu entries sit at 0xED through 0xF8, made up of three families of four, each
     * numbered 01 to 04 in its own suffix.
     */
    public static final int jietu_c_chinese_01                      = 0x7F0700ED;
    public static final int jietu_c_chinese_02                      = 0x7F0700EE;
    public static final int jietu_c_chinese_03                      = 0x7F0700EF;
    public static final int jietu_c_chinese_04                      = 0x7F0700F0;
    public static final int jietu_x_english_01                      = 0x7F0700F1;
    public static final int jietu_x_english_02                      = 0x7F0700F2;
    public static final int jietu_x_english_03                      = 0x7F0700F3;
    public static final int jietu_x_english_04                      = 0x7F0700F4;
    public static final int jietu_yinbiao01                         = 0x7F0700F5;
    public static final int jietu_yinbiao02                         = 0x7F0700F6;
    public static final int jietu_yinbiao03                         = 0x7F0700F7;
    public static final int jietu_yinbiao04                         = 0x7F0700F8;
    public static final int ketangbang_c_chinese                    = 0x7F0700F9;
    public static final int ketangbang_c_yinbiao                    = 0x7F0700FA;
    public static final int ketangbang_x_english                    = 0x7F0700FB;
    public static final int ketangbang_yinbiao                      = 0x7F0700FC;
    public static final int lang_top_pic                            = 0x7F0700FD;
    public static final int light_blue_normal_shape                 = 0x7F0700FE;
    public static final int light_blue_press_shape                  = 0x7F0700FF;
    /**
     * Here the low part first goes past one byte: light_blue_press_shape is 0x7F0700FF and
     * main_book_corner is 0x7F070100. Code that keeps only the lowest eight bits would map this
     * field and abc_ab_share_pack_mtrl_alpha to different numbers, 0x00 and 0x01, that no longer
     * match their positions, and from here on it would collide with earlier entries.
     */
    public static final int main_book_corner                        = 0x7F070100;
    public static final int main_bottom_two_line                    = 0x7F070101;
    public static final int main_top_shape                          = 0x7F070102;
    /**
     * Twelve notification-related names fill 0x103 to 0x10E. The notify_ name comes last because
     * "notify" sorts after "notification" at the fifth letter.
     */
    public static final int notification_action_background          = 0x7F070103;
    public static final int notification_bg                         = 0x7F070104;
    public static final int notification_bg_low                     = 0x7F070105;
    public static final int notification_bg_low_normal              = 0x7F070106;
    public static final int notification_bg_low_pressed             = 0x7F070107;
    public static final int notification_bg_normal                  = 0x7F070108;
    public static final int notification_bg_normal_pressed          = 0x7F070109;
    public static final int notification_icon_background            = 0x7F07010A;
    public static final int notification_template_icon_bg           = 0x7F07010B;
    public static final int notification_template_icon_low_bg       = 0x7F07010C;
    public static final int notification_tile_bg                    = 0x7F07010D;
    public static final int notify_panel_notification_icon_bg       = 0x7F07010E;
    public static final int playsetdialog_shape                     = 0x7F07010F;
    public static final int point_item_grey_normal                  = 0x7F070110;
    public static final int point_item_grey_press                   = 0x7F070111;
    public static final int point_item_grey_selector                = 0x7F070112;
    /**
     * The name progress_round comes before progressbar because '_' sorts before 'b' by character
     * code. This shows the order is by raw character value, not by a case- or punctuation-aware
     * rule.
     */
    public static final int progress_round                          = 0x7F070113;
    public static final int progressbar                             = 0x7F070114;
    /**
     * The radio fields form three groups of five: radio_normal with suffixes a to d at 0x115 to
     * 0x119, radio_select and radio_selected_a to d at 0x11A to 0x11E, and radiobutton_selector
     * with a to d at 0x11F to 0x123. As a result, the same letter sits exactly five apart across
     * these groups.
     */
    public static final int radio_normal                            = 0x7F070115;
    public static final int radio_normal_a                          = 0x7F070116;
    public static final int radio_normal_b                          = 0x7F070117;
    public static final int radio_normal_c                          = 0x7F070118;
    public static final int radio_normal_d                          = 0x7F070119;
    public static final int radio_select                            = 0x7F07011A;
    public static final int radio_selected_a                        = 0x7F07011B;
    public static final int radio_selected_b                        = 0x7F07011C;
    public static final int radio_selected_c                        = 0x7F07011D;
    public static final int radio_selected_d                        = 0x7F07011E;
    public static final int radiobutton_selector                    = 0x7F07011F;
    public static final int radiobutton_selector_a                  = 0x7F070120;
    public static final int radiobutton_selector_b                  = 0x7F070121;
    public static final int radiobutton_selector_c                  = 0x7F070122;
    public static final int radiobutton_selector_d                  = 0x7F070123;
    /**
     * The rotation entries number 1 to 8 and take 0x124 through 0x12B, so rotation_n equals
     * 0x7F070123 plus n; rotation_4, for example, gives 0x127. A rotation_10 would sort between
     * rotation_1 and rotation_2 and renumber everything after it.
     */
    public static final int rotation_1                              = 0x7F070124;
    public static final int rotation_2                              = 0x7F070125;
    public static final int rotation_3                              = 0x7F070126;
    public static final int rotation_4                              = 0x7F070127;
    public static final int rotation_5                              = 0x7F070128;
    public static final int rotation_6                              = 0x7F070129;
    public static final int rotation_7                              = 0x7F07012A;
    public static final int rotation_8                              = 0x7F07012B;
    public static final int seekbar_drawable                        = 0x7F07012C;
    /**
     * Each tab entry is followed directly by its night variant, at 0x12D/0x12E and 0x12F/0x130.
     */
    public static final int tab_row                                 = 0x7F07012D;
    public static final int tab_row_night                           = 0x7F07012E;
    public static final int tab_select_line                         = 0x7F07012F;
    public static final int tab_select_line_night                   = 0x7F070130;
    public static final int test_row_line                           = 0x7F070131;
    public static final int tooltip_frame_dark                      = 0x7F070132;
    public static final int tooltip_frame_light                     = 0x7F070133;
    public static final int two_line                                = 0x7F070134;
    /**
     * The final value, 0x135 (309), equals the field count, because numbering starts at one and
     * rises by one per field. A mismatch between these two numbers would mean a gap or a duplicate
     * somewhere in the sequence.
     */
    public static final int two_line_night                          = 0x7F070135;
}
