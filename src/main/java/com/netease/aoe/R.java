package com.netease.aoe;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int none = 2131165816;
        public static final int off = 2131165916;
        public static final int on = 2131165917;
    }
}
