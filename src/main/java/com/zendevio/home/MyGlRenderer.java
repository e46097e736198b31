/*
 * OpenGL ES 1.0 renderer that only clears the surface. On creation it sets a fixed clear colour
 * and depth testing; on resize it sets a 45-degree perspective projection matching the surface's
 * aspect ratio. Each frame clears the colour and depth buffers and draws nothing.
 */
package com.zendevio.home;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyGlRenderer implements GLSurfaceView.Renderer {

    Context context;

    public MyGlRenderer(Context context) {
        this.context = context;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Colour channels are scaled from 0–255 to 0–1; for example, 100/255f is about 0.39.
        gl.glClearColor(100 / 255f, 50 / 255f, 75 / 255f, 1.0f);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                GL10.GL_NICEST);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glDisable(GL10.GL_DITHER);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        //set world
        if (height == 0) height = 1;
        float aspectRatio = (float) width / height;
        gl.glViewport(0,0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Only depths between 0.1 and 100 units from the eye fall inside the view volume.
        GLU.gluPerspective(gl, 45f, aspectRatio, 0.1f, 100.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }


}
