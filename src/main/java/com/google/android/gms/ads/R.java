package com.google.android.gms.ads;

public final class R
{

    public static final class attr
    {

        public static final int adSize = 2130772001;
        public static final int adSizes = 2130772002;
        public static final int adUnitId = 2130772003;
        public static final int ambientEnabled = 2130772082;
        public static final int buttonSize = 2130772108;
        public static final int cameraBearing = 2130772067;
        public static final int cameraTargetLat = 2130772068;
        public static final int cameraTargetLng = 2130772069;
        public static final int cameraTilt = 2130772070;
        public static final int cameraZoom = 2130772071;
        public static final int circleCrop = 2130772065;
        public static final int colorScheme = 2130772109;
        public static final int imageAspectRatio = 2130772064;
        public static final int imageAspectRatioAdjust = 2130772063;
        public static final int liteMode = 2130772072;
        public static final int mapType = 2130772066;
        public static final int scopeUris = 2130772110;
        public static final int uiCompass = 2130772073;
        public static final int uiMapToolbar = 2130772081;
        public static final int uiRotateGestures = 2130772074;
        public static final int uiScrollGestures = 2130772075;
        public static final int uiTiltGestures = 2130772076;
        public static final int uiZoomControls = 2130772077;
        public static final int uiZoomGestures = 2130772078;
        public static final int useViewLifecycle = 2130772079;
        public static final int zOrderOnTop = 2130772080;
    }

    public static final class color
    {

        public static final int common_action_bar_splitter = 2131820574;
        public static final int common_google_signin_btn_text_dark = 2131820659;
        public static final int common_google_signin_btn_text_dark_default = 2131820575;
        public static final int common_google_signin_btn_text_dark_disabled = 2131820576;
        public static final int common_google_signin_btn_text_dark_focused = 2131820577;
        public static final int common_google_signin_btn_text_dark_pressed = 2131820578;
        public static final int common_google_signin_btn_text_light = 2131820660;
        public static final int common_google_signin_btn_text_light_default = 2131820579;
        public static final int common_google_signin_btn_text_light_disabled = 2131820580;
        public static final int common_google_signin_btn_text_light_focused = 2131820581;
        public static final int common_google_signin_btn_text_light_pressed = 2131820582;
        public static final int common_plus_signin_btn_text_dark = 2131820661;
        public static final int common_plus_signin_btn_text_dark_default = 2131820583;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131820584;
        public static final int common_plus_signin_btn_text_dark_focused = 2131820585;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131820586;
        public static final int common_plus_signin_btn_text_light = 2131820662;
        public static final int common_plus_signin_btn_text_light_default = 2131820587;
        public static final int common_plus_signin_btn_text_light_disabled = 2131820588;
        public static final int common_plus_signin_btn_text_light_focused = 2131820589;
        public static final int common_plus_signin_btn_text_light_pressed = 2131820590;
    }

    public static final class drawable
    {

        public static final int common_full_open_on_phone = 2130837690;
        public static final int common_google_signin_btn_icon_dark = 2130837691;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837692;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837693;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837694;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837695;
        public static final int common_google_signin_btn_icon_light = 2130837696;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837697;
        public static final int common_google_signin_btn_icon_light_focused = 2130837698;
        public static final int common_google_signin_btn_icon_light_normal = 2130837699;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837700;
        public static final int common_google_signin_btn_text_dark = 2130837701;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837702;
        public static final int common_google_signin_btn_text_dark_focused = 2130837703;
        public static final int common_google_signin_btn_text_dark_normal = 2130837704;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837705;
        public static final int common_google_signin_btn_text_light = 2130837706;
        public static final int common_google_signin_btn_text_light_disabled = 2130837707;
        public static final int common_google_signin_btn_text_light_focused = 2130837708;
        public static final int common_google_signin_btn_text_light_normal = 2130837709;
        public static final int common_google_signin_btn_text_light_pressed = 2130837710;
        public static final int common_ic_googleplayservices = 2130837711;
        public static final int common_plus_signin_btn_icon_dark = 2130837712;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837713;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837714;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837715;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837716;
        public static final int common_plus_signin_btn_icon_light = 2130837717;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837718;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837719;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837720;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837721;
        public static final int common_plus_signin_btn_text_dark = 2130837722;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837723;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837724;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837725;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837726;
        public static final int common_plus_signin_btn_text_light = 2130837727;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837728;
        public static final int common_plus_signin_btn_text_light_focused = 2130837729;
        public static final int common_plus_signin_btn_text_light_normal = 2130837730;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837731;
        public static final int powered_by_google_dark = 2130837869;
        public static final int powered_by_google_light = 2130837870;
    }

    public static final class id
    {

        public static final int adjust_height = 2131886120;
        public static final int adjust_width = 2131886121;
        public static final int auto = 2131886133;
        public static final int dark = 2131886134;
        public static final int hybrid = 2131886122;
        public static final int icon_only = 2131886130;
        public static final int light = 2131886135;
        public static final int none = 2131886096;
        public static final int normal = 2131886092;
        public static final int satellite = 2131886123;
        public static final int standard = 2131886131;
        public static final int terrain = 2131886124;
        public static final int wide = 2131886132;
        public static final int wrap_content = 2131886138;
    }

    public static final class integer
    {

        public static final int google_play_services_version = 2131623944;
    }

    public static final class raw
    {

        public static final int gtm_analytics = 2131230720;
    }

    public static final class string
    {

        public static final int accept = 2131296722;
        public static final int auth_google_play_services_client_facebook_display_name = 2131296723;
        public static final int auth_google_play_services_client_google_display_name = 2131296724;
        public static final int common_android_wear_notification_needs_update_text = 2131296269;
        public static final int common_android_wear_update_text = 2131296270;
        public static final int common_android_wear_update_title = 2131296271;
        public static final int common_google_play_services_api_unavailable_text = 2131296272;
        public static final int common_google_play_services_enable_button = 2131296273;
        public static final int common_google_play_services_enable_text = 2131296274;
        public static final int common_google_play_services_enable_title = 2131296275;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131296276;
        public static final int common_google_play_services_install_button = 2131296277;
        public static final int common_google_play_services_install_text_phone = 2131296278;
        public static final int common_google_play_services_install_text_tablet = 2131296279;
        public static final int common_google_play_services_install_title = 2131296280;
        public static final int common_google_play_services_invalid_account_text = 2131296281;
        public static final int common_google_play_services_invalid_account_title = 2131296282;
        public static final int common_google_play_services_needs_enabling_title = 2131296283;
        public static final int common_google_play_services_network_error_text = 2131296284;
        public static final int common_google_play_services_network_error_title = 2131296285;
        public static final int common_google_play_services_notification_needs_update_title = 2131296286;
        public static final int common_google_play_services_notification_ticker = 2131296287;
        public static final int common_google_play_services_sign_in_failed_text = 2131296288;
        public static final int common_google_play_services_sign_in_failed_title = 2131296289;
        public static final int common_google_play_services_unknown_issue = 2131296290;
        public static final int common_google_play_services_unsupported_text = 2131296291;
        public static final int common_google_play_services_unsupported_title = 2131296292;
        public static final int common_google_play_services_update_button = 2131296293;
        public static final int common_google_play_services_update_text = 2131296294;
        public static final int common_google_play_services_update_title = 2131296295;
        public static final int common_google_play_services_updating_text = 2131296296;
        public static final int common_google_play_services_updating_title = 2131296297;
        public static final int common_open_on_phone = 2131296298;
        public static final int common_signin_button_text = 2131296299;
        public static final int common_signin_button_text_long = 2131296300;
        public static final int create_calendar_message = 2131296725;
        public static final int create_calendar_title = 2131296726;
        public static final int decline = 2131296727;
        public static final int store_picture_message = 2131296731;
        public static final int store_picture_title = 2131296732;
    }

    public static final class style
    {

        public static final int Theme_IAPTheme = 2131493119;
    }

    public static final class styleable
    {

        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int AdsAttrs[];
        public static final int LoadingImageView[];
        public static final int MapAttrs[];
        public static final int SignInButton[];

        static 
        {
            AdsAttrs = (new int[] {
                2130772001, 2130772002, 2130772003
            });
            LoadingImageView = (new int[] {
                2130772063, 2130772064, 2130772065
            });
            MapAttrs = (new int[] {
                2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071, 2130772072, 2130772073, 2130772074, 2130772075, 
                2130772076, 2130772077, 2130772078, 2130772079, 2130772080, 2130772081, 2130772082
            });
            SignInButton = (new int[] {
                2130772108, 2130772109, 2130772110
            });
        }
    }
}
