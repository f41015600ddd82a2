/*
 * Stand-in for Cocos2d-x's Cocos2dxGLSurfaceView, which is not served: no renderer and no GL thread.
 * queueEvent runs the event at once, where the engine would run it on its GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView instance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    @Override
    public void queueEvent(Runnable event) {
        event.run();
    }
}
