package PrivaRel.MatrixCode;

public final class R {
    public static final class array {
        public static final int color_id=0x7f060002;
        public static final int color_value=0x7f060003;
        public static final int scroll_id=0x7f060000;
        public static final int scroll_value=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int donate=0x7f020001;
        public static final int exit=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int mysite=0x7f020004;
        public static final int settings=0x7f020005;
        public static final int sslogo=0x7f020006;
        public static final int touch=0x7f020007;
    }
    public static final class id {
        public static final int About=0x7f090005;
        public static final int Donate=0x7f090004;
        public static final int Exit=0x7f090006;
        public static final int MySite=0x7f090003;
        public static final int Settings=0x7f090002;
        public static final int rlMain=0x7f090000;
        public static final int settings_layout=0x7f090001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int settings=0x7f030001;
    }
    public static final class menu {
        public static final int menu=0x7f080000;
    }
    public static final class raw {
        public static final int exit=0x7f050000;
        public static final int intro=0x7f050001;
        public static final int music=0x7f050002;
    }
    public static final class string {
        public static final int app_author=0x7f070001;
        public static final int app_donate=0x7f070004;
        public static final int app_mysite=0x7f070003;
        public static final int app_name=0x7f070002;
        public static final int app_settings=0x7f070000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
