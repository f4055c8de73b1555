/*
 * Paints soft shadows around the corners and edges of a shape using gradients of one shadow colour
 * at three alpha levels. drawCorner fills a pie wedge with a radial gradient, and drawEdge fills a
 * strip with a vertical linear gradient. Both change the RectF they are given and refill static
 * colour and position arrays shared by every instance. Callers should therefore pass a scratch
 * rectangle and draw from one thread at a time. Each draw applies the matrix between save and
 * restore, so the canvas state is unchanged afterwards.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowRenderer
{
    private final Path arcPath = new Path();
    private final Paint pathPaint = new Paint();
    private final Paint straightPaint = new Paint();
    private final Paint radialPaint;
    private final Paint linearPaint;

    // 阴影渐变的颜色：深色、中间色、透明色
    private int darkColor;
    private int midColor;

    private int clearColor;

    public ShadowRenderer()
    {
        this(Color.BLACK);
    }

    public ShadowRenderer(int shadowColor)
    {
        setShadowColor(shadowColor);

        this.pathPaint.setColor(Color.TRANSPARENT);

        this.radialPaint = new Paint(Paint.DITHER_FLAG);
        this.radialPaint.setStyle(Paint.Style.FILL);

        // The copy takes over radialPaint's dither flag and fill style.
        this.linearPaint = new Paint(radialPaint);
    }

    public void setShadowColor(int shadowColor)
    {
        // Alphas of 68, 20 and 0 out of 255 give about 27%, 8% and 0% opacity, replacing whatever
        // alpha the colour had.
        this.darkColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        this.midColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        this.clearColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        this.straightPaint.setColor(this.darkColor);
    }

    /**
     * 绘制角落的阴影。
     *
     * @param canvas            onDraw的画布
     * @param matrix            变换矩阵
     * @param bounds            角落的范围
     * @param shadowRadius      阴影的半径
     * @param startAngle        应该是椭圆的起始角度
     * @param sweepAngle        椭圆绘制的弧线的角度，为负时渐变方向反转
     */
    public void drawCorner(Canvas canvas,
                           Matrix matrix,
                           RectF bounds,
                           int shadowRadius,
                           float startAngle,
                           float sweepAngle)
    {
        // A negative sweep flips the gradient to run from transparent at the centre to dark at the
        // rim, with no clipping and no enlarged bounds.
        final boolean reversedGradient = sweepAngle < 0;

        if (reversedGradient)
        {
            // 渐变由透明到深色
            int[] colors = radialColors;
            colors[0] = 0;
            colors[1] = clearColor;
            colors[2] = midColor;
            colors[3] = darkColor;
        }
        else
        {
            Path arcPath = this.arcPath;
            arcPath.rewind();
            arcPath.moveTo(bounds.centerX(), bounds.centerY());
            arcPath.arcTo(bounds, startAngle, sweepAngle);
            arcPath.close();

            // The wedge path is recorded on the original bounds before they grow by shadowRadius
            // on every side, so the shadow extends outward past the corner.
            bounds.inset(-shadowRadius, -shadowRadius);

            int[] colors = radialColors;
            colors[0] = 0;
            colors[1] = darkColor;
            colors[2] = midColor;
            colors[3] = clearColor;
        }

        final float radius = bounds.width() / 2f;

        // RadialGradient rejects a radius that is not positive, so empty bounds return before any
        // gradient is built.
        if (radius <= 0f)
        {
            return;
        }

        // Example: original width 24 grows to 40, so radius is 20. With shadowRadius 8 this gives
        // 1 - 8/20 = 0.6, and the positions become {0, 0.6, 0.8, 1}. The inner 0.6 matches the
        // original 12-unit wedge, and dark, mid and clear span the 8-unit band.
        final float innerRadiusFraction = 1f - (float) shadowRadius / radius;
        final float[] positions = radialPositions;
        positions[1] = innerRadiusFraction;
        positions[2] = innerRadiusFraction + ((1f - innerRadiusFraction) / 2f);

        RadialGradient radialGradient = new RadialGradient(
                bounds.centerX(), bounds.centerY(), radius, radialColors, radialPositions, Shader.TileMode.CLAMP);
        radialPaint.setShader(radialGradient);

        canvas.save();
        canvas.concat(matrix);
        // Scales the y axis by height/width so the circular gradient stretches to fit a non-square
        // bounds.
        canvas.scale(1f, bounds.height() / bounds.width());

        if (!reversedGradient)
        {
            // Excluding the original wedge keeps the shadow from painting under the shape's own
            // corner.
            canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
            canvas.drawPath(arcPath, pathPaint);
        }

        // useCenter true draws a filled pie slice instead of a thin arc outline.
        canvas.drawArc(bounds, startAngle, sweepAngle, true, radialPaint);
        canvas.restore();
    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF bounds, int shadowRadius)
    {
        // The net effect moves the top up by shadowRadius and leaves the bottom in place. Example:
        // top 10, bottom 20, radius 4 gives top 6, bottom 20, with the gradient darkest at the
        // bottom.
        bounds.bottom += shadowRadius;
        bounds.offset(0, -shadowRadius);

        final int[] linearColors = ShadowRenderer.linearColors;
        linearColors[0] = clearColor;
        linearColors[1] = midColor;
        linearColors[2] = darkColor;

        LinearGradient linearGradient = new LinearGradient(
                bounds.left, bounds.top,
                bounds.left, bounds.bottom,
                linearColors, linearPositions, Shader.TileMode.CLAMP);
        linearPaint.setShader(linearGradient);

        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, linearPaint);
        canvas.restore();
    }

    public Paint getStraightPaint()
    {
        return straightPaint;
    }

    /**
     * These shared scratch arrays are refilled by every draw call. Entries 1 and 2 of
     * radialPositions are rewritten per corner.
     */
    private static final int[] radialColors = new int[4];
    private static final float[] radialPositions = new float[]{0f, 0f, .5f, 1f};
    private static final int[] linearColors = new int[3];
    private static final float[] linearPositions = new float[]{0f, .5f, 1f};
}
