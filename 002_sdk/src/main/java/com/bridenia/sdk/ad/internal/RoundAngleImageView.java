/*
 * An ImageView whose drawing is clipped to a rectangle with 5 dp rounded corners.
 */
package com.bridenia.sdk.ad.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

import com.bridenia.sdk.ad.util.Dips;

/**
 * ImageView whose background and image are drawn inside round corners.
 */
public class RoundAngleImageView extends ImageView {
	private final Path clip = new Path();
	private final RectF bounds = new RectF();
	private final float radius;

	public RoundAngleImageView(Context context) {
		super(context);
		// The radius is fixed in pixels once, at construction: 10 px at a density of 2.
		radius = Dips.asIntPixels(context, 5);
	}

	@Override
	public void draw(Canvas canvas) {
		// The path is rebuilt on every draw so it follows size changes; the Path and RectF are
		// reused, so no objects are allocated per frame.
		bounds.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// Save and restore keep the clip from leaking into what is drawn after this view.
		int saved = canvas.save();
		canvas.clipPath(clip);
		super.draw(canvas);
		canvas.restoreToCount(saved);
	}
}
