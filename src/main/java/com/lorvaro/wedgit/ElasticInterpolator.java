/*
 * Maps animation progress t to an elastic curve: a sine wave scaled by a power of 2, using the
 * given amplitude and period. The type field picks the in, out or in-out form; any other type
 * returns 0 for every t. Each form returns 0 at t=0 and 1 at t>=1.
 */
package com.lorvaro.wedgit;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
	private int type;
	private float amplitude;
	private float period;

	public ElasticInterpolator(int type, float amplitude, float period) {
		this.type = type;
		this.amplitude = amplitude;
		this.period = period;
	}

	public float getInterpolation(float t) {

		return (type == EasingType.IN) ? in(t, amplitude, period) :
				(type == EasingType.OUT) ? out(t, amplitude, period) :
				(type == EasingType.INOUT) ? inout(t, amplitude, period) : 0;

	}

	private float in(float t, float a, float p) {
		if (t == 0)
			return 0;
		if (t >= 1)
			return 1;
		float s;
		// A period of 0 falls back to 0.3; inout uses 0.45 instead.
		if (p == 0)
			p = 0.3f;
		// An amplitude below 1 is raised to 1 with phase p/4; a larger amplitude takes its phase
		// from asin(1/a) so the curve still passes through its end value.
		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else {
			s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
		}
		return (float) -(a * Math.pow(2.0, 10 * (t -= 1)) * Math.sin((t - s)
				* (2 * Math.PI) / p));

	}

	private float out(float t, float a, float p) {
		if (t == 0)
			return 0;
		if (t >= 1)
			return 1;
		float s;
		if (p == 0)
			p = 0.3f;
		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else {
			s = (float) (Math.asin(1 / a) * (p / (2 * Math.PI)));
		}
		// Example: t=0.5, a=1, p=0.3 gives s=0.075, 2^-5=0.03125, and a sine of (0.425*2π/0.3),
		// which is 0.5. The result is 1.0156, overshooting past 1 before settling.
		return (float) (a * Math.pow(2.0, -10 * t)
				* Math.sin((t - s) * (2 * Math.PI) / p) + 1);

	}

	private float inout(float t, float a, float p) {
		if (t == 0)
			return 0;
		if (t >= 1)
			return 1;
		float s;
		if (p == 0)
			p = 0.45000002f;
		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else {
			s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
		}
		// t is doubled. The first half uses the in form scaled by 0.5 and the second half the out
		// form scaled by 0.5 and offset to 1.
		if ((t *= 2) < 1)
			return (float) (-.5 * (a * Math.pow(2, 10 * (t -= 1)) * Math
					.sin((t - s) * (2 * Math.PI) / p)));
		return (float) (a * Math.pow(2, -10 * (t -= 1)) * Math
				.sin((t - s) * (2 * Math.PI) / p) * .5 + 1);

	}
}
