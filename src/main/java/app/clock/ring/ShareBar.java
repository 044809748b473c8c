/*
 * Draws a row of theme swatches along the bottom of the screen over a faint white band, each
 * swatch being a tilted square outline filled with its theme gradient. Other code sets the shared
 * static state between frames: the horizontal scroll, the band fade, one slide-in offset per style
 * id and three share flags. drawShareBar reads this state on every call. When drawing only free
 * themes, it overlays a social or lock icon on swatches that are not yet unlocked.
 */
package app.clock.ring;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import app.alarm.AppGlobals;
import app.alarm.ScreenMetrics;
import app.alarm2.BitmapCache;
import app.alarm2.GlowGradient;
import app.alarm2.ThemeManager;

import com.garmerel.neonalarm.R;

public class ShareBar {
	private static float scrollOffset;
	private static float fade;

	private static boolean facebookShared;
	private static boolean twitterShared;
	private static boolean googlePlusShared;

	private static final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Slide-in amount per style id: 1 puts a swatch in its resting row and 0 drops it three icon
	 * heights lower. Ids outside 0–15 are ignored by setItemOffset.
	 */
	private static final float[] itemOffsets = new float[16];

	public static void drawShareBar(Canvas c, boolean onlyFree) {
		if (ThemeManager.getThemes() == null) {
			return;
		}

		// Gap between the swatches and the bottom edge, e.g. a height of 1120 gives 40.
		final int iconsPadding = ScreenMetrics.getHeight() / 28;

		c.save();
		c.translate(ScreenMetrics.getLeftMargin(), 0);
		
		// The reset clears the shader and stroke style left from the previous frame, so the band
		// is drawn as a plain fill.
		iconPaint.reset();
		iconPaint.setColor(AppGlobals.withAlpha(0xffffffff, fade * 0.0625f));
		c.drawRect(0, ScreenMetrics.getHeight() - ScreenMetrics.getIconSize() * 1.8f, ScreenMetrics.getWidth(), ScreenMetrics.getHeight(), iconPaint);
		iconPaint.setAlpha(255);

		for (GlowGradient gradient : ThemeManager.getThemes()) {
			// Horizontal start of a swatch from its style id: each id takes one icon width plus
			// half a spacing, e.g. iconSize 100, spacing 40, id 3 gives 3*100 + 3*40/2 = 360.
			final int index = (int) (gradient.getStyleId() * ScreenMetrics.getIconSize() + gradient.getStyleId() * ScreenMetrics.getItemSpacing() / 2);

			final int left = (int) (ScreenMetrics.getItemSpacing() + index + scrollOffset);
			// With an offset of 1 the swatch sits iconsPadding above the bottom edge; with 0.5 it
			// is 1.5 icon sizes lower.
			final int top = (int) (ScreenMetrics.getHeight() - iconsPadding - ScreenMetrics.getIconSize() + ScreenMetrics.getIconSize() * 3f * (1f - itemOffsets[gradient.getStyleId()]));

			c.save();
			c.translate(left, top + ScreenMetrics.getBottomOffset());

			// Active themes get a brighter and slightly thicker outline.
			iconPaint.setColor(gradient.isActive() ? 0xff999999 : 0xff444444);
			iconPaint.setStrokeWidth(gradient.isActive() ? ScreenMetrics.getIconSize() / 25f : ScreenMetrics.getIconSize() / 30f);
			iconPaint.setStyle(Style.STROKE);
 			
			// Outline and gradient fill are each rotated about the swatch centre by the shared
			// tilt angle, so both line up.
			c.save();
			c.rotate(ScreenMetrics.getTiltAngle(), ScreenMetrics.getIconSize() / 2, ScreenMetrics.getIconSize() / 2);
			c.drawRect(0, 0, ScreenMetrics.getIconSize(), ScreenMetrics.getIconSize(), iconPaint);
			c.restore();

			iconPaint.setStyle(Style.FILL);
			iconPaint.setShader(gradient.getGradient());
			
			c.save();
			c.rotate(ScreenMetrics.getTiltAngle(), ScreenMetrics.getIconSize() / 2, ScreenMetrics.getIconSize() / 2);
			c.drawRect(0, 0, ScreenMetrics.getIconSize(), ScreenMetrics.getIconSize(), iconPaint);
			c.restore();
			
			// The shader is cleared so the overlay icons below are not painted through the
			// gradient.
			iconPaint.setShader(null);
			
			// Styles 3, 4 and 5 show their social icon until the matching share flag is set;
			// styles above 5 always show a lock.
			if (onlyFree) {
				if (gradient.getStyleId() == 3 && !facebookShared) {
					drawIcon(c, R.drawable.facebook);
				} else if (gradient.getStyleId() == 4 && !twitterShared) {
					drawIcon(c, R.drawable.twitter);
				} else if (gradient.getStyleId() == 5 && !googlePlusShared) {
					drawIcon(c, R.drawable.googleplus);
				} else if (gradient.getStyleId() > 5) {
					drawIcon(c, R.drawable.lock);
				}
			}
			
			c.restore();
		}
		
		c.restore();
	}

	public static int getVisibleCount() {
		// Number of item slots scrolled past, capped at 15, e.g. scroll -400, spacing 40, icon 100
		// gives (400-40)/120 = 3. The int cast truncates toward zero.
		return (int) Math.min(15, (Math.abs(scrollOffset) - ScreenMetrics.getItemSpacing()) / (ScreenMetrics.getIconSize() + ScreenMetrics.getItemSpacing() / 2));
	}
	
	public static int getContentWidth() {
		// Result is counted in item slots, not pixels: the slots scrolled past plus those fitting
		// across the screen, e.g. 3 + 1080/120 rounds to 12.
		return (int)Math.round(getVisibleCount() + (ScreenMetrics.getWidth() / (ScreenMetrics.getIconSize() + ScreenMetrics.getItemSpacing() / 2f)));
	}

	public static float getScrollOffset() {
		return scrollOffset;
	}
	
	public static void setItemOffset(int index, float offset) {
		if (index < itemOffsets.length && index >= 0) {
			itemOffsets[index] = offset;
		}
	}
	
	public static boolean isTwitterShared() {
		return twitterShared;
	}
	
	public static boolean isFacebookShared() {
		return facebookShared;
	}
	
	public static boolean isGooglePlusShared() {
		return googlePlusShared;
	}

	public static void setFacebookShared(boolean facebookShared) {
		ShareBar.facebookShared = facebookShared;
	}

	public static void setGooglePlusShared(boolean googlePlusShared) {
		ShareBar.googlePlusShared = googlePlusShared;
	}

	public static void setFade(float value) {
		fade = value;
	}

	public static void setTwitterShared(boolean value) {
		twitterShared = value;
	}

	public static void setScrollOffset(float value) {
		scrollOffset = value;
	}

	private static void drawIcon(Canvas c, int res) {
		// Filtering smooths the bitmap when it is scaled into the icon bounds.
		iconPaint.setFilterBitmap(true);
		
		c.save();
		// The caller has already translated to the swatch origin, so the rotation pivots on the
		// centre of the icon bounds.
		c.rotate(ScreenMetrics.getTiltAngle(), (int) (ScreenMetrics.getIconBounds().width() / 2), (int) (ScreenMetrics.getIconBounds().height() / 2));
		
		// Nothing is drawn until the bitmap is in the cache.
		if (BitmapCache.hasBitmap(res)) {
			c.drawBitmap(BitmapCache.getBitmap(res), null, ScreenMetrics.getIconBounds(), iconPaint);
		}
		
		c.restore();
	}
}
