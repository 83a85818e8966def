/*
 * Keeps bitmaps built from drawable resources in one shared map, keyed by ids the caller chooses.
 * The add methods decode or draw a resource at a requested size and store it. They reuse an
 * existing entry when its size already matches, and otherwise recycle it first. getBitmap then
 * looks the id up, and a per-entry keep-in-memory flag decides what removeNonKeepInMemoryBitmaps
 * drops.
 */
package se.rx.gl.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A flyweight object that holds references to commonly used bitmaps
 *
 * This class is not thread safe and should not be used from multiple threads
 */
public class XBitmapCache {
	private static XBitmapCache sXBitmapCache;
	private Resources mResources;
	private LinkedHashMap<Integer, CachedBitmap> mBitmapHashMap;
	private static final int INITIAL_CAPACITY = 32; //initial capacity of the bitmap map
	private final Paint mFilteredPaint;
	
	private XBitmapCache(Resources resources) {
		mBitmapHashMap = new LinkedHashMap<Integer, CachedBitmap>(INITIAL_CAPACITY);
		mResources = resources;
		mFilteredPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}
	
	/**
	 * Resources are only read on the first call; later calls return the existing instance whatever
	 * they pass.
	 */
	public static XBitmapCache getInstance(Resources resources) {
		if (sXBitmapCache == null) {
			sXBitmapCache = new XBitmapCache(resources);
		}
		return sXBitmapCache;
	}
	
	/**
	 * Entries flagged to stay in memory survive; all others leave the map.
	 */
	public void removeNonKeepInMemoryBitmaps() {
		Iterator<Map.Entry<Integer, CachedBitmap> > i = mBitmapHashMap.entrySet().iterator();
		while (i.hasNext()) {
			CachedBitmap bitmap = i.next().getValue();
			if (!bitmap.keepInMemory()) {
				i.remove();
			}
		}
	}
	
	/**
	 * Unknown ids are ignored. A known entry's bitmap is recycled before the entry is removed, so
	 * callers must stop using it.
	 */
	public void removeBitmap(int bitmapId) {
		CachedBitmap bitmap = mBitmapHashMap.get(bitmapId);
		if (bitmap != null) {
			bitmap.recycle();
			mBitmapHashMap.remove(bitmapId);
		}
	}
	
	/**
	 * An entry already at the requested size is kept unchanged, including its keep-in-memory flag;
	 * any other entry is recycled and rebuilt.
	 */
	public void addNinePatch(int destBitmapId, int sourceBitmapId, int width, int height, boolean keepInMemory) {
		CachedBitmap cachedBitmap = mBitmapHashMap.get(destBitmapId);
		if (cachedBitmap != null) {
			Bitmap bitmap = cachedBitmap.getBitmap();
			if (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height) {
				return;
			} else {
				cachedBitmap.recycle();
				mBitmapHashMap.remove(destBitmapId);
			}
		}
		
		NinePatchDrawable d = (NinePatchDrawable) mResources.getDrawable(sourceBitmapId);
		if (d != null) {
			d.setBounds(0, 0, width, height);
			// The nine-patch is stretched to the full size and drawn into a new bitmap, so the
			// cache holds a flat image rather than the drawable.
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			d.draw(new Canvas(b));
			mBitmapHashMap.put(destBitmapId, new CachedBitmap(b, keepInMemory));
		}
	}
	
	public void addScaledBitmap(int destBitmapId, int sourceBitmapId, int width, int height) {
		addScaledBitmap(destBitmapId, sourceBitmapId, width, height, false, null);
	}
	
	public void addScaledBitmap(int destBitmapId, int sourceBitmapId, int width, int height, ColorFilter filter) {
		addScaledBitmap(destBitmapId, sourceBitmapId, width, height, false, filter);
	}
	
	/**
	 * A color filter always forces a rebuild, since a cached entry does not record which filter it
	 * was drawn with.
	 */
	public void addScaledBitmap(int destBitmapId, int sourceBitmapId, int width, int height, boolean keepInMemory, ColorFilter filter) {
		CachedBitmap cachedBitmap = mBitmapHashMap.get(destBitmapId);
		if (cachedBitmap != null) {
			Bitmap bitmap = cachedBitmap.getBitmap();
			if (filter == null && bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height) {
				return;
			} else {
				cachedBitmap.recycle();
				mBitmapHashMap.remove(destBitmapId);
			}
		}

		Bitmap b = BitmapFactory.decodeResource(mResources, sourceBitmapId);
		// A decoded resource already at the right size and with no filter is stored as is,
		// avoiding a copy.
		if (filter == null && b.getWidth() == width && b.getHeight() == height) {
			mBitmapHashMap.put(destBitmapId, new CachedBitmap(b, keepInMemory));
		} else {
			Bitmap n = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(n);
			if (filter != null) {
				// The paint is shared, so the filter is cleared after drawing; otherwise a later
				// call without a filter would inherit it.
				mFilteredPaint.setColorFilter(filter);
			}
			c.drawBitmap(b, null, new Rect(0, 0, width, height),
					mFilteredPaint);
			if (filter != null) {
				mFilteredPaint.setColorFilter(null);
			}
			// Only the scaled copy is kept, so the decoded source is recycled.
			b.recycle();
			mBitmapHashMap.put(destBitmapId, new CachedBitmap(n, keepInMemory));
		}
	}
	
	
	/**
	 * An id that was never added, or was removed, throws IllegalArgumentException instead of
	 * returning null.
	 */
	public final Bitmap getBitmap(int bitmapId) {
		CachedBitmap cachedBitmap = mBitmapHashMap.get(bitmapId);
		if (cachedBitmap == null) {
			throw new IllegalArgumentException();
		}
		return cachedBitmap.getBitmap();
	}
	
	private class CachedBitmap {
		private Bitmap mBitmap;
		private boolean mKeepInMemory;
		public CachedBitmap(Bitmap bitmap, boolean keepInMemory) {
			mBitmap = bitmap;
			mKeepInMemory = keepInMemory;
		}

		public boolean keepInMemory() {
			return mKeepInMemory;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}

		public void recycle() {
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}
	}
}
