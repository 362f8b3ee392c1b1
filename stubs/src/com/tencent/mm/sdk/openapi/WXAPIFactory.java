/* Stand-in for the WeChat SDK's factory (a billing SDK that no registry serves). Its handle behaves as on
 * a phone without WeChat: registering and sending fail, so no payment is made. It keeps the requests it
 * was given so that a test can read them. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
	/** Every request the app tried to hand to WeChat (none reached an app). */
	public static final List<BaseReq> unsent = Collections.synchronizedList(new ArrayList<BaseReq>());

	/**
	 * The SDK binds the handle to this app id; here the context and id are ignored.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				unsent.add(req);
				return false;
			}
		};
	}
}
