package com.bravodor.mypianophone;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {
	
	static final int[] FRAME_DURATION_TABLE;
   
    //layout values
    int mStageHeight;
    int mContentHeight;
    int mYOffset;
    float mStageScaleY;
    float mStageScale;
    float mPianoOffsetX;
    float mPianoOffsetX2;
    float mPianoOffsetX3;   
    float mPianoOffsetY;    
    float mPianoOffsetY2;
    float mPianoOffsetY3;
    float mOffsetX;
    float mOffsetX2;
    float mOffsetY;
    float mOffsetY2;
    float mOffsetY3;        
    float mStopOffsetX;
    float mStopOffsetY;
    float mStopCircleRadius;
    float mLogoX;
    float mStopOffsetX2;
    float mStopOffsetY2;
    float mScaledRadiusX;
    float mScaledRadiusY;
    float mStageScaleX;    
    int mStageWidth;
    float mOffsetXCenter;
   
	private final class StageRenderer implements GLSurfaceView.Renderer {

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glClearColor(0,0,0,1);
			mStageWidth = width;
			mStageHeight = height;
			// Per-axis scale against 1280x720, so it stretches on non-16:9 surfaces.
			mStageScaleX = mStageWidth/1280f;
			mStageScaleY = mStageHeight/720f;
			gl.glViewport(0, 0, mStageWidth, mStageHeight);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// Top and bottom are swapped so y grows downward from the top-left corner, one unit
			// per pixel.
			gl.glOrthof(0, mStageWidth, mStageHeight, 0, -1, 1f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
		
			// fit a 16:9 content area into the surface, centered vertically
			if(mStageHeight > mStageWidth * 9 / 16){
				mContentHeight = mStageWidth * 9 / 16;
			}
			else {
				mContentHeight = mStageHeight;
			}
			// A 1280x800 surface gives content height 720 and a 40-pixel band above and below;
			// integer division truncates.
			mYOffset = (mStageHeight - mContentHeight) / 2;
			
			// Every layout value below is a 720-high design size times this factor; at content
			// height 1080 the factor is 1.5, so mPianoOffsetX is 153.
			mStageScale = mContentHeight/720f;
			mPianoOffsetX = mStageScale * 102f;
			mPianoOffsetX2 = mStageScale * 12f;
			mPianoOffsetX3 = mStageScale * 240f;
			mPianoOffsetY = mStageScale * 247f;
			mPianoOffsetY2 = mStageScale * 267f;
			mPianoOffsetY3 = mStageScale * 274f;
			mOffsetX = mStageScale * 290f;
			mOffsetX2 = mStageScale * 310f;
			mOffsetY = mStageScale * 326f;
			mOffsetY2 = mStageScale * 344f;
			mOffsetY3 = mStageScale * 386f;
			mStopOffsetX = mStageScale * 401f;
			mStopOffsetY = mStageScale * 411f;
			mStopCircleRadius = mStageScale * 415f;
			mStopOffsetX2 = mStageScale * 480f;
			mStopOffsetY2 = mStageScale * 62f;
			mScaledRadiusX = mStageScale * 625f;
			mScaledRadiusY = mStageScale * 66f;
			mLogoX = mStageScale * 44f;
			mOffsetXCenter = mStageWidth/2f;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glEnable(GL10.GL_ALPHA_TEST);
			gl.glEnable(GL10.GL_BLEND);
			// Source colour is added unscaled, so textures are expected to carry premultiplied
			// alpha.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			gl.glDisable(GL10.GL_DEPTH_TEST);
		          
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			layoutSprites();
		}
	}
}
