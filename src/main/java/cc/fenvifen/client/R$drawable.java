/*
 * Gives each drawable a fixed int identifier, so code can name a drawable through a constant
 * instead of a bare number. Every field is a public static final int. The upper half of every
 * value is 0x7f07, and the lower half rises by exactly one from each field to the next, following
 * the alphabetical order of the names. The class holds no state and has no methods. Callers read
 * the constants directly and pass them to Android calls that take a drawable resource id, such as
 * setImageResource or setBackgroundResource.
 */
package cc.fenvifen.client;

/**
 * A final class whose only constructor is private cannot be created or subclassed, so it serves
 * only as a namespace for its 380 static fields. Each initializer is a constant expression, so
 * Java treats every field as a constant variable. Classes that read a field build the number into
 * themselves, and changing a value here has no effect on them until they are rebuilt. The same
 * rule lets these names appear as case labels in a switch.
 */
public final class R$drawable {
    /**
     * The lower half here is 0x0006, which is 6. From this field on, the Nth field in the list has
     * a lower half of N + 5. The next field is therefore 0x7f070007, and the tenth field,
     * abc_btn_radio_material_anim, is 0x7f070010, which is 16. A value must match the resource
     * table it is looked up in, because the platform resolves whatever entry carries that exact
     * number.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    /**
     * The name suffixes 000 and 015 are only part of the name. By the ordering rule, these two
     * fields sit one apart, at 0x0b and 0x0c.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static final int abc_cab_background_internal_bg = 0x7f070015;
    public static final int abc_cab_background_top_material = 0x7f070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static final int abc_control_background_material = 0x7f070018;
    public static final int abc_dialog_material_background = 0x7f070019;
    public static final int abc_edit_text_material = 0x7f07001a;
    public static final int abc_ic_ab_back_material = 0x7f07001b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static final int abc_ic_clear_material = 0x7f07001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_go_search_api_material = 0x7f07001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_menu_overflow_material = 0x7f070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_search_api_material = 0x7f070026;
    public static final int abc_ic_star_black_16dp = 0x7f070027;
    public static final int abc_ic_star_black_36dp = 0x7f070028;
    public static final int abc_ic_star_black_48dp = 0x7f070029;
    public static final int abc_ic_star_half_black_16dp = 0x7f07002a;
    public static final int abc_ic_star_half_black_36dp = 0x7f07002b;
    public static final int abc_ic_star_half_black_48dp = 0x7f07002c;
    public static final int abc_ic_voice_search_api_material = 0x7f07002d;
    public static final int abc_item_background_holo_dark = 0x7f07002e;
    public static final int abc_item_background_holo_light = 0x7f07002f;
    public static final int abc_list_divider_material = 0x7f070030;
    public static final int abc_list_divider_mtrl_alpha = 0x7f070031;
    public static final int abc_list_focused_holo = 0x7f070032;
    public static final int abc_list_longpressed_holo = 0x7f070033;
    public static final int abc_list_pressed_holo_dark = 0x7f070034;
    public static final int abc_list_pressed_holo_light = 0x7f070035;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070036;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070037;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070038;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070039;
    public static final int abc_list_selector_holo_dark = 0x7f07003a;
    public static final int abc_list_selector_holo_light = 0x7f07003b;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;
    public static final int abc_popup_background_mtrl_mult = 0x7f07003d;
    public static final int abc_ratingbar_indicator_material = 0x7f07003e;
    public static final int abc_ratingbar_material = 0x7f07003f;
    public static final int abc_ratingbar_small_material = 0x7f070040;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070044;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f070045;
    public static final int abc_seekbar_thumb_material = 0x7f070046;
    public static final int abc_seekbar_tick_mark_material = 0x7f070047;
    public static final int abc_seekbar_track_material = 0x7f070048;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070049;
    public static final int abc_spinner_textfield_background_material = 0x7f07004a;
    public static final int abc_switch_thumb_material = 0x7f07004b;
    public static final int abc_switch_track_mtrl_alpha = 0x7f07004c;
    public static final int abc_tab_indicator_material = 0x7f07004d;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004e;
    public static final int abc_text_cursor_material = 0x7f07004f;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070050;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f070051;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070053;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070054;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f070055;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070056;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070057;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070059;
    public static final int abc_textfield_search_material = 0x7f07005a;
    /**
     * This is the last field that starts with abc_. Its lower half is 0x5b, which is 91, the 86th
     * field plus 5.
     */
    public static final int abc_vector_test = 0x7f07005b;
    /**
     * The run carries on across the change of prefix without a gap. As the 87th field, this one
     * has a lower half of 87 + 5 = 92, which is 0x5c, one more than the field before it.
     */
    public static final int appdownloader_action_bg = 0x7f07005c;
    public static final int appdownloader_action_new_bg = 0x7f07005d;
    public static final int appdownloader_ad_detail_download_progress = 0x7f07005e;
    public static final int appdownloader_detail_download_success_bg = 0x7f07005f;
    public static final int appdownloader_download_progress_bar_horizontal = 0x7f070060;
    public static final int appdownloader_download_progress_bar_horizontal_new = 0x7f070061;
    public static final int appdownloader_download_progress_bar_horizontal_night = 0x7f070062;
    /**
     * These two names differ only in their middle word. Sorting puts hide before show, so hide
     * gets 0x63 and show gets 0x64.
     */
    public static final int avd_hide_password = 0x7f070063;
    public static final int avd_show_password = 0x7f070064;
    public static final int btn_borderless = 0x7f070065;
    public static final int btn_checkbox_checked_mtrl = 0x7f070066;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070067;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f070068;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070069;
    public static final int btn_radio_off_mtrl = 0x7f07006a;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f07006b;
    public static final int btn_radio_on_mtrl = 0x7f07006c;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f07006d;
    public static final int btn_radius = 0x7f07006e;
    public static final int design_bottom_navigation_item_background = 0x7f07006f;
    public static final int design_fab_background = 0x7f070070;
    public static final int design_ic_visibility = 0x7f070071;
    public static final int design_ic_visibility_off = 0x7f070072;
    public static final int design_password_eye = 0x7f070073;
    public static final int design_snackbar_background = 0x7f070074;
    /**
     * The upper half stays at 0x7f07 across every prefix group, so no group has a number range of
     * its own. This 112th field has a lower half of 0x75, which is 117.
     */
    public static final int ic_battery = 0x7f070075;
    public static final int ic_clock_black_24dp = 0x7f070076;
    public static final int ic_keyboard_black_24dp = 0x7f070077;
    public static final int ic_loading_inside = 0x7f070078;
    public static final int ic_mtrl_checked_circle = 0x7f070079;
    public static final int ic_mtrl_chip_checked_black = 0x7f07007a;
    public static final int ic_mtrl_chip_checked_circle = 0x7f07007b;
    public static final int ic_mtrl_chip_close_circle = 0x7f07007c;
    /**
     * This field starts the run of names beginning with ksad_, at 0x7d, which is 125 for the 120th
     * field. The ksad_ names fill the ids up to 0xd8, and nothing else is mixed in between,
     * because sorting keeps a shared prefix together.
     */
    public static final int ksad_ad_dislike_bottom = 0x7f07007d;
    public static final int ksad_ad_dislike_gray = 0x7f07007e;
    public static final int ksad_ad_dislike_white = 0x7f07007f;
    public static final int ksad_app_score_gray = 0x7f070080;
    public static final int ksad_app_score_half = 0x7f070081;
    public static final int ksad_app_score_yellow = 0x7f070082;
    public static final int ksad_arrow_left = 0x7f070083;
    public static final int ksad_author_live_tip = 0x7f070084;
    public static final int ksad_content_logo_bg = 0x7f070085;
    public static final int ksad_default_app_icon = 0x7f070086;
    public static final int ksad_download_progress_mask_bg = 0x7f070087;
    public static final int ksad_draw_bottom_bg = 0x7f070088;
    public static final int ksad_draw_card_close = 0x7f070089;
    public static final int ksad_draw_card_white_bg = 0x7f07008a;
    public static final int ksad_draw_concert_light_bg = 0x7f07008b;
    public static final int ksad_draw_convert_light_press = 0x7f07008c;
    public static final int ksad_draw_convert_light_unpress = 0x7f07008d;
    public static final int ksad_draw_convert_normal_bg = 0x7f07008e;
    public static final int ksad_draw_download_progress = 0x7f07008f;
    public static final int ksad_emotion_loading = 0x7f070090;
    public static final int ksad_feed_app_download_before_bg = 0x7f070091;
    public static final int ksad_feed_download_progress = 0x7f070092;
    public static final int ksad_feed_immerse_image_bg = 0x7f070093;
    public static final int ksad_loading_entry = 0x7f070094;
    public static final int ksad_logo_gray = 0x7f070095;
    public static final int ksad_logo_white = 0x7f070096;
    public static final int ksad_message_toast_2_bg = 0x7f070097;
    public static final int ksad_message_toast_bg = 0x7f070098;
    public static final int ksad_native_video_duration_bg = 0x7f070099;
    /**
     * Selector names and the plain and pressed names they sit beside each get their own separate
     * id. Sorting places the two ksad_navi_ selectors at 0x9a and 0x9b, just ahead of the
     * ksad_navigation_ entries, because the i of navi_ is followed by an underscore and the
     * underscore sorts before g.
     */
    public static final int ksad_navi_back_selector = 0x7f07009a;
    public static final int ksad_navi_close_selector = 0x7f07009b;
    public static final int ksad_navigation_back = 0x7f07009c;
    public static final int ksad_navigation_back_pressed = 0x7f07009d;
    public static final int ksad_navigation_close = 0x7f07009e;
    public static final int ksad_navigation_close_pressed = 0x7f07009f;
    public static final int ksad_no_data_img = 0x7f0700a0;
    public static final int ksad_no_video_img = 0x7f0700a1;
    public static final int ksad_notification_default_icon = 0x7f0700a2;
    public static final int ksad_notification_install_bg = 0x7f0700a3;
    public static final int ksad_notification_progress = 0x7f0700a4;
    public static final int ksad_notification_small_icon = 0x7f0700a5;
    public static final int ksad_page_close = 0x7f0700a6;
    public static final int ksad_page_loading_data_error = 0x7f0700a7;
    public static final int ksad_page_loading_data_limit_error = 0x7f0700a8;
    public static final int ksad_page_loading_network_error = 0x7f0700a9;
    public static final int ksad_photo_default_author_icon = 0x7f0700aa;
    public static final int ksad_realted_video_cover_bg = 0x7f0700ab;
    public static final int ksad_reward_call_bg = 0x7f0700ac;
    public static final int ksad_reward_icon_detail = 0x7f0700ad;
    public static final int ksad_reward_icon_end = 0x7f0700ae;
    public static final int ksad_sdk_logo = 0x7f0700af;
    public static final int ksad_splash_logo = 0x7f0700b0;
    public static final int ksad_splash_logo_bg = 0x7f0700b1;
    public static final int ksad_splash_mute = 0x7f0700b2;
    public static final int ksad_splash_mute_pressed = 0x7f0700b3;
    public static final int ksad_splash_preload = 0x7f0700b4;
    public static final int ksad_splash_sound_selector = 0x7f0700b5;
    public static final int ksad_splash_unmute = 0x7f0700b6;
    public static final int ksad_splash_unmute_pressed = 0x7f0700b7;
    public static final int ksad_toast_text = 0x7f0700b8;
    public static final int ksad_trend_panel_item_cover_bg = 0x7f0700b9;
    public static final int ksad_tube_episode_cover_bg = 0x7f0700ba;
    public static final int ksad_video_actionbar_app_progress = 0x7f0700bb;
    public static final int ksad_video_actionbar_cover_bg = 0x7f0700bc;
    public static final int ksad_video_actionbar_cover_normal = 0x7f0700bd;
    public static final int ksad_video_actionbar_cover_pressed = 0x7f0700be;
    public static final int ksad_video_actionbar_h5_bg = 0x7f0700bf;
    public static final int ksad_video_app_12_bg = 0x7f0700c0;
    public static final int ksad_video_app_16_bg = 0x7f0700c1;
    public static final int ksad_video_app_20_bg = 0x7f0700c2;
    public static final int ksad_video_btn_bg = 0x7f0700c3;
    public static final int ksad_video_closedialog_bg = 0x7f0700c4;
    public static final int ksad_video_install_bg = 0x7f0700c5;
    public static final int ksad_video_play = 0x7f0700c6;
    public static final int ksad_video_player_back_btn = 0x7f0700c7;
    public static final int ksad_video_player_exit_fullscreen_btn = 0x7f0700c8;
    public static final int ksad_video_player_fullscreen_btn = 0x7f0700c9;
    public static final int ksad_video_player_pause_btn = 0x7f0700ca;
    public static final int ksad_video_player_pause_center = 0x7f0700cb;
    public static final int ksad_video_player_play_btn = 0x7f0700cc;
    public static final int ksad_video_player_play_center = 0x7f0700cd;
    public static final int ksad_video_progress = 0x7f0700ce;
    public static final int ksad_video_progress_normal = 0x7f0700cf;
    public static final int ksad_video_reward_icon = 0x7f0700d0;
    public static final int ksad_video_skip_icon = 0x7f0700d1;
    public static final int ksad_video_sound_close = 0x7f0700d2;
    public static final int ksad_video_sound_open = 0x7f0700d3;
    public static final int ksad_video_sound_selector = 0x7f0700d4;
    public static final int ksad_web_exit_intercept_dialog_bg = 0x7f0700d5;
    public static final int ksad_web_exit_intercept_negative_btn_bg = 0x7f0700d6;
    public static final int ksad_web_exit_intercept_positive_btn_bg = 0x7f0700d7;
    public static final int ksad_web_tip_bar_close_button = 0x7f0700d8;
    /**
     * This is the 212th field, so its lower half is 212 + 5 = 217, which is 0xd9. That confirms
     * the run is still unbroken after the ksad_ group ends at 0xd8.
     */
    public static final int launch_background = 0x7f0700d9;
    public static final int material_cursor_drawable = 0x7f0700da;
    public static final int material_ic_calendar_black_24dp = 0x7f0700db;
    public static final int material_ic_clear_black_24dp = 0x7f0700dc;
    public static final int material_ic_edit_black_24dp = 0x7f0700dd;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0700de;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0700df;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0700e0;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0700e1;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0700e2;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0700e3;
    /**
     * The ordering is by character code, not by any grouping. That is why mtrl_ names come right
     * after the material_ names, since a sorts before t in the second letter.
     */
    public static final int mtrl_dialog_background = 0x7f0700e4;
    public static final int mtrl_dropdown_arrow = 0x7f0700e5;
    public static final int mtrl_ic_arrow_drop_down = 0x7f0700e6;
    public static final int mtrl_ic_arrow_drop_up = 0x7f0700e7;
    public static final int mtrl_ic_cancel = 0x7f0700e8;
    public static final int mtrl_ic_error = 0x7f0700e9;
    public static final int mtrl_popupmenu_background = 0x7f0700ea;
    public static final int mtrl_popupmenu_background_dark = 0x7f0700eb;
    public static final int mtrl_tabs_default_indicator = 0x7f0700ec;
    /**
     * This id can be passed wherever a drawable resource is expected, like every other field. Its
     * lower half is 0xed, which is 237, for the 232nd field.
     */
    public static final int navigation_empty_icon = 0x7f0700ed;
    public static final int notification_action_background = 0x7f0700ee;
    public static final int notification_bg = 0x7f0700ef;
    public static final int notification_bg_low = 0x7f0700f0;
    public static final int notification_bg_low_normal = 0x7f0700f1;
    public static final int notification_bg_low_pressed = 0x7f0700f2;
    public static final int notification_bg_normal = 0x7f0700f3;
    public static final int notification_bg_normal_pressed = 0x7f0700f4;
    public static final int notification_icon_background = 0x7f0700f5;
    public static final int notification_template_icon_bg = 0x7f0700f6;
    public static final int notification_template_icon_low_bg = 0x7f0700f7;
    public static final int notification_tile_bg = 0x7f0700f8;
    public static final int notify_panel_notification_icon_bg = 0x7f0700f9;
    public static final int test_custom_background = 0x7f0700fa;
    public static final int tooltip_frame_dark = 0x7f0700fb;
    public static final int tooltip_frame_light = 0x7f0700fc;
    /**
     * This field starts the run of names beginning with tt_, at 0xfd, which is 253.
     */
    public static final int tt_ad_backup_bk = 0x7f0700fd;
    public static final int tt_ad_backup_bk2 = 0x7f0700fe;
    /**
     * This value, 0xff, is the largest lower half that fits in two hex digits.
     */
    public static final int tt_ad_cover_btn_begin_bg = 0x7f0700ff;
    /**
     * The count passes from 0xff to 0x100 here, which is 256. The carry stays inside the lower 16
     * bits, so the upper half is still 0x7f07. That lower half has room up to 0xffff before the
     * carry would reach the upper half.
     */
    public static final int tt_ad_cover_btn_draw_begin_bg = 0x7f070100;
    public static final int tt_ad_download_progress_bar_horizontal = 0x7f070101;
    public static final int tt_ad_logo = 0x7f070102;
    public static final int tt_ad_logo_background = 0x7f070103;
    public static final int tt_ad_logo_reward_full = 0x7f070104;
    public static final int tt_ad_logo_small = 0x7f070105;
    public static final int tt_ad_skip_btn_bg = 0x7f070106;
    public static final int tt_app_detail_back_btn = 0x7f070107;
    public static final int tt_app_detail_bg = 0x7f070108;
    public static final int tt_app_detail_black = 0x7f070109;
    public static final int tt_app_detail_info = 0x7f07010a;
    public static final int tt_back_video = 0x7f07010b;
    public static final int tt_backup_btn_1 = 0x7f07010c;
    public static final int tt_backup_btn_2 = 0x7f07010d;
    public static final int tt_browser_download_selector = 0x7f07010e;
    public static final int tt_browser_progress_style = 0x7f07010f;
    public static final int tt_circle_solid_mian = 0x7f070110;
    public static final int tt_close_move_detail = 0x7f070111;
    public static final int tt_close_move_details_normal = 0x7f070112;
    public static final int tt_close_move_details_pressed = 0x7f070113;
    public static final int tt_comment_tv = 0x7f070114;
    public static final int tt_common_download_bg = 0x7f070115;
    public static final int tt_common_download_btn_bg = 0x7f070116;
    public static final int tt_custom_dialog_bg = 0x7f070117;
    public static final int tt_detail_video_btn_bg = 0x7f070118;
    public static final int tt_dislike_bottom_seletor = 0x7f070119;
    public static final int tt_dislike_cancle_bg_selector = 0x7f07011a;
    public static final int tt_dislike_dialog_bg = 0x7f07011b;
    public static final int tt_dislike_icon = 0x7f07011c;
    public static final int tt_dislike_icon2 = 0x7f07011d;
    public static final int tt_dislike_middle_seletor = 0x7f07011e;
    public static final int tt_dislike_son_tag = 0x7f07011f;
    public static final int tt_dislike_top_bg = 0x7f070120;
    public static final int tt_dislike_top_seletor = 0x7f070121;
    public static final int tt_download_btn_bg = 0x7f070122;
    public static final int tt_download_corner_bg = 0x7f070123;
    public static final int tt_download_dialog_btn_bg = 0x7f070124;
    public static final int tt_draw_back_bg = 0x7f070125;
    public static final int tt_enlarge_video = 0x7f070126;
    public static final int tt_forward_video = 0x7f070127;
    public static final int tt_install_bk = 0x7f070128;
    public static final int tt_install_btn_bk = 0x7f070129;
    public static final int tt_leftbackbutton_titlebar_photo_preview = 0x7f07012a;
    public static final int tt_leftbackicon_selector = 0x7f07012b;
    public static final int tt_leftbackicon_selector_for_dark = 0x7f07012c;
    public static final int tt_lefterbackicon_titlebar = 0x7f07012d;
    public static final int tt_lefterbackicon_titlebar_for_dark = 0x7f07012e;
    public static final int tt_lefterbackicon_titlebar_press = 0x7f07012f;
    public static final int tt_lefterbackicon_titlebar_press_for_dark = 0x7f070130;
    /**
     * Names that start with the same letters sort by the characters that follow. So tt_mute, at
     * 0x131, comes before tt_mute_btn_bg, at 0x132, because the shorter name is a prefix of the
     * longer one.
     */
    public static final int tt_mute = 0x7f070131;
    public static final int tt_mute_btn_bg = 0x7f070132;
    public static final int tt_new_pause_video = 0x7f070133;
    public static final int tt_new_pause_video_press = 0x7f070134;
    public static final int tt_new_play_video = 0x7f070135;
    public static final int tt_normalscreen_loading = 0x7f070136;
    public static final int tt_open_app_detail_download_btn_bg = 0x7f070137;
    public static final int tt_open_app_detail_list_item = 0x7f070138;
    public static final int tt_play_movebar_textpage = 0x7f070139;
    public static final int tt_playable_btn_bk = 0x7f07013a;
    public static final int tt_playable_l_logo = 0x7f07013b;
    public static final int tt_playable_progress_style = 0x7f07013c;
    public static final int tt_refreshing_video_textpage = 0x7f07013d;
    public static final int tt_refreshing_video_textpage_normal = 0x7f07013e;
    public static final int tt_refreshing_video_textpage_pressed = 0x7f07013f;
    public static final int tt_reward_countdown_bg = 0x7f070140;
    public static final int tt_reward_dislike_icon = 0x7f070141;
    public static final int tt_reward_full_new_bar_bg = 0x7f070142;
    public static final int tt_reward_full_new_bar_btn_bg = 0x7f070143;
    public static final int tt_reward_full_video_backup_btn_bg = 0x7f070144;
    public static final int tt_reward_video_download_btn_bg = 0x7f070145;
    public static final int tt_seek_progress = 0x7f070146;
    public static final int tt_seek_thumb = 0x7f070147;
    public static final int tt_seek_thumb_fullscreen = 0x7f070148;
    public static final int tt_seek_thumb_fullscreen_press = 0x7f070149;
    public static final int tt_seek_thumb_fullscreen_selector = 0x7f07014a;
    public static final int tt_seek_thumb_normal = 0x7f07014b;
    public static final int tt_seek_thumb_press = 0x7f07014c;
    public static final int tt_shadow_btn_back = 0x7f07014d;
    public static final int tt_shadow_btn_back_withoutnight = 0x7f07014e;
    public static final int tt_shadow_fullscreen_top = 0x7f07014f;
    public static final int tt_shadow_lefterback_titlebar = 0x7f070150;
    public static final int tt_shadow_lefterback_titlebar_press = 0x7f070151;
    public static final int tt_shadow_lefterback_titlebar_press_withoutnight = 0x7f070152;
    public static final int tt_shadow_lefterback_titlebar_withoutnight = 0x7f070153;
    public static final int tt_shrink_fullscreen = 0x7f070154;
    public static final int tt_shrink_video = 0x7f070155;
    /**
     * This is the 337th field, so its lower half is 337 + 5 = 342, which is 0x156.
     */
    public static final int tt_skip_text_bg = 0x7f070156;
    public static final int tt_splash_mute = 0x7f070157;
    public static final int tt_splash_unmute = 0x7f070158;
    public static final int tt_star_empty_bg = 0x7f070159;
    public static final int tt_star_full_bg = 0x7f07015a;
    public static final int tt_stop_movebar_textpage = 0x7f07015b;
    public static final int tt_suggestion_logo = 0x7f07015c;
    public static final int tt_titlebar_close_drawable = 0x7f07015d;
    public static final int tt_titlebar_close_for_dark = 0x7f07015e;
    public static final int tt_titlebar_close_press = 0x7f07015f;
    public static final int tt_titlebar_close_press_for_dark = 0x7f070160;
    public static final int tt_titlebar_close_seletor = 0x7f070161;
    public static final int tt_titlebar_close_seletor_for_dark = 0x7f070162;
    public static final int tt_unmute = 0x7f070163;
    public static final int tt_video_black_desc_gradient = 0x7f070164;
    public static final int tt_video_close_drawable = 0x7f070165;
    public static final int tt_video_loading_progress_bar = 0x7f070166;
    public static final int tt_video_progress_drawable = 0x7f070167;
    public static final int tt_video_traffic_continue_play_bg = 0x7f070168;
    /**
     * This is the last name with the tt_ prefix, at 0x169, which is 361.
     */
    public static final int tt_white_lefterbackicon_titlebar = 0x7f070169;
    public static final int tt_white_lefterbackicon_titlebar_press = 0x7f07016a;
    /**
     * This name sorts after every tt_ name because, in character order, the underscore (0x5F)
     * comes before d (0x64). So the ttdownloader_ group follows straight after the tt_ group,
     * starting at 0x16b, which is 363.
     */
    public static final int ttdownloader_bg_ad_corner_red_button = 0x7f07016b;
    public static final int ttdownloader_bg_ad_install_vivo = 0x7f07016c;
    public static final int ttdownloader_bg_ad_left_corner_gray = 0x7f07016d;
    public static final int ttdownloader_bg_ad_right_corner_gray = 0x7f07016e;
    public static final int ttdownloader_bg_ad_white_top_corner = 0x7f07016f;
    public static final int ttdownloader_bg_button_blue_corner = 0x7f070170;
    public static final int ttdownloader_bg_huawei_btn1 = 0x7f070171;
    public static final int ttdownloader_bg_huawei_btn2 = 0x7f070172;
    public static final int ttdownloader_bg_kllk_btn1 = 0x7f070173;
    public static final int ttdownloader_bg_kllk_btn2 = 0x7f070174;
    public static final int ttdownloader_bg_phone_border = 0x7f070175;
    public static final int ttdownloader_bg_phone_cover = 0x7f070176;
    public static final int ttdownloader_bg_transparent = 0x7f070177;
    public static final int ttdownloader_bg_vivo_btn1 = 0x7f070178;
    public static final int ttdownloader_bg_vivo_btn2 = 0x7f070179;
    public static final int ttdownloader_bg_white_corner = 0x7f07017a;
    public static final int ttdownloader_icon_finger = 0x7f07017b;
    /**
     * The last group starts at 0x17c, which is 380, for the 375th field.
     */
    public static final int upsdk_btn_emphasis_normal_layer = 0x7f07017c;
    public static final int upsdk_cancel_bg = 0x7f07017d;
    public static final int upsdk_cancel_normal = 0x7f07017e;
    public static final int upsdk_cancel_pressed_bg = 0x7f07017f;
    public static final int upsdk_third_download_bg = 0x7f070180;
    /**
     * This is the last and highest value. Its lower half is 0x181, which is 385, and by the N + 5
     * rule that gives exactly 380 fields running from 0x0006 to 0x0181 with no gaps or repeats.
     */
    public static final int upsdk_update_all_button = 0x7f070181;

    /**
     * The private constructor blocks any outside call to new, and the final modifier on the class
     * blocks subclassing. Together they guarantee that the static fields are the only way this
     * class is used.
     */
    private R$drawable() {}
}
