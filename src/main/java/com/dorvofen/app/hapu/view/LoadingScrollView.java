/*
 * Turns a given view into a loading indicator that spins with the pull_rotating animation, using a
 * linear interpolator for a steady speed. The view starts hidden, and showAndStart and hideAndStop
 * change its visibility and start or clear the animation together.
 */
package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.dorvofen.app.hapu.R;

public class LoadingScrollView {
	private View refreshingView;
	private RotateAnimation refreshingAnimation;

	public LoadingScrollView(Context context, View rotateView) {
		this.refreshingView = rotateView;

		refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
				context, R.anim.pull_rotating);
		refreshingAnimation.setInterpolator(new LinearInterpolator());
		refreshingView.setVisibility(View.GONE);
	}

	public void showAndStart() {
		refreshingView.setVisibility(View.VISIBLE);
		refreshingView.startAnimation(refreshingAnimation);
	}

	public void hideAndStop() {
		refreshingView.setVisibility(View.GONE);
		refreshingView.clearAnimation();
	}
}
