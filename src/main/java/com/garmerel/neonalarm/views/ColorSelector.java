/*
 * Keeps colour pairs in insertion order and lays them out as square cells, four to a row, across
 * the view's width. onMeasure asks for enough rows to hold every pair. onDraw paints each pair as
 * two discs, with a white ring around the selected one. A touch release turns its position into a
 * list index, which becomes the selection. The getters read the selected pair, so at least one
 * colour must be inserted before they are called.
 */
package com.garmerel.neonalarm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the colour pairs given by insertColor as rings in rows of four; a touch selects one.
 */
public class ColorSelector extends View {

	public interface OnChangeListener {
		public void onChangeColor();
	}

	private static final int COLUMNS = 4;
	/**
	 * Each entry is {color, colorBlur}; the blur colour is drawn as the larger, outer disc.
	 */
	private final List<int[]> colors = new ArrayList<int[]>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int selected = 0;
	private OnChangeListener listener;

	public ColorSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void insertColor(int color, int colorBlur) {
		colors.add(new int[] { color, colorBlur });
		requestLayout();
		invalidate();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	public int getSelectColor() {
		return colors.get(selected)[0];
	}

	public int getSelectColorBlur() {
		return colors.get(selected)[1];
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Ceiling division: five colours need (5 + 3) / 4 = 2 rows.
		int rows = (colors.size() + COLUMNS - 1) / COLUMNS;
		setMeasuredDimension(width, resolveSize(rows * width / COLUMNS, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int cell = getWidth() / COLUMNS;
			// At width 400 each cell is 100, so a release at (250, 50) is row 0, column 2, index
			// 2.
			int index = (int) (event.getY() / cell) * COLUMNS + (int) (event.getX() / cell);
			// A zero width gives cell 0, which this check rejects along with positions outside the
			// list.
			if (cell > 0 && index >= 0 && index < colors.size()) {
				selected = index;
				invalidate();
				if (listener != null) {
					listener.onChangeColor();
				}
			}
		}
		// Returning true for every event keeps ACTION_UP arriving after ACTION_DOWN.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cell = getWidth() / COLUMNS;
		for (int i = 0; i < colors.size(); i++) {
			float cx = (i % COLUMNS) * cell + cell / 2f;
			float cy = (i / COLUMNS) * cell + cell / 2f;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(colors.get(i)[1]);
			canvas.drawCircle(cx, cy, cell * 0.4f, paint);
			paint.setColor(colors.get(i)[0]);
			canvas.drawCircle(cx, cy, cell * 0.3f, paint);
			if (i == selected) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(cell / 20f);
				paint.setColor(0xFFFFFFFF);
				canvas.drawCircle(cx, cy, cell * 0.46f, paint);
			}
		}
	}
}
