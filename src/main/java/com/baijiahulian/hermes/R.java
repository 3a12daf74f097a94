package com.baijiahulian.hermes;

/**
 * Auto-generated file. Include resources defined in res/ .
 *
 */
public final class R {
    public static final class layout {
        public static final int layout_hermes_detecotr = 2130969060;
    }

    public static final class id {
        public static final int btn_submit = 2131690553;
        public static final int back_tv = 2131691837;
        public static final int select_platform_rg = 2131691839;
        public static final int institution_rb = 2131691842;
        public static final int student_rb = 2131691840;
        public static final int teacher_rb = 2131691841;
        public static final int phone_number = 2131691838;
    }

    public static final class drawable {
        public static final int arrow_left_dark = 2130837582;
        public static final int dot_select = 2130837683;
        public static final int dot_unselect = 2130837684;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296281;
        public static final int activity_vertical_margin = 2131296332;
        public static final int dot_size = 2131296381;
    }

    public static final class color {
        public static final int black = 2131623954;
        public static final int graycc = 2131624044;
        public static final int grayee = 2131624047;
        public static final int green_dark = 2131624051;
        public static final int white = 2131624305;
    }
}
