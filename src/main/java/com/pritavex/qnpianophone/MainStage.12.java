package com.pritavex.qnpianophone;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {

	static final int[] KEY_OFFSETS_C;

	int surfaceWidth;
	int surfaceHeight;

	int gameHeight;
	int marginTop;
	float scale;
	float scaleX;
	float scaleY;

	float leftInset;
	float offsetXD;
	float lowerInset;
	float offsetXE;
	float posC;
	float halfWidth;
	float indicatorGapA;
	float indicatorSizeB;
	float indicatorOffsetY;
	float indicatorSizeC;
	float indicatorSizeD;
	float indicatorGapB;
	float indicatorOffsetB;
	float indicatorSizeE;
	float bottomOffset;
	float indicatorSizeF;
	float indicatorOffsetA;
	float bigOffsetX;
	float indicatorOffsetC;
	float centerX;

	// Sets up the GL state and recomputes the layout values scaled to a 1280x720 reference.
	private final class StageRenderer implements GLSurfaceView.Renderer {

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {

			gl.glClearColor(0, 0, 0, 1);

			surfaceWidth = w;
			surfaceHeight = h;
			scaleX = (float) surfaceWidth / 1280;
			scaleY = (float) surfaceHeight / 720;

			gl.glViewport(0, 0, surfaceWidth, surfaceHeight);

			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// With top 0 and bottom surfaceHeight, the origin is top-left, y grows downward, and
			// one unit is one pixel.
			gl.glOrthof(0, surfaceWidth, surfaceHeight, 0, -1, 1);

			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();

			// Keep a 16:9 play area, centred vertically
			if (surfaceHeight > surfaceWidth * 9 / 16) {
				// Integer division truncates, so a width of 1000 gives 562.
				gameHeight = surfaceWidth * 9 / 16;
			} else {
				gameHeight = surfaceHeight;
			}
			// Leftover height is split evenly; at 1920x1200 that is 60 pixels above and 60 below.
			marginTop = (surfaceHeight - gameHeight) / 2;
			// Scale follows the 16:9 play area, not the full surface, so the values below keep
			// their proportions. For example, a 1920x1200 surface gives gameHeight 1080, scale 1.5
			// and leftInset 153.
			scale = (float) gameHeight / 720;

			leftInset = 102 * scale;
			offsetXD = 12 * scale;
			lowerInset = 240 * scale;
			offsetXE = 247 * scale;
			posC = 267 * scale;
			halfWidth = 274 * scale;
			indicatorGapA = 290 * scale;
			indicatorSizeB = 310 * scale;
			indicatorOffsetY = 326 * scale;
			indicatorSizeC = 344 * scale;
			indicatorSizeD = 386 * scale;
			indicatorGapB = 401 * scale;
			indicatorOffsetB = 411 * scale;
			indicatorSizeE = 415 * scale;
			indicatorSizeF = 480 * scale;
			indicatorOffsetA = 62 * scale;
			bigOffsetX = 625 * scale;
			indicatorOffsetC = 66 * scale;
			bottomOffset = 44 * scale;
			centerX = surfaceWidth / 2f;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glEnable(GL10.GL_ALPHA_TEST);
			gl.glEnable(GL10.GL_BLEND);
			// Source factor GL_ONE expects texture colours already premultiplied by alpha.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDisable(GL10.GL_DEPTH_TEST);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			layoutSprites();
		}

	}

}
