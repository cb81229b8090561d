package com.example.barcodesearch;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165343;

        private drawable() {
        }
    }

    public static final class id {
        public static int resultView = 2131231037;
        public static int scanButton = 2131231049;
        public static int searchButton = 2131231056;
        public static int searchField = 2131231057;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;

        private string() {
        }
    }
}
