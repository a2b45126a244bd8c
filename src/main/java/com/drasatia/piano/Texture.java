/*
 * Keeps one decoded atlas bitmap for all instances and gives each instance its own GL texture,
 * copied from a rectangle of that atlas. Calls must go in order: loadBitmap, then uploadRegion on
 * the thread that owns the GL context, then bind and draw while a frame is drawn. draw sets only
 * texture coordinates and the matrix, and leaves vertex setup to the caller.
 */
package com.drasatia.piano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import javax.microedition.khronos.opengles.GL10;

/**
 * A sprite cut from the shared atlas. loadBitmap decodes the atlas once; uploadRegion, on the GL
 * thread, puts one rectangle of it into a texture of its own; draw fills a screen rectangle with it,
 * turned about its centre, on the unit quad that the caller has set as vertex pointer.
 */
public class Texture {
    /**
     * Shared by every instance and read by uploadRegion, so loadBitmap must run first or cutting a
     * region fails on null.
     */
    static Bitmap atlas;

    public int textureWidth;
    public int textureHeight;
    private final int[] textureId = new int[1];
    // One texture coordinate per corner of the unit quad: bottom-left, bottom-right, top-left,
    // top-right, with y down the screen.
    private final FloatBuffer texCoords = ByteBuffer.allocateDirect(4 * 8).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[] { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f });

    public static void loadBitmap(int resId, Context context) {
        atlas = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public void uploadRegion(int x, int y, int width, int height) {
        textureWidth = width;
        textureHeight = height;
        Bitmap region = Bitmap.createBitmap(atlas, x, y, width, height);
        GLES10.glGenTextures(1, textureId, 0);
        GLES10.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
        // Nearest filtering when shrinking and linear when enlarging. No mipmaps are made, so a
        // min filter that needs them would leave the texture incomplete and it would not draw.
        GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, region, 0);
        // texImage2D has already copied the pixels into GL, so the cut bitmap can be freed at
        // once; the atlas stays for later regions.
        region.recycle();
    }

    public void bind(GL10 gl, int wrap) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
    }

    public void draw(GL10 gl, float x, float y, float width, float height, float angle) {
        texCoords.position(0);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glPushMatrix();
        // Transforms apply to the vertices in reverse order: scale to size, turn by angle degrees
        // about z, then move to the centre. For example x=10, y=20, width 40 and height 60 give a
        // centre of (30, 50).
        gl.glTranslatef(x + width / 2, y + height / 2, 0);
        gl.glRotatef(angle, 0, 0, 1);
        gl.glScalef(width, height, 1);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        // Restores the caller's matrix, so each draw's transform stays local to it.
        gl.glPopMatrix();
    }
}
