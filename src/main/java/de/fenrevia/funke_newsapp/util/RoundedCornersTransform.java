/*
 * Rounds the corners of images that Picasso loads. The source is painted through a clamped shader
 * as a rounded rectangle into a new bitmap of equal size, so the pixels outside the corners stay
 * transparent.
 */
package de.fenrevia.funke_newsapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of an image.
 */
public class RoundedCornersTransform implements Transformation {

    private static final int RADIUS_DP = 8;

    @Override
    public Bitmap transform(Bitmap source) {
        float radius = LayoutUtils.dpToPx(RADIUS_DP);
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);

        // Picasso expects the source to be recycled when a new bitmap is returned, so it must not
        // be touched after this line.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "rounded_corners_" + RADIUS_DP;
    }
}
