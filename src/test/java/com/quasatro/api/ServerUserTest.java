package com.quasatro.api;

import static org.junit.Assert.assertEquals;

import backend.BackendRule;

import com.bean.TaldelorGroupProxy;
import com.bean.TaldelorUserProxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerUserTest {
	@Test
	public void aFailedReplyReachesTheListenerWithTheServersMessage() throws Exception {
		BackendRule.start(null);
		final List<Integer> codes = new ArrayList<Integer>();
		ServerUser su = new ServerUser();
		su.addOnServerUserListener(new ServerUserListener() {
			public void OnServerLogin() {
			}

			public void OnRegister(int code) {
				codes.add(code);
			}

			public void OnGetNear(int code, ArrayList<TaldelorUserProxy> users, ArrayList<TaldelorGroupProxy> list) {
			}

			public void OnGetCount(int code, int count) {
			}
		});
		for (int i = 0; i < 2; i++) {
			final int n = i + 1;
			su.Register("alice", "secret");
			MyService.getInstance().submit(su);
			BackendRule.await(() -> codes.size() == n);
		}
		assertEquals(Integer.valueOf(0), codes.get(0));
		assertEquals(Integer.valueOf(-1), codes.get(1));
		assertEquals("用户已存在", su.getMessage());
	}
}
