/*
 * Converts dp to pixels at the screen density, rounding to the nearest pixel. For example, 10 dp
 * at density 2.75 gives (int)(27.5 + 0.5) = 28.
 */
package com.pelledor.taidiassistant.Util;

import com.pelledor.taidiassistant.Configs;

public class ImageUtil {
    public static int Dp2Px(float dp) {
        return (int) (dp * Configs.APP_CONTEXT.getResources().getDisplayMetrics().density + 0.5f);
    }
}
