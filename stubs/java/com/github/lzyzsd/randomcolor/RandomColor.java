// Replacement for the RandomColor library, which is not served here: a random colour of any hue,
// saturated and dark enough to read as text on a light background.
package com.github.lzyzsd.randomcolor;

import android.graphics.Color;

import java.util.Random;

public class RandomColor {

    private final Random random = new Random();

    public int randomColor() {
        float hue = random.nextInt(360);
        float saturation = 0.55f + random.nextFloat() * 0.45f;
        float value = 0.35f + random.nextFloat() * 0.3f;
        return Color.HSVToColor(new float[] {hue, saturation, value});
    }
}
