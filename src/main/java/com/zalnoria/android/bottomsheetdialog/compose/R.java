package com.zalnoria.android.bottomsheetdialog.compose;

public final class R {
    private R() {}

    public static final class style {
        private style() {}

        public static int BaseTransparentBottomSheetDialog = 2131820838;

        public static int TransparentBottomSheet = 2131821300;

        public static int TransparentEdgeToEdgeDisabledBottomSheetDialog = 2131821301;

        public static int TransparentEdgeToEdgeDisabledBottomSheetTheme = 2131821302;

        public static int TransparentEdgeToEdgeEnabledBottomSheetDialog = 2131821303;

        public static int TransparentEdgeToEdgeEnabledBottomSheetTheme = 2131821304;
    }
}
