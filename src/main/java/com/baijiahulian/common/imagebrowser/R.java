package com.baijiahulian.common.imagebrowser;

public final class R {

    public R() {
    }

    public static final class anim {
        public static final int brower_in_fade = 2131034122;
        public static final int brower_out_fade = 2131034123;
    }

    public static final class color {
        public static final int common_image_browser_progress_bar = 2131624003;
        public static final int common_image_browser_progress_bar_bg = 2131624004;
        public static final int common_image_browser_progress_bar_text = 2131624005;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296281;
        public static final int activity_vertical_margin = 2131296332;
        public static final int common_image_browser_progress_text_size = 2131296354;
        public static final int common_image_browser_progress_width = 2131296355;
        public static final int dot_size = 2131296381;
    }

    public static final class drawable {
        public static final int brower_ic_img_failure = 2130837624;
        public static final int brower_ic_img_placeholder = 2130837625;
        public static final int brower_ic_refresh = 2130837626;
        public static final int dot_select = 2130837683;
        public static final int dot_unselect = 2130837684;
    }

    public static final class id {
        public static final int center = 2131689543;
        public static final int centerCrop = 2131689552;
        public static final int centerInside = 2131689553;
        public static final int common_fragment_large_image_indicator = 2131690557;
        public static final int common_fragment_large_image_item_photoview = 2131690558;
        public static final int common_fragment_large_image_view_pager = 2131690556;
        public static final int fitCenter = 2131689554;
        public static final int fitEnd = 2131689555;
        public static final int fitStart = 2131689556;
        public static final int fitXY = 2131689557;
        public static final int focusCrop = 2131689607;
        public static final int none = 2131689529;
    }

    public static final class layout {
        public static final int common_fragment_large_image = 2130968767;
        public static final int common_fragment_large_image_item = 2130968768;
    }

    public static final class attr {
        public static final int actualImageScaleType = 2130772252;
        public static final int backgroundImage = 2130772253;
        public static final int border_color = 2130772151;
        public static final int border_width = 2130772150;
        public static final int fadeDuration = 2130772241;
        public static final int failureImage = 2130772247;
        public static final int failureImageScaleType = 2130772248;
        public static final int imageScaleType = 2130772168;
        public static final int imageSrc = 2130772167;
        public static final int overlayImage = 2130772254;
        public static final int placeholderImage = 2130772243;
        public static final int placeholderImageScaleType = 2130772244;
        public static final int pressedStateOverlayImage = 2130772255;
        public static final int progressBarAutoRotateInterval = 2130772251;
        public static final int progressBarImage = 2130772249;
        public static final int progressBarImageScaleType = 2130772250;
        public static final int retryImage = 2130772245;
        public static final int retryImageScaleType = 2130772246;
        public static final int roundAsCircle = 2130772256;
        public static final int roundBottomLeft = 2130772261;
        public static final int roundBottomRight = 2130772260;
        public static final int roundTopLeft = 2130772258;
        public static final int roundTopRight = 2130772259;
        public static final int roundWithOverlayColor = 2130772262;
        public static final int roundedCornerRadius = 2130772257;
        public static final int roundingBorderColor = 2130772264;
        public static final int roundingBorderWidth = 2130772263;
        public static final int viewAspectRatio = 2130772242;
        public static final int riv_border_color = 2130772327;
        public static final int riv_border_width = 2130772326;
        public static final int riv_corner_radius = 2130772325;

    }

    public static final class styleable {
        public static final int[] CircleImageView = {2130772150, 2130772151};
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_width = 0;
        public static final int[] CommonImageView = {2130772167, 2130772168};
        public static final int CommonImageView_imageScaleType = 1;
        public static final int CommonImageView_imageSrc = 0;
        public static final int[] GenericDraweeView = {2130772241, 2130772242, 2130772243, 2130772244, 2130772245, 2130772246, 2130772247, 2130772248, 2130772249, 2130772250, 2130772251, 2130772252, 2130772253, 2130772254, 2130772255, 2130772256, 2130772257, 2130772258, 2130772259, 2130772260, 2130772261, 2130772262, 2130772263, 2130772264};
        public static final int GenericDraweeView_actualImageScaleType = 11;
        public static final int GenericDraweeView_backgroundImage = 12;
        public static final int GenericDraweeView_fadeDuration = 0;
        public static final int GenericDraweeView_failureImage = 6;
        public static final int GenericDraweeView_failureImageScaleType = 7;
        public static final int GenericDraweeView_overlayImage = 13;
        public static final int GenericDraweeView_placeholderImage = 2;
        public static final int GenericDraweeView_placeholderImageScaleType = 3;
        public static final int GenericDraweeView_pressedStateOverlayImage = 14;
        public static final int GenericDraweeView_progressBarAutoRotateInterval = 10;
        public static final int GenericDraweeView_progressBarImage = 8;
        public static final int GenericDraweeView_progressBarImageScaleType = 9;
        public static final int GenericDraweeView_retryImage = 4;
        public static final int GenericDraweeView_retryImageScaleType = 5;
        public static final int GenericDraweeView_roundAsCircle = 15;
        public static final int GenericDraweeView_roundBottomLeft = 20;
        public static final int GenericDraweeView_roundBottomRight = 19;
        public static final int GenericDraweeView_roundTopLeft = 17;
        public static final int GenericDraweeView_roundTopRight = 18;
        public static final int GenericDraweeView_roundWithOverlayColor = 21;
        public static final int GenericDraweeView_roundedCornerRadius = 16;
        public static final int GenericDraweeView_roundingBorderColor = 23;
        public static final int GenericDraweeView_roundingBorderWidth = 22;
        public static final int GenericDraweeView_viewAspectRatio = 1;
        public static final int[] RoundedImageView = {2130772325, 2130772326, 2130772327};
        public static final int RoundedImageView_riv_border_color = 2;
        public static final int RoundedImageView_riv_border_width = 1;
        public static final int RoundedImageView_riv_corner_radius = 0;

    }
}
