package com.ixtazo.plugins.barcode;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int close = 2131165272;
        public static int flash_off = 2131165294;
        public static int flash_on = 2131165295;

        private drawable() {
        }
    }

    public static final class style {
        public static int Theme_BarcodeScannerActivity = 2131624217;

        private style() {
        }
    }
}
