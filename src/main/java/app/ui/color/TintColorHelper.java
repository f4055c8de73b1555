/*
 * Blends a color toward a theme tint color by an amount that grows with elevation. It applies only
 * to colors matching a configured base color. Settings come either from a Context's theme
 * attributes or straight through the second constructor, and are fixed once built. applyTint is
 * the gated entry point: it returns the input unchanged unless tinting is enabled and the color
 * matches the base. Otherwise it delegates to tint, which uses computeFactor to turn elevation in
 * pixels into a blend fraction.
 */
package app.ui.color;

import app.theme.ThemeUtils;
import app.resources.AttrIdGroup;
import app.graphics.ColorHelper;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public class TintColorHelper {
    /**
     * Rounds to 5, so the overlay color is always applied at alpha 5 of 255, whatever its own
     * alpha.
     */
    private static final int OVERLAY_ALPHA = (int) Math.round(5.1);

    private final boolean enabled;
    private final int tintColor;
    private final int overlayColor;
    private final int baseColor;
    private final float density;

    /**
     * Missing attributes fall back to false and 0. With no base color set, applyTint never tints,
     * because an opaque color can never equal 0.
     */
    public TintColorHelper(Context context) {
        this(
                ThemeUtils.getBoolAttr(
                        context,
                        AttrIdGroup.enabledAttr,
                        false
                ),
                ColorHelper.getColorAttr(
                        context,
                        AttrIdGroup.tintColorAttr,
                        0
                ),
                ColorHelper.getColorAttr(
                        context,
                        AttrIdGroup.overlayColorAttr,
                        0
                ),
                ColorHelper.getColorAttr(
                        context,
                        AttrIdGroup.baseColorAttr,
                        0
                ),
                context.getResources().getDisplayMetrics().density
        );
    }

    public TintColorHelper(
            boolean enabled,
            int tintColor,
            int overlayColor,
            int baseColor,
            float density
    ) {
        this.enabled = enabled;
        this.tintColor = tintColor;
        this.overlayColor = overlayColor;
        this.baseColor = baseColor;
        this.density = density;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float computeFactor(float elevationPx) {
        // Zero or negative density or elevation yields factor 0, which also keeps the division
        // below from dividing by zero.
        if (density <= 0f || elevationPx <= 0f) {
            return 0f;
        }

        float elevationDp = elevationPx / density;

        // Fraction grows logarithmically with the elevation in dp, capped at 1
        float rawFactor = (float) Math.log1p(elevationDp);
        // Example: density 2 and 8 px give 4 dp; log1p(4) is about 1.609, the scaled value about
        // 9.24 and the factor about 0.092. Reaching the cap would need a log near 21.8, so in
        // practice the factor stays well below 1.
        float scaledValue = 2f + (rawFactor * 4.5f);
        float normalizedAlpha = scaledValue / 100f;

        return Math.min(normalizedAlpha, 1f);
    }

    public int applyTint(int color, float elevationPx) {
        if (!enabled || !matchesBaseColor(color)) {
            return color;
        }

        return tint(color, elevationPx);
    }

    public int tint(int color, float elevationPx) {
        float elevationFactor = computeFactor(elevationPx);
        int originalAlpha = Color.alpha(color);

        // The blend works on an opaque copy and the original alpha is restored at the end, so a
        // translucent input stays equally translucent.
        int tintedBase = ColorUtils.setAlphaComponent(color, 255);
        int result = ColorHelper.blend(
                tintedBase,
                tintColor,
                elevationFactor
        );

        // An overlayColor of 0 means no overlay, and at factor 0 the overlay is skipped as well.
        if (elevationFactor > 0f && overlayColor != 0) {
            result = ColorHelper.overlay(
                    result,
                    ColorUtils.setAlphaComponent(
                            overlayColor,
                            OVERLAY_ALPHA
                    )
            );
        }

        return ColorUtils.setAlphaComponent(result, originalAlpha);
    }

    private boolean matchesBaseColor(int color) {
        // Alpha is ignored on the input but not on baseColor, so a baseColor with alpha below 255
        // never matches.
        return ColorUtils.setAlphaComponent(color, 255) == baseColor;
    }
}
