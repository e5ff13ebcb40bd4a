package xt.crm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.yingdan.Harness;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.GZIP;
import xt.crm.mobi.o.util.MD;

/** The rules of the base classes every job rests on: encoding, unpacking, settings, actions. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final Harness.Server server = new Harness.Server();

	@Test
	public void mdEncodingRoundTripsOnlyWithItsKey() {
		// The 100 extra characters make the encoded text long enough to wrap.
		String plain = "cmd=CUS_CON_SEARCH&sid=s1&key=华远贸易 " + "x".repeat(100);
		String enc = MD.strcode(plain, "YOUR_HTTP_KEY", "ENCODE");
		assertFalse(enc.contains("华远"));
		for (String line : enc.split("\n")) {
			// Encoded lines are at most 76 characters long. The line breaks are removed before
			// decoding.
			assertTrue(line.length() <= 76);
		}
		assertEquals(plain, MD.strcode(enc.replace("\n", ""), "YOUR_HTTP_KEY", "DECODE"));
		// Decoding with another key does not give back the plain text.
		assertNotEquals(plain, MD.strcode(enc, "xtcrm", "DECODE"));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD.getMD5Str("123456"));
	}

	@Test
	public void gzipUnpacksBesideItselfAndRefusesOtherFiles() throws Exception {
		byte[] data = "{\"pr\":{\"1001\":\"张伟\"}}".getBytes(StandardCharsets.UTF_8);
		File gz = tmp.newFile("abc.gz");
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
			out.write(data);
		}
		// A.gz is unpacked beside itself with the suffix dropped: abc.gz becomes abc.
		assertTrue(GZIP.doUncompressFile(gz.getPath()));
		assertArrayEquals(data, Files.readAllBytes(new File(tmp.getRoot(), "abc").toPath()));

		File plain = tmp.newFile("plain.json");
		Files.write(plain.toPath(), data);
		// A file without the .gz suffix is refused, and so is a .gz file whose content is not
		// gzip.
		assertFalse(GZIP.doUncompressFile(plain.getPath()));
		File broken = tmp.newFile("broken.gz");
		Files.write(broken.toPath(), data);
		assertFalse(GZIP.doUncompressFile(broken.getPath()));
	}

	@Test
	public void bothSettingsReadersReadTheConfigFile() {
		Application app = RuntimeEnvironment.getApplication();
		Ctrler c = Ctrler.getInstance(app);
		assertEquals("http://127.0.0.1:18080", BaseUtils.getLocalProperty("URL", app));
		assertEquals(BaseUtils.getLocalProperty("login", app), c.getSystemProperty("login"));
		assertEquals("YOUR_HTTP_KEY", c.getSystemProperty("httpkey"));
		// A key absent from the config gives null.
		assertNull(BaseUtils.getLocalProperty("nokey", app));
	}

	@Test
	public void autoLoginStoresTheSessionAndRepliesOrClearsItWhenRefused() throws Exception {
		Ctrler c = Ctrler.getInstance(RuntimeEnvironment.getApplication());
		List<Object> replies = new ArrayList<Object>();
		// The handler is replaced so every reply message is collected here.
		c.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.obj);
			}
		};
		SharedPreferences sp = c.sp;
		// The login hash is the MD5 of the app key joined to the MD5 of the password.
		String hash = MD.getMD5Str("YOUR_APP_KEY" + MD.getMD5Str("123456"));
		c.doAction("action.doAutoLogin", "li", "demo", hash, "");
		Harness.waitFor(() -> replies.size() == 1);
		assertTrue(replies.get(0).toString().contains("AutoLogin"));
		assertEquals("1002", sp.getString("part", null));

		// a refused login clears the stored session and sends nothing; an unknown action runs nothing
		c.doAction("action.doNothingSuch");
		c.doAction("action.doAutoLogin", "li", "demo", "wrong", "");
		Harness.waitFor(() -> !sp.contains("sid"));
		assertEquals(1, replies.size());
		// the older action class tells its caller of the refusal
		com.pelsazo.zzb.action.doAutoLogin old = new com.pelsazo.zzb.action.doAutoLogin();
		old.ctrler = c;
		old.actionRun("li", "demo", "wrong", "");
		Harness.waitFor(() -> replies.size() == 2);
	}
}
