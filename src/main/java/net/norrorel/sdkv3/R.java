package net.norrorel.sdkv3;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int rounded_corner_background = 2131231633;
    }

    public static final class dimen {
        private dimen() {}

        public static final int consent_layer_corner_radius = 2131165355;
    }
}
