package SWZ.MobileService;

import static org.junit.Assert.assertEquals;

import com.common.funtion.JsonGetinfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StubServerTest {
	@Test
	public void loginThroughTheAppsClient() throws Exception {
		AppTestSupport.server();
		JSONObject ok = JsonGetinfo.newLoginInfo("car1", "123456");
		assertEquals("0", ok.getString("vehiclegroup"));
		assertEquals("苏A12345", ok.getString("carNum"));
		assertEquals("1", JsonGetinfo.newLoginInfo("car1", "bad").getString("errcode"));
	}
}
