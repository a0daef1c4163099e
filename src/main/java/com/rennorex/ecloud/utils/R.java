package com.rennorex.ecloud.utils;

public final class R {

    private R(){

    }

    public static final class string {
        public static final int crash_hint = 2131755716;
        public static final int app_name = 2131755398;

        private string(){

        }
    }
}
