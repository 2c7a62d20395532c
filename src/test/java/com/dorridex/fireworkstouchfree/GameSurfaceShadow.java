package com.dorridex.fireworkstouchfree;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Gives each SurfaceView the host's FrameHolder, whose surface is valid and draws into a bitmap.
 */
@Implements(SurfaceView.class)
public class GameSurfaceShadow extends ShadowSurfaceView {
    private final FrameHolder holder = new FrameHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public FrameHolder getFrameHolder() {
        return holder;
    }
}
