package com.baijiahulian.common.cropperv2;

import android.graphics.Color;

/**
 * Colours of the picture picker's own screen. The picker shows the system's camera and album
 * screens, which take no colours, so the colour is only kept.
 */
public class ThemeConfig {

    private int mainElementsColor;

    private ThemeConfig(Builder builder) {
        this.mainElementsColor = builder.mainElementsColor;
    }

    public static class Builder {
        private int mainElementsColor = Color.BLACK;

        public Builder setMainElementsColor(int color) {
            this.mainElementsColor = color;
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
