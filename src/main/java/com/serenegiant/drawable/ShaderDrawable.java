/*
 * Fills the drawable's whole canvas clip with a caller-supplied Shader and paints nothing until
 * one is set. Alpha and color filter go to the shared Paint. A draw filter built once at
 * construction clears chosen Paint flags during each draw.
 */
package com.serenegiant.drawable;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * setShaderでセットしたShaderで描画領域全体を塗りつぶすDrawable
 */
public final class ShaderDrawable extends Drawable {

	private final Paint paint = new Paint();
	private final DrawFilter drawFilter;
	private Shader shader;

	public ShaderDrawable() {
		this(0);
	}

	/**
	 *
	 * @param aaLevel 描画時にクリアするPaintのフラグ
	 */
	public ShaderDrawable(final int aaLevel) {
		// aaLevel becomes the clear-bit mask, and no bits are set. Passing Paint.ANTI_ALIAS_FLAG
		// turns antialiasing off while drawing, and 0 leaves the flags untouched.
		drawFilter = new PaintFlagsDrawFilter(aaLevel, 0);
	}

	@Override
	public final void draw(final Canvas canvas) {
		if (shader != null) {
			// The canvas's previous draw filter is put back after the fill, so the swap does not
			// leak into later drawing on the same canvas.
			final int save = canvas.save();
			final DrawFilter oldFilter = canvas.getDrawFilter();
			canvas.setDrawFilter(drawFilter);
			paint.setShader(shader);
			canvas.drawPaint(paint);
			canvas.setDrawFilter(oldFilter);
			canvas.restoreToCount(save);
		}
	}

	@Override
	public final void setAlpha(final int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public final void setColorFilter(final ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	@SuppressLint("Override")
	public final ColorFilter getColorFilter() {
		return paint.getColorFilter();
	}

	@Override
	public final int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	public final Shader setShader(final Shader shader) {
		if (this.shader != shader) {
			this.shader = shader;
		}
		return shader;
	}
}
