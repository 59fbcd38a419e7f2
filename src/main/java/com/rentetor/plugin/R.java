package com.rentetor.plugin;

public final class R {

    public static final class attr {
        public static int civ_border_color = 2130903159;
        public static int civ_border_overlay = 2130903160;
        public static int civ_border_width = 2130903161;
        public static int civ_fill_color = 2130903162;
        public static int clipBorderWidth = 2130903165;
        public static int clipType = 2130903166;
        public static int horizontalPadding = 2130903311;

        private attr() {
        }
    }

    public static final class color {
        public static int contents_text = 2131034199;
        public static int defaultColor = 2131034201;
        public static int encode_view = 2131034209;
        public static int possible_result_points = 2131034243;
        public static int react = 2131034253;
        public static int result_minor_text = 2131034258;
        public static int result_points = 2131034259;
        public static int result_text = 2131034260;
        public static int result_view = 2131034261;
        public static int scanLineColor = 2131034264;
        public static int status_text = 2131034271;
        public static int transparent = 2131034280;
        public static int viewfinder_mask = 2131034282;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int toolBarHeight = 2131099796;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int cro_cencel = 2131165317;
        public static int cro_ok = 2131165318;
        public static int ic_back = 2131165321;
        public static int ic_close = 2131165328;
        public static int ic_open = 2131165329;
        public static int ic_photo = 2131165333;
        public static int scan_light = 2131165350;
        public static int unium_btn_cencel = 2131165361;
        public static int unium_btn_ok = 2131165362;

        private drawable() {
        }
    }

    public static final class id {
        public static int albumIv = 2131230790;
        public static int albumLayout = 2131230791;
        public static int backIv = 2131230808;
        public static int bottomLayout = 2131230822;
        public static int btn_cancel = 2131230833;
        public static int btn_crop = 2131230834;
        public static int btn_no = 2131230835;
        public static int btn_yes = 2131230836;
        public static int circle = 2131230855;
        public static int clipViewLayout = 2131230856;
        public static int cro_relayout = 2131230879;
        public static int dialog_button = 2131230893;
        public static int flashLightIv = 2131230923;
        public static int flashLightLayout = 2131230924;
        public static int flashLightTv = 2131230925;
        public static int headerLayout = 2131230937;
        public static int palace = 2131231005;
        public static int preview_view = 2131231018;
        public static int rectangle = 2131231026;
        public static int text_permission = 2131231101;
        public static int viewfinder_view = 2131231135;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_capture = 2131427356;
        public static int custom_dialog = 2131427370;
        public static int permission_dialog = 2131427395;
        public static int uniu_cropic = 2131427400;

        private layout() {
        }
    }

    public static final class raw {
        public static int beep = 2131558400;

        private raw() {
        }
    }

    public static final class string {
        public static int allow_camera = 2131623968;
        public static int allow_sdcard = 2131623969;
        public static int already_once = 2131623970;
        public static int button_ok = 2131623974;
        public static int close_flash = 2131623983;
        public static int gallery = 2131624033;
        public static int image_selection = 2131624040;
        public static int msg_camera_framework_bug = 2131624043;
        public static int no_sdcard = 2131624044;
        public static int open_flash = 2131624045;
        public static int saved_album = 2131624047;
        public static int scan_code = 2131624048;
        public static int scan_failed_tip = 2131624049;
        public static int uniu_dont = 2131624052;
        public static int uniu_permission_camera = 2131624056;
        public static int uniu_permission_file = 2131624057;
        public static int uniu_permission_voice = 2131624058;
        public static int uniu_tip = 2131624059;
        public static int uniu_yes = 2131624060;
        public static int zxing_app_name = 2131624062;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_FloatActivity = 2131689764;
        public static int commondialogstyle = 2131689862;

        private style() {
        }
    }

    public static final class styleable {
        public static int CircleImageView_civ_border_color = 0;
        public static int CircleImageView_civ_border_overlay = 1;
        public static int CircleImageView_civ_border_width = 2;
        public static int CircleImageView_civ_fill_color = 3;
        public static int ClipViewLayout_clipBorderWidth = 0;
        public static int ClipViewLayout_clipType = 1;
        public static int ClipViewLayout_horizontalPadding = 2;
        public static int[] CircleImageView = {R.attr.civ_border_color, R.attr.civ_border_overlay, R.attr.civ_border_width, R.attr.civ_fill_color};
        public static int[] ClipViewLayout = {R.attr.clipBorderWidth, R.attr.clipType, R.attr.horizontalPadding};

        private styleable() {
        }
    }

    public static final class xml {
        public static int plugin_file_paths = 2131820548;

        private xml() {
        }
    }

    private R() {
    }
}
