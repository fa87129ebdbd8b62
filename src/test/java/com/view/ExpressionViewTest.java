/*
 * Robolectric test of ExpressionView, a popup face picker bound to an EditText. It shows the popup
 * over an activity's window, clicks a face in the grid and expects that face's code, [f005], in
 * the field.
 */
package com.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.zenrovex.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpressionViewTest {
	@Test
	public void aTappedFaceGoesIntoTheField() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		EditText edit = new EditText(a);
		ExpressionView v = new ExpressionView(a, edit);
		v.showAtLocation(a.getWindow().getDecorView(), 0, 0, 0);
		GridView gv = (GridView) v.getContentView().findViewById(R.id.gv_exp);
		// Position 4 is zero-based, the fifth cell; inside it the view with ID 5 takes the click.
		gv.getAdapter().getView(4, null, gv).findViewById(5).performClick();
		assertEquals("[f005]", edit.getText().toString());
	}
}
