// Stand-in for the ARouter page-routing SDK (com.sunacwy.ctd.ARouter): no page is registered, so navigation finds none.
package com.sunacwy.ctd.ARouter;

import android.util.Log;

public enum Router {
    INSTANCE;

    public Postcard build(String path) {
        return new Postcard(path);
    }

    public static class Postcard {
        private final String path;

        Postcard(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        /**
         * Opens the page registered for the path; returns null when there is none.
         */
        public Object navigation() {
            Log.w("Router", "no page registered for " + path);
            return null;
        }
    }
}
