/*
 * Paints a neon clock face onto a Canvas using only static state. drawGlowRing fills the screen
 * with a theme-coloured radial gradient, layers faint ripple circles around the ring, then strokes
 * the ring and edges it with two dark XOR lines. drawTitle writes the hour, plus a lower-cased
 * suffix in 12-hour mode, centred on the ring and turned by the screen rotation. On a cache miss
 * it draws the text directly and then renders the same layout into a cached bitmap, which later
 * calls blit while the hour and width stay unchanged.
 */
package app.clock.ring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import app.alarm.AppGlobals;
import app.alarm.ScreenMetrics;
import app.alarm2.ThemeManager;

import com.garmerel.neonalarm.controller.MainScreen;

public class GlowPainter{
	/**
	 * Used by both drawTitle paths; reconfigured when the width changes, and its text size is
	 * overwritten before each line of text.
	 */
	private static final Paint sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Starts at -1 so the first drawTitle call normally reconfigures sharedPaint.
	 */
	private static float cachedWidth = -1;
	/**
	 * Together with cachedSize, this is the key for cachedBitmap: the hour string and the int
	 * width it was rendered at; endOfHour and the 24-hour setting are not part of the key.
	 */
	private static String cachedText = "";
	private static int cachedSize;
	private static Bitmap cachedBitmap;
	/**
	 * Set while a render is in progress, so an overlapping renderTitleBitmap call returns without
	 * rendering.
	 */
	private static boolean rendering;

	/**
	 * Resets p completely before applying the font, the ScreenMetrics shader and centred
	 * alignment, so no earlier text size or xfermode carries over.
	 */
	private static synchronized void configurePaint(Paint p){
		p.reset();
		p.setAntiAlias(true);
		p.setTypeface(AppGlobals.getFontRegular());
		p.setShader(ScreenMetrics.getTextShader());
		p.setTextAlign(Paint.Align.CENTER);
		p.setDither(true);
		p.setFilterBitmap(true);
	}

	public static void drawTitle(Canvas canvas, String hour, String endOfHour){
		if(cachedWidth != ScreenMetrics.getWidth()){
			configurePaint(sharedPaint);
			cachedWidth = ScreenMetrics.getWidth();
		}
		// the pre-rendered bitmap is only reused while text and width still match
		if(!cachedText.equals(hour) || cachedSize != ScreenMetrics.getWidth() || cachedBitmap == null || cachedBitmap.isRecycled() || AppState.isPreview()){
			// Cache miss: the origin moves to the ring centre and is then rotated, so the text
			// turns with the screen.
			canvas.save();
			canvas.translate(ScreenMetrics.getOffsetX() + ScreenMetrics.getWidth() / 2f, ScreenMetrics.getCenterY());
			canvas.rotate(ScreenMetrics.getRotation(), 0, 0);
			if(AppGlobals.is24Hour()){
				// Text size scales with width: at width 1080 the hour is about 203.8 px and the
				// suffix about 158.8 px. The hour's baseline is radius/5 below centre when it
				// stands alone, or radius/10 when the suffix follows at radius/2.
				sharedPaint.setTextSize(ScreenMetrics.getWidth() / 5.3f);
				canvas.drawText(hour, 0, ScreenMetrics.getRadius() / 5f, sharedPaint);
			}else{
				sharedPaint.setTextSize(ScreenMetrics.getWidth() / 5.3f);
				canvas.drawText(hour, 0, ScreenMetrics.getRadius() / 10f, sharedPaint);
				sharedPaint.setTextSize(ScreenMetrics.getWidth() / 6.8f);
				canvas.drawText(endOfHour.toLowerCase(), 0, ScreenMetrics.getRadius() / 2f, sharedPaint);
			}
			canvas.restore();
			// Preview never fills the cache, so every preview frame takes this live path.
			if(AppState.isPreview()) return;
			renderTitleBitmap(hour, endOfHour);
		}else{
			canvas.save();
			canvas.translate(ScreenMetrics.getOffsetX()+ScreenMetrics.getWidth()/2f, ScreenMetrics.getCenterY());
			canvas.rotate(ScreenMetrics.getRotation(), 0, 0);
			// The bitmap is 2*radius square with the text laid out about its centre, so offsetting
			// by half its size puts that centre on the rotated origin.
			canvas.drawBitmap(cachedBitmap, -cachedBitmap.getWidth()/2, -cachedBitmap.getHeight()/2, sharedPaint);
			canvas.restore();
		}
	}

	private static synchronized void renderTitleBitmap(final String hour, final String endOfHour){
		if(rendering) return;
		rendering = true;
		new Thread(new Runnable(){
			@Override
			public void run(){
				// The old bitmap is recycled before it is replaced; drawTitle treats a recycled
				// bitmap as a cache miss.
				if(cachedBitmap != null) cachedBitmap.recycle();
				Paint p = new Paint();
				configurePaint(p);

				// ARGB_4444 uses half the memory of ARGB_8888 at the cost of colour depth.
				cachedBitmap = Bitmap.createBitmap((int) (2 * ScreenMetrics.getRadius()), (int) (2 * ScreenMetrics.getRadius()), Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(cachedBitmap);
				canvas.save();
				canvas.translate(cachedBitmap.getWidth()/2, cachedBitmap.getHeight()/2);
				if(AppGlobals.is24Hour()){
					p.setTextSize(ScreenMetrics.getWidth() / 5.3f);
					canvas.drawText(hour, 0, ScreenMetrics.getRadius() / 5f, p);
				}else{
					p.setTextSize(ScreenMetrics.getWidth() / 5.3f);
					canvas.drawText(hour, 0, ScreenMetrics.getRadius() / 10f, p);
					p.setTextSize(ScreenMetrics.getWidth() / 6.8f);
					canvas.drawText(endOfHour.toLowerCase(), 0, ScreenMetrics.getRadius() / 2f, p);
				}
				canvas.restore();
				cachedBitmap.prepareToDraw();
				// The key is written only after drawing finishes, and a redraw is then requested
				// so the next frame can take the bitmap path.
				cachedText = hour;
				cachedSize = ScreenMetrics.getWidth();

				MainScreen.requestRedraw();
				rendering = false;
			}
		}).run();
	}

	public static void drawGlow(Canvas canvas){
		drawGlowRing(canvas, false);
	}

	public static void drawGlowRing(Canvas canvas, boolean offset){
		// Returns without drawing when no theme is selected or the screen has no size yet.
		if(ThemeManager.getSelectedTheme() == null) return;
		// Centres below add off/2, so the ring drops by a quarter of the status bar height; the
		// ripples ignore off.
		float off = offset ? (AppGlobals.getStatusBarHeight()/2f): 0;
		if(ScreenMetrics.getHeight() == 0 || ScreenMetrics.getWidth() == 0) return;

		float size = ScreenMetrics.getHeight()*ThemeManager.getSelectedTheme().getGradientCenterRatio();

		// The gradient is centred at width/2 and height*ratio down, with a radius of 1.5*height,
		// e.g. 2880 for height 1920.
		RadialGradient radialGradient = new RadialGradient(
				ScreenMetrics.getWidth()/2,
				0+size,
				ScreenMetrics.getHeight()+ScreenMetrics.getHeight()/2,
				ThemeManager.getSelectedTheme().getCenterColor(),
				ThemeManager.getSelectedTheme().getEdgeColor(),
				Shader.TileMode.CLAMP);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setShader(radialGradient);
		canvas.drawRect(0, 0, ScreenMetrics.getWidth(), ScreenMetrics.getHeight(), paint);
		drawRipples(canvas, ScreenMetrics.getWidth()/8);

		paint.setStyle(Paint.Style.STROKE);
		// The ring stroke uses a cyan linear gradient across the ring area; with a shader set, the
		// setColor value below only supplies alpha.
		paint.setShader(new LinearGradient(
				ScreenMetrics.getWidth()/2f-ScreenMetrics.getRadius()/2f,
				ScreenMetrics.getCenterY()-ScreenMetrics.getRadius()-ScreenMetrics.getRadius()/4f,
				ScreenMetrics.getWidth()/2f+ScreenMetrics.getRadius(),
				ScreenMetrics.getCenterY()+ScreenMetrics.getRadius(),
				0xFFB2FEFF,
				0xFF62D8FF,
				Shader.TileMode.CLAMP));

		paint.setColor(0xFF8ADFFF);
		paint.setStrokeWidth(ScreenMetrics.getStrokeWidth());
		canvas.drawCircle(ScreenMetrics.getWidth()/2, ScreenMetrics.getCenterY()+off/2, ScreenMetrics.getRadius(), paint);
		paint.setShader(null);

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
		p.setStyle(Paint.Style.STROKE);
		p.setColor(0x66000000);
		// Integer division: width 1080 gives 1080/70 = 15, then 15/4 = 3, so s is 3.
		float s = ScreenMetrics.getWidth()/70/4;
		p.setStrokeWidth(s);
		// The two lines sit at the radius plus and minus width/80 + s, which at width 1080 is 13.5
		// + 3 = 16.5 px.
		canvas.drawCircle(ScreenMetrics.getWidth()/2, ScreenMetrics.getCenterY()+off/2, ScreenMetrics.getRadius()+ScreenMetrics.getWidth()/80f+s, p);
		canvas.drawCircle(ScreenMetrics.getWidth()/2, ScreenMetrics.getCenterY()+off/2, ScreenMetrics.getRadius()-ScreenMetrics.getWidth()/80f-s, p);
	}

	/**
	 * Draws 1 px rings stepping outward from the radius and inward from radius - width/60, fading
	 * from alpha 35 toward 0 over spread steps; SCREEN blending only lightens what is underneath.
	 */
	public static void drawRipples(Canvas canvas, float spread){
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// reset clears the ANTI_ALIAS_FLAG set by the constructor, so anti-aliasing is turned on
		// again next.
		paint.reset();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setStrokeWidth(1);
		paint.setColor(0xFF9053FF);
		paint.setStyle(Paint.Style.STROKE);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

		canvas.save();
		canvas.translate(ScreenMetrics.getWidth()/2f+ScreenMetrics.getOffsetX(), ScreenMetrics.getCenterY());
		for(int i=0;i<spread;i++){
			// Example: with spread 135 (width 1080 / 8), i = 67 gives (1 - 67/135) * 35 ≈ 17.6,
			// truncated to 17.
			paint.setAlpha((int) ((1-(1f*i/spread))*35f));
			canvas.drawCircle(0,0, ScreenMetrics.getRadius()+i, paint);
			canvas.drawCircle(0,0, ScreenMetrics.getRadius()-i-ScreenMetrics.getWidth()/60f, paint);
		}
		canvas.restore();
	}
}
