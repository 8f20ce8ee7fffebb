/*
 * Maps two highlight colours to drawable resource ids used as wave shapes.
 */
package com.fenbeno;

public class ShapView {
    public enum HL_COLORS {
        YELLOW,
        ORANGE;

        public int getColorValue() {
            switch (this) {
                case YELLOW:
                    return R.drawable.wave_shape_heart_6;
                case ORANGE:
                    return R.drawable.wave_shape_heart;
            }
            // Reached by neither constant; Java needs a return after a switch without default.
            return R.drawable.wave_shape_sun;
        }
    }
}
