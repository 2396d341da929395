package com.ixvoro.android.zview.core;

public final class R {
    private R() {

    }

    public static final class id {
        public static final int front = 0x7f0800d1;
        public static final int back = 0x7f080048;
        public static final int any = 0x7f080043;

        private id() {

        }
    }

    public static final class attr {
        private attr() {

        }

        public static final int camera_id = 0x7f030061;
        public static final int show_fps = 0x7f0301f1;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] CameraBridgeViewBase = {0x7f030061, 0x7f0301f1};
        public static final int CameraBridgeViewBase_camera_id = 0;
        public static final int CameraBridgeViewBase_show_fps = 1;
    }
}
