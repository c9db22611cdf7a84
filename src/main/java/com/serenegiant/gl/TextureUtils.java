/*
 * Frees an OpenGL ES texture by wrapping its single id in a one-element array for
 * glDeleteTextures.
 */
package com.serenegiant.gl;

import android.opengl.GLES10;

/**
 * テクスチャ関係のユーティリティクラス
 */
public final class TextureUtils {
	private static final float[] buffer = new float[32];

	/**
	 * テクスチャオブジェクトを破棄
	 */
	public static void deleteTexture(final int texId) {
		GLES10.glDeleteTextures(1, new int[] {texId}, 0);
	}

}
