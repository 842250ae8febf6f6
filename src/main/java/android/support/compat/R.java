package android.support.compat;

public final class R {
    public static final class id {
        public static final int action_container = 0x7f09000f;
        public static final int action_divider = 0x7f090011;
        public static final int action_image = 0x7f090012;
        public static final int action_text = 0x7f090018;
        public static final int actions = 0x7f090019;
        public static final int async = 0x7f090023;
        public static final int blocking = 0x7f090026;
        public static final int chronometer = 0x7f090032;
        public static final int forever = 0x7f09004b;
        public static final int icon = 0x7f090050;
        public static final int icon_group = 0x7f090051;
        public static final int info = 0x7f090054;
        public static final int italic = 0x7f090056;
        public static final int line1 = 0x7f090058;
        public static final int line3 = 0x7f090059;
        public static final int normal = 0x7f090062;
        public static final int notification_background = 0x7f090063;
        public static final int notification_main_column = 0x7f090064;
        public static final int notification_main_column_container = 0x7f090065;
        public static final int right_icon = 0x7f090072;
        public static final int right_side = 0x7f090073;
        public static final int tag_transition_group = 0x7f090099;
        public static final int text = 0x7f09009a;
        public static final int text2 = 0x7f09009b;
        public static final int time = 0x7f09009e;
        public static final int title = 0x7f09009f;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130903170, 2130903171, 2130903172, 2130903173, 2130903174, 2130903175};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903168, 2130903176, 2130903177};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
