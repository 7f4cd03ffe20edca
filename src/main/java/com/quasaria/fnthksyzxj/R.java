package com.quasaria.fnthksyzxj;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int app_banner = 2131230810;
        public static int icon = 2131230978;
        public static int splash_image_0 = 2131231173;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820601;
    }

    public static final class style {
        private style() {}

        public static int UnityThemeSelector = 2131886425;
    }
}
