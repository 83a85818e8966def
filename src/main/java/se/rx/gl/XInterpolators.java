/*
 * Hands out one shared instance each of four Android interpolator types, creating each lazily on
 * first request and returning the same object afterwards.
 */
package se.rx.gl;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class XInterpolators
{
	/**
	 * Each stays null until its getter first runs and is never reset afterwards.
	 */
	private static AccelerateInterpolator sAccelerateInterpolator;
	private static AccelerateDecelerateInterpolator sAccelerateDecelerateInterpolator;
	private static DecelerateInterpolator sDecelerateInterpolator;
	private static LinearInterpolator sLinearInterpolator;
	
	public static AccelerateInterpolator getAccelerateInterpolator()
	{
		// The default constructor is used, so the curve keeps the platform's default factor.
		if (sAccelerateInterpolator == null)
			sAccelerateInterpolator = new AccelerateInterpolator();
		
		return sAccelerateInterpolator;
	}

	public static AccelerateDecelerateInterpolator getAccelerateDecelerateInterpolator()
	{
		if (sAccelerateDecelerateInterpolator == null)
			sAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
		
		return sAccelerateDecelerateInterpolator;
	}

	public static DecelerateInterpolator getDecelerateInterpolator()
	{
		if (sDecelerateInterpolator == null)
			sDecelerateInterpolator = new DecelerateInterpolator();
		
		return sDecelerateInterpolator;
	}
	
	/**
	 * A linear interpolator has no parameters, so one instance serves every caller.
	 */
	public static LinearInterpolator getLinearInterpolator()
	{
		if (sLinearInterpolator == null)
			sLinearInterpolator = new LinearInterpolator();

		return sLinearInterpolator;
	}
}
