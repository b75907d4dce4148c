package com.cymemex.modulsilencecamera;

public final class R {

    public static final class id {
        public static final int CameraView = 2131165184;

        private id() {
        }
    }

    public static final class layout {
        public static final int camera = 2131296299;

        private layout() {
        }
    }

    private R() {
    }
}
