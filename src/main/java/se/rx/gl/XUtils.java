package se.rx.gl;

import android.graphics.RectF;

import se.rx.gl.interfaces.XBounds;

public class XUtils
{
	private XUtils(){}

	/**
	 * Clamps value to min..max.
	 */
	public static int minMax(int min, int max, int value)
	{
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Fixed bounds of the given rectangle, for laying views out in a part of the scene.
	 */
	public static XBounds getBoundsFor(float x, float y, float width, float height)
	{
		final RectF bounds = new RectF(x, y, x + width, y + height);
		return new XBounds()
		{
			@Override
			public RectF getBounds()
			{
				return bounds;
			}
		};
	}
}
