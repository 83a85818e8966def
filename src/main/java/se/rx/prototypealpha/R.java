package se.rx.prototypealpha;

public final class R {
    private R() {}

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
    }

    public static final class drawable {
        private drawable() {}

        public static int about_200x200 = 2131165263;
        public static int ascii_minus_black = 2131165267;
        public static int ascii_slash_black = 2131165268;
        public static int ascii_x_black = 2131165269;
        public static int bonus_0_stars_300x300 = 2131165270;
        public static int bonus_1_star_300x300 = 2131165271;
        public static int bonus_back_300x150 = 2131165272;
        public static int bonus_highlight_300x300 = 2131165273;
        public static int bonus_highlight_350x350 = 2131165274;
        public static int classic_poison_200 = 2131165283;
        public static int classic_poison_84 = 2131165284;
        public static int classic_pull_up_200 = 2131165285;
        public static int classic_pull_up_84 = 2131165286;
        public static int classic_secret_200 = 2131165287;
        public static int classic_secret_84 = 2131165288;
        public static int classic_tap_200 = 2131165289;
        public static int classic_tap_84 = 2131165290;
        public static int classic_tap_then_tap_200 = 2131165291;
        public static int classic_tap_then_tap_84 = 2131165292;
        public static int classic_zap_200 = 2131165293;
        public static int classic_zap_84 = 2131165294;
        public static int classic_zap_new_200 = 2131165295;
        public static int classic_zap_new_84 = 2131165296;
        public static int combo_172x53 = 2131165297;
        public static int dialog_background = 2131165317;
        public static int dialog_background_golden = 2131165318;
        public static int holder_top_back_300x150 = 2131165321;
        public static int holder_top_front_300x150 = 2131165322;
        public static int iconnew = 2131165329;
        public static int infinity_300x300 = 2131165330;
        public static int level_0_stars_300x300 = 2131165331;
        public static int level_1_star_300x300 = 2131165332;
        public static int level_2_stars_300x300 = 2131165333;
        public static int level_3_stars_300x300 = 2131165334;
        public static int level_highlight_350x350 = 2131165335;
        public static int life_empty = 2131165336;
        public static int life_full = 2131165337;
        public static int life_full_150x150 = 2131165338;
        public static int life_full_glow_150x150 = 2131165339;
        public static int life_full_green_150x150 = 2131165340;
        public static int life_lost_150x150 = 2131165341;
        public static int life_lost_dark_150x150 = 2131165342;
        public static int life_lost_green_150x150 = 2131165343;
        public static int modern_pull_up_200 = 2131165344;
        public static int modern_pull_up_84 = 2131165345;
        public static int modern_secret_200 = 2131165346;
        public static int modern_secret_84 = 2131165347;
        public static int modern_tap_200 = 2131165348;
        public static int modern_tap_84 = 2131165349;
        public static int modern_tap_then_tap_200 = 2131165350;
        public static int modern_tap_then_tap_84 = 2131165351;
        public static int modern_zap_200 = 2131165352;
        public static int modern_zap_84 = 2131165353;
        public static int modern_zap_new_200 = 2131165354;
        public static int modern_zap_new_84 = 2131165355;
        public static int next_300x200 = 2131165356;
        public static int next_glow_300x200 = 2131165357;
        public static int niece = 2131165358;
        public static int num_0 = 2131165372;
        public static int num_0_black = 2131165373;
        public static int num_0_black_outline = 2131165374;
        public static int num_1 = 2131165375;
        public static int num_1_black = 2131165376;
        public static int num_1_black_outline = 2131165377;
        public static int num_2 = 2131165378;
        public static int num_2_black = 2131165379;
        public static int num_2_black_outline = 2131165380;
        public static int num_3 = 2131165381;
        public static int num_3_black = 2131165382;
        public static int num_4 = 2131165383;
        public static int num_4_black = 2131165384;
        public static int num_5 = 2131165385;
        public static int num_5_black = 2131165386;
        public static int num_6 = 2131165387;
        public static int num_6_black = 2131165388;
        public static int num_7 = 2131165389;
        public static int num_7_black = 2131165390;
        public static int num_8 = 2131165391;
        public static int num_8_black = 2131165392;
        public static int num_9 = 2131165393;
        public static int num_9_black = 2131165394;
        public static int play_300x300 = 2131165397;
        public static int play_dark_300x300 = 2131165398;
        public static int pointer_hand_200 = 2131165399;
        public static int pointer_hand_stop_200 = 2131165400;
        public static int pointer_hand_tap_200 = 2131165401;
        public static int pointer_hand_tap_white_200 = 2131165402;
        public static int prev_300x200 = 2131165403;
        public static int prev_glow_300x200 = 2131165404;
        public static int progress_bar = 2131165405;
        public static int progress_bar_arrow_1_33x90 = 2131165406;
        public static int progress_bar_arrow_2_33x90 = 2131165407;
        public static int progress_bar_arrow_3_33x90 = 2131165408;
        public static int progress_bar_arrow_4_33x90 = 2131165409;
        public static int progress_bar_back_630x90 = 2131165410;
        public static int progress_bar_back_650x114 = 2131165411;
        public static int progress_bar_back_green_630x90 = 2131165412;
        public static int progress_bar_green_arrow_33x90 = 2131165413;
        public static int progress_bar_indicator_36x90 = 2131165414;
        public static int progress_bar_orange_arrow_33x90 = 2131165415;
        public static int progress_bar_top_630x90 = 2131165416;
        public static int progress_bar_top_even_630x90 = 2131165417;
        public static int progress_bar_yellow_arrow_33x90 = 2131165418;
        public static int prototype_alpha_gold_450x53 = 2131165419;
        public static int prototype_alpha_gold_480x53 = 2131165420;
        public static int prototype_alpha_gold_540x53 = 2131165421;
        public static int prototype_alpha_green_540x53 = 2131165422;
        public static int ring_top_back_300x150 = 2131165423;
        public static int ring_top_front_300x150 = 2131165424;
        public static int settings_200x200 = 2131165425;
        public static int sound_off_200x200 = 2131165426;
        public static int sound_on_200x200 = 2131165427;
        public static int star_off_90x90 = 2131165428;
        public static int star_on_90x90 = 2131165429;
        public static int transparency_bottom = 2131165433;
        public static int transparency_top = 2131165434;
    }

    public static final class id {
        private id() {}

        public static int ABOUT_BUTTON = 2131230720;
        public static int ASCII_MINUS = 2131230722;
        public static int ASCII_SLASH = 2131230723;
        public static int ASCII_X = 2131230724;
        public static int BACKGROUND_LEFT_SIDE = 2131230725;
        public static int BONUS_0_STARS = 2131230726;
        public static int BONUS_1_STAR = 2131230727;
        public static int BONUS_BACK = 2131230728;
        public static int BONUS_HIGHLIGHT = 2131230729;
        public static int COMBO = 2131230730;
        public static int DIALOG_BACKGROUND = 2131230732;
        public static int HOLDER_BACK_LARGE = 2131230734;
        public static int HOLDER_BACK_SMALL = 2131230735;
        public static int HOLDER_FRONT_LARGE = 2131230736;
        public static int HOLDER_FRONT_SMALL = 2131230737;
        public static int INFINITY_BUTTON = 2131230738;
        public static int LEVEL_0_STARS = 2131230739;
        public static int LEVEL_1_STAR = 2131230740;
        public static int LEVEL_2_STARS = 2131230741;
        public static int LEVEL_3_STARS = 2131230742;
        public static int LEVEL_HIGHLIGHT = 2131230743;
        public static int LIFE_EMPTY = 2131230744;
        public static int LIFE_FULL = 2131230745;
        public static int NEXT = 2131230747;
        public static int NEXT_GLOW = 2131230748;
        public static int NIECE = 2131230749;
        public static int NUM2_0 = 2131230750;
        public static int NUM2_1 = 2131230751;
        public static int NUM2_2 = 2131230752;
        public static int NUM2_3 = 2131230753;
        public static int NUM2_4 = 2131230754;
        public static int NUM2_5 = 2131230755;
        public static int NUM2_6 = 2131230756;
        public static int NUM2_7 = 2131230757;
        public static int NUM2_8 = 2131230758;
        public static int NUM2_9 = 2131230759;
        public static int NUM_0 = 2131230760;
        public static int NUM_1 = 2131230761;
        public static int NUM_2 = 2131230762;
        public static int NUM_3 = 2131230763;
        public static int NUM_4 = 2131230764;
        public static int NUM_5 = 2131230765;
        public static int NUM_6 = 2131230766;
        public static int NUM_7 = 2131230767;
        public static int NUM_8 = 2131230768;
        public static int NUM_9 = 2131230769;
        public static int PLAY_BUTTON = 2131230770;
        public static int POINTER_HAND = 2131230771;
        public static int POINTER_HAND_STOP = 2131230772;
        public static int POINTER_HAND_TAP = 2131230773;
        public static int POISON_MODERN = 2131230774;
        public static int PREV = 2131230775;
        public static int PROGRESS_ARROW_1 = 2131230776;
        public static int PROGRESS_ARROW_2 = 2131230777;
        public static int PROGRESS_ARROW_3 = 2131230778;
        public static int PROGRESS_ARROW_4 = 2131230779;
        public static int PROGRESS_BACK = 2131230780;
        public static int PROGRESS_INDICATOR = 2131230781;
        public static int PROGRESS_TOP = 2131230782;
        public static int PROTOTYPE_ALPHA_TEXT_GOLD = 2131230783;
        public static int PROTOTYPE_ALPHA_TEXT_GREEN = 2131230784;
        public static int PULL_DOWN_MODERN = 2131230785;
        public static int PULL_UP_MODERN = 2131230786;
        public static int RING_TOP_BACK = 2131230787;
        public static int RING_TOP_FRONT = 2131230788;
        public static int SECRET_MODERN = 2131230789;
        public static int SETTINGS_BUTTON = 2131230790;
        public static int SOUND_OFF_BUTTON = 2131230792;
        public static int SOUND_ON_BUTTON = 2131230793;
        public static int STAR_OFF = 2131230794;
        public static int STAR_ON = 2131230795;
        public static int TAP_MODERN = 2131230797;
        public static int TAP_THEN_TAP_MODERN = 2131230798;
        public static int TAP_THEN_ZAP_MODERN = 2131230799;
        public static int ZAP_MODERN = 2131230800;
        public static int adView = 2131230853;
        public static int hardwareRenderingView = 2131230892;
        public static int view = 2131230986;
    }

    public static final class layout {
        private layout() {}

        public static int activity_prototype_alpha = 2131427356;
        public static int activity_prototype_alpha_view = 2131427357;
    }

    public static final class raw {
        private raw() {}

        public static int all_tiles = 2131558400;
        public static int buttonclick = 2131558401;
        public static int coin_score = 2131558402;
        public static int debug = 2131558403;
        public static int failcandidate2 = 2131558404;
        public static int fall_down = 2131558405;
        public static int fall_down2 = 2131558406;
        public static int fall_down3 = 2131558407;
        public static int fly_up = 2131558408;
        public static int gameover1 = 2131558409;
        public static int glass_break_mike_koenig = 2131558410;
        public static int infinity = 2131558411;
        public static int level_001 = 2131558412;
        public static int level_002 = 2131558413;
        public static int level_003 = 2131558414;
        public static int level_004 = 2131558415;
        public static int level_005 = 2131558416;
        public static int level_006 = 2131558417;
        public static int level_007 = 2131558418;
        public static int level_008 = 2131558419;
        public static int level_009 = 2131558420;
        public static int level_010 = 2131558421;
        public static int level_011 = 2131558422;
        public static int level_012 = 2131558423;
        public static int level_013 = 2131558424;
        public static int level_014 = 2131558425;
        public static int level_015 = 2131558426;
        public static int level_016 = 2131558427;
        public static int level_017 = 2131558428;
        public static int level_018 = 2131558429;
        public static int level_019 = 2131558430;
        public static int level_020 = 2131558431;
        public static int level_021 = 2131558432;
        public static int level_022 = 2131558433;
        public static int live = 2131558434;
        public static int nice_one = 2131558435;
        public static int pulldown = 2131558436;
        public static int quick = 2131558437;
        public static int secret = 2131558438;
        public static int star_double = 2131558439;
        public static int star_score2 = 2131558440;
        public static int swipeperfect = 2131558441;
        public static int swipeup = 2131558442;
        public static int tada_mike_koenig = 2131558443;
        public static int tapscore = 2131558444;
        public static int upper_cut_mike_koenig = 2131558445;
    }

    public static final class string {
        private string() {}

        public static int app_id = 2131623964;
        public static int app_name = 2131623965;
        public static int banner_ad_unit_id_live = 2131623966;
        public static int infinity_leaderboard = 2131623996;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131689477;
    }
}
