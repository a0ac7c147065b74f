package com.calrebex.quickgolf.resources;

public final class R {
    public static final class drawable {
        public static final int ic_announcement_white_24dp = 2130837609;
        public static final int notify_icon_small = 2130837620;
    }

    public static final class raw {
        public static final int boing = 2131034112;
    }
}
