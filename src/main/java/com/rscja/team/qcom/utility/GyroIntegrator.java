/*
 * Integrates gyro angular-rate samples over wall-clock time into an angle kept near ±180 degrees
 * and a rounded 0–359 heading. Call update once per sample; the first call after construction or
 * reset only records the time and rate.
 */
package com.rscja.team.qcom.utility;

public class GyroIntegrator {
	public long lastTimeMillis = 0;
	public float lastRate = 0;
	public float angle = 0f;
	public float speedX = 0.0f, speedY = 0.0f, offsetX = 0.0f, offsetY = 0.0f;
	public int heading = 0;

	public void reset() {
		lastTimeMillis = 0;
		lastRate = 0;
		speedX = 0.0f;
		speedY = 0.0f;
		offsetX = 0.0f;
		offsetY = 0.0f;
		angle = 0f;
	}

	public void update(float x, float y, float gyro) {
		if (lastTimeMillis > 0) {
			float intervalTimeS = (System.currentTimeMillis() - lastTimeMillis) / 1000.0f;
			// trapezoidal integration of the angular rate
			float deltaAngle = gyro * intervalTimeS - ((gyro - lastRate) * intervalTimeS) / 2;
			angle += deltaAngle;
			if (angle > 180.0f) {
				angle -= 360.0f;
			} else if (angle < -180.0f) {
				angle += 360.0f;
			}
			// Negates the angle and rounds, e.g. angle 90 gives 270.5, so 270, and angle -10.4
			// gives 370.9, so 370 % 360 = 10.
			heading = ((int) (-angle + 360f + 0.5)) % 360;
		}
		lastTimeMillis = System.currentTimeMillis();
		lastRate = gyro;
	}
}
