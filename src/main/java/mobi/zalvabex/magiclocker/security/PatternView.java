/*
 * Tracks one gesture at a time: a down clears the old pattern, every move point and historical
 * point is tested against the cells, and the up hands the digit string to the listener. The grid
 * is a square of three cells per side, centred in the view, and onDraw paints the same geometry
 * that hit tests, so what is drawn is what can be hit. The pattern stays after release until the
 * owner calls setWrong or clearPattern.
 */
package mobi.zalvabex.magiclocker.security;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 grid of dots. A finger drawn over them picks cells; on release the pattern, the cells'
 * indices 0-8 in drawing order (e.g. "0124"), goes to the listener.
 */
public class PatternView extends View {

	public interface OnPatternListener {
		void onPatternDetected(String pattern);
	}

	private final StringBuilder pattern = new StringBuilder();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;
	private boolean wrong = false;
	private boolean stealthMode = false;
	private boolean tactileFeedback = false;

	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	/** In stealth mode the picked cells and the path are not shown. */
	public void setInStealthMode(boolean stealth) {
		stealthMode = stealth;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedback = enabled;
	}

	/** Shows the drawn pattern in the error colour until the next touch or clear. */
	public void setWrong() {
		wrong = true;
		invalidate();
	}

	public void clearPattern() {
		pattern.setLength(0);
		wrong = false;
		invalidate();
	}

	/**
	 * The shorter side over three, e.g. 400x300 gives 100, with left() 50 and top() 0.
	 */
	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float left() {
		return (getWidth() - cellSize() * 3) / 2;
	}

	private float top() {
		return (getHeight() - cellSize() * 3) / 2;
	}

	/** The centre of cell 0-8, x then y. */
	public float[] getCellCenter(int cell) {
		float size = cellSize();
		// Cell 5 is column 2, row 1: with size 100 and no margins its centre is (250, 150).
		return new float[] { left() + (cell % 3 + 0.5f) * size, top() + (cell / 3 + 0.5f) * size };
	}

	private void hit(float x, float y) {
		float size = cellSize();
		for (int cell = 0; cell < 9; cell++) {
			float[] c = getCellCenter(cell);
			// The box reaches size/3 from the centre each way, less than half a cell, so one point
			// picks at most one cell; a cell already in the pattern is skipped, so each digit
			// appears once.
			if (Math.abs(x - c[0]) < size / 3 && Math.abs(y - c[1]) < size / 3
					&& pattern.indexOf(String.valueOf(cell)) < 0) {
				pattern.append(cell);
				if (tactileFeedback) {
					performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			hit(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Historical points are tested too, so a fast swipe does not skip a cell it crossed
			// between events.
			for (int i = 0; i < event.getHistorySize(); i++) {
				hit(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			hit(x, y);
			break;
		case MotionEvent.ACTION_UP:
			hit(x, y);
			// A tap that hits no cell sends nothing.
			if (pattern.length() > 0 && listener != null) {
				listener.onPatternDetected(pattern.toString());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = cellSize();
		// Stealth hides cells and lines unless the pattern is wrong, so a failure is always shown.
		boolean show = !stealthMode || wrong;
		int lineColor = wrong ? Color.RED : Color.GREEN;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(size / 12);
		paint.setColor(lineColor);
		if (show) {
			for (int i = 1; i < pattern.length(); i++) {
				float[] a = getCellCenter(pattern.charAt(i - 1) - '0');
				float[] b = getCellCenter(pattern.charAt(i) - '0');
				canvas.drawLine(a[0], a[1], b[0], b[1], paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		for (int cell = 0; cell < 9; cell++) {
			float[] c = getCellCenter(cell);
			boolean picked = show && pattern.indexOf(String.valueOf(cell)) >= 0;
			paint.setColor(picked ? lineColor : Color.LTGRAY);
			canvas.drawCircle(c[0], c[1], picked ? size / 6 : size / 10, paint);
		}
	}
}
