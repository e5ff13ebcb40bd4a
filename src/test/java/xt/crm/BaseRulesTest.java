package xt.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelsazo.yingdan.Harness;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.MD;

/** The auto-login the card upload and quick-create screens fall back on when the session has gone. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {
	@Rule
	public final Harness.Server server = new Harness.Server();

	@Test
	public void autoLoginStoresTheSessionAndRepliesOrClearsItWhenRefused() throws Exception {
		Ctrler c = Ctrler.getInstance(RuntimeEnvironment.getApplication());
		List<Object> replies = new ArrayList<Object>();
		c.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.obj);
			}
		};
		SharedPreferences sp = c.sp;
		String hash = MD.getMD5Str("YOUR_APP_KEY" + MD.getMD5Str("123456"));
		c.doAction("action.doAutoLogin", "li", "demo", hash, "");
		Harness.waitFor(() -> replies.size() == 1);
		assertTrue(replies.get(0).toString().contains("AutoLogin"));
		assertEquals("1002", sp.getString("part", null));

		// a refused login clears the stored session and sends nothing
		c.doAction("action.doAutoLogin", "li", "demo", "wrong", "");
		Harness.waitFor(() -> !sp.contains("sid"));
		assertEquals(1, replies.size());
	}
}
