package com.solrivo.android.main.utility;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide-in animations, as used by the slideshow.
 */
public final class AnimationFactory {

	/** The next picture slides in from the right. */
	public static Animation nextAnimation() {
		return slideIn(1f);
	}

	/** The previous picture slides in from the left. */
	public static Animation previousAnimation() {
		return slideIn(-1f);
	}

	private static Animation slideIn(float fromX) {
		// fromX is measured in parent widths: 1 starts a full width to the right, -1 a full width
		// to the left. The view ends in its own place.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		// 300 ms, well within the slideshow's 2.5 s step.
		animation.setDuration(300);
		return animation;
	}
}
