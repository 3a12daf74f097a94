/*
 * Slows a fling by multiplying both velocities by factor on every update, and sends each step's
 * offset to the listener until the fling dies out.
 */
package com.dralania.common.app.views.gestureimageview;

public class FlingAnimation implements Animation {
	private float factor = 0.95f;
	private float velocityX;
	private float velocityY;
	private float threshold = 10.0f;
	private FlingAnimationListener listener;

	@Override
	public boolean update(GestureImageView view, long deltaTimeMillis) {
		// Offsets use the velocity from before this step's decay; velocity 1000 over 16 ms gives
		// dx 16, then velocity becomes 950.
		float dt = (float)deltaTimeMillis / 1000f;
		float dx = velocityX * dt;
		float dy = velocityY * dt;
		velocityX *= factor;
		velocityY *= factor;
		// Both axes must exceed threshold, so a fling with velocityY 0 ends after one step.
		boolean alive = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
		if (listener != null) {
			listener.onMove(dx, dy);
			if (!alive) {
				listener.onComplete();
			}
		}
		return alive;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
