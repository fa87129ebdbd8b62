// Stand-in of the Android-Charts library (cn.limc.androidcharts): a spider-web (radar) chart. One
// axis per entry of a series, with its title at the outer end; latitudeNum rings; each series is
// drawn as a filled polygon of its values on a scale of 0 to 10.
package cn.limc.androidcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class SpiderWebChart extends View {

	private static final float MAX_VALUE = 10;
	private static final int[] COLORS = { Color.RED, Color.BLUE, Color.GREEN };

	private List<List<TitleValueEntity>> data;
	private int latitudeNum = 5;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SpiderWebChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setData(List<List<TitleValueEntity>> data) {
		this.data = data;
		invalidate();
	}

	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.isEmpty())
			return;
		List<TitleValueEntity> axes = data.get(0);
		int n = axes.size();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Room for the titles outside the web
		float r = Math.min(cx, cy) - paint.getTextSize() * 1.5f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		for (int i = 1; i <= latitudeNum; i++) {
			canvas.drawPath(polygon(cx, cy, n, r * i / latitudeNum, null), paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < n; i++) {
			float x = cx + r * cos(i, n), y = cy + r * sin(i, n);
			canvas.drawLine(cx, cy, x, y, paint);
			float tr = r + paint.getTextSize() * 0.8f;
			canvas.drawText(axes.get(i).getTitle(), cx + tr * cos(i, n),
					cy + tr * sin(i, n) + paint.getTextSize() / 3, paint);
		}

		for (int s = 0; s < data.size(); s++) {
			Path p = polygon(cx, cy, n, r, data.get(s));
			int c = COLORS[s % COLORS.length];
			paint.setColor(Color.argb(80, Color.red(c), Color.green(c), Color.blue(c)));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(p, paint);
			paint.setColor(c);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(p, paint);
		}
	}

	/** A closed polygon over the n axes: at radius r, or at each value's share of r. */
	private Path polygon(float cx, float cy, int n, float r, List<TitleValueEntity> values) {
		Path p = new Path();
		for (int i = 0; i < n; i++) {
			float ri = values == null ? r : r * Math.min(values.get(i).getValue(), MAX_VALUE) / MAX_VALUE;
			float x = cx + ri * cos(i, n), y = cy + ri * sin(i, n);
			if (i == 0)
				p.moveTo(x, y);
			else
				p.lineTo(x, y);
		}
		p.close();
		return p;
	}

	/** Axis i of n, starting straight up and going clockwise. */
	private static float cos(int i, int n) {
		return (float) Math.cos(2 * Math.PI * i / n - Math.PI / 2);
	}

	private static float sin(int i, int n) {
		return (float) Math.sin(2 * Math.PI * i / n - Math.PI / 2);
	}
}
