// Stand-in for the Toasty library (es.dmoral.toasty), not the library itself. Written from this
// app's calls: MainActivity only configures it (Toasty.Config), so only that part is here.
package es.dmoral.toasty;

import android.graphics.Typeface;

public class Toasty {

    private static Typeface currentTypeface;
    private static int textSize = 16;
    private static boolean tintIcon = true;
    private static boolean allowQueue = true;

    /**
     * Collects settings and makes them the current ones on apply().
     */
    public static class Config {

        private Typeface typeface = currentTypeface;
        private int textSize = Toasty.textSize;
        private boolean tintIcon = Toasty.tintIcon;
        private boolean allowQueue = Toasty.allowQueue;

        public static Config getInstance() {
            return new Config();
        }

        public Config tintIcon(boolean tintIcon) {
            this.tintIcon = tintIcon;
            return this;
        }

        public Config setToastTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Config setTextSize(int sizeInSp) {
            this.textSize = sizeInSp;
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public void apply() {
            currentTypeface = typeface;
            Toasty.textSize = textSize;
            Toasty.tintIcon = tintIcon;
            Toasty.allowQueue = allowQueue;
        }
    }
}
