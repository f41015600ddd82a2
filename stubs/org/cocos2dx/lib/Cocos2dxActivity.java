/*
 * Stand-in for Cocos2d-x's Cocos2dxActivity, which is not served: the engine is not rebuilt here.
 * It only makes the game view its content, so that the project's activity can run.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
