/*
 * View animation that turns a view about a vertical axis through (centerX, centerY), blending the
 * angle from fromDegrees to toDegrees while moving it along Z.
 */
package com.dorvofen.app.hapu.activity.main.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴的 3D 翻转动画：从 fromDegrees 转到 toDegrees，同时沿 Z 轴推远（reverse 为 true）或拉近到 depthZ
 */
public class Rotate3D extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private final boolean reverse;
    private Camera camera;

    public Rotate3D(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The framework calls initialize before any applyTransformation call, so camera is never
        // null while a frame is drawn.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend of the angle. For example, 0 to 90 degrees at interpolatedTime 0.5 gives 45
        // degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        camera.save();
        // With reverse set, depth grows from 0 to depthZ; without it, depth shrinks from depthZ to
        // 0. With depthZ 300 at time 0.25, the depth is 75 with reverse set and 225 without.
        camera.translate(0, 0, reverse ? depthZ * interpolatedTime : depthZ * (1 - interpolatedTime));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // The camera matrix turns about the origin. Shifting by -center before it and +center
        // after it makes the turn happen about (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
