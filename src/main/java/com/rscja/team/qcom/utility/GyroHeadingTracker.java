package com.rscja.team.qcom.utility;

public class GyroHeadingTracker {
	public long lastUpdateMillis; // 上一次更新角度的时间
	public float pitch = 0f;
	public float roll = 0f;
	public float lastRate = 0f; // 上一次接收到的角速度大小
	public float accelX = 0f;
	public float accelY = 0f;
	public float angle = 0f;
	public int heading = 0; // 当前方向角(0~359)

	public void reset() {
		lastUpdateMillis = 0;
		lastRate = 0f;
		pitch = 0f;
		roll = 0f;
		accelX = 0f;
		accelY = 0f;
		angle = 0f;
	}

	/**
	 * 对绕 Z 轴的角速度按时间积分，更新角度及方向角
	 *
	 * @param rate  : 绕 Z 轴角速度的大小
	 */
	public void updateAngle(final float ax, final float az, final float rate) {

		if (lastUpdateMillis > 0) {
			final float elapsedSeconds = (System.currentTimeMillis() - lastUpdateMillis) / 1000.0f;
			// Trapezoid integration over the elapsed seconds, the average of the old and new rate
			// times dt. With rate 10, lastRate 6 and 0.5 s, that is 5 - 1 = 4 degrees.
			final float deltaGyroAngle = (rate * elapsedSeconds) - ((rate - this.lastRate) * elapsedSeconds / 2.0f);
			this.angle += deltaGyroAngle;
			// Crossing ±180 wraps by 360 degrees rather than snapping, so any overshoot is
			// kept.
			if (angle > 180f) {
				angle -= 360f;
			} else if (angle < -180f) {
				angle += 360f;
			}
			// Negated so heading grows the opposite way to angle. Angle 90 gives (270.5 → 270) %
			// 360 = 270.
			heading = (int) (-angle + 360f + 0.5) % 360;
		}
		// The first call after reset only records the time and rate, because no interval exists
		// yet.
		lastUpdateMillis = System.currentTimeMillis();
		this.lastRate = rate;
	}
}
