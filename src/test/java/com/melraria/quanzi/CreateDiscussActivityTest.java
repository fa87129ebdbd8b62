package com.melraria.quanzi;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;

import backend.BackendRule;

import com.taldelor.api.TaldelorAPI;
import com.zenrovex.football.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateDiscussActivityTest {
	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	@Test
	public void discussionIsStartedOnTheBoardUnderTheChosenType() throws Exception {
		QuanziData.start();
		TaldelorAPI.getInstance().login("cd_a");
		final CreateDiscussActivity a = Robolectric.buildActivity(CreateDiscussActivity.class, new Intent().putExtra("id", "1")).setup().get();
		BackendRule.await(() -> a.txt_type.getText().toString().equals("属于：约球"));
		a.ok.performClick();
		assertEquals("亲,至少说一句吧.", ShadowToast.getTextOfLatestToast());

		a.txt_type.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((LinearLayout) d.findViewById(R.id.btn_list)).getChildAt(2).performClick();
		assertEquals("属于：装备", a.txt_type.getText().toString());
		a.txt_content.setText("新球鞋怎么样");
		a.ok.performClick();
		BackendRule.await(() -> a.isFinishing());
		JSONObject d1 = BackendRule.route("discuss", "getlast", "id", 1, "tid", 2, "mid", 0).getJSONArray("list").getJSONObject(0);
		assertEquals("新球鞋怎么样", d1.getString("text"));
		assertEquals("cd_a", d1.getString("username"));
	}
}
