/*
 * Static client for the server's MMI/CORE endpoint. Every public method adds a sign value that
 * selects the server operation, then calls GetJsonString. Queries go as a GET with the parameters
 * in the URL. Login, register and password change pass a form string instead, which is POSTed to
 * the same path without a query. Results are parsed into a JSONObject, and any network, status or
 * parse failure becomes null. getWeather skips this path and makes its own GET to a separate
 * weather API.
 */
package com.common.funtion;

import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetinfo {
	/**
	 * Ends with '?' so callers append parameters directly.
	 */
	private static String httpurl_add="http://"+System.getProperty("swz.server", "203.0.113.20")+"/MMI/CORE?";
	// 同一地址，不带查询串：表单字段放在 POST 正文里
	private static String httpurl_post = httpurl_add.replace("?", "");

	//服务器的读取后台总方法，获取返回的JSONObject类
	//的request请求。
	            
    private static JSONObject GetJsonString(String httpurl) {
        // A null form selects the GET branch.
        return GetJsonString(httpurl, null);
    }

    // form 不为 null 时以 POST 表单发送，用户名和密码不进 URL
    private static JSONObject GetJsonString(String httpurl, String form) {
        JSONObject jsonurl_result = null;
        String result = "";

        try {
            // 实力化一个http+的请求
            HttpRequestBase httpRequest = new HttpGet(httpurl);
            if (form != null) {
                HttpPost post = new HttpPost(httpurl);
                // The form is sent as-is, so callers must URL-encode each value first, as the
                // form-sending methods below do.
                StringEntity entity = new StringEntity(form, "UTF-8");
                entity.setContentType("application/x-www-form-urlencoded");
                post.setEntity(entity);
                httpRequest = post;
            }

            HttpClient httpclient = new DefaultHttpClient();

            // 返回相应的Response
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // 判断请求的相应状态码是否是200，也就是说服务器->http返还成功
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(httpResponse.getEntity());
            }
            else
            {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        try {
            // Stays null when the body is not a JSON object, because the exception is swallowed.
            jsonurl_result = new JSONObject(result);

        } catch (JSONException e) {
        }
		return jsonurl_result;
     }
    
	// 查寻选中车辆最后一条
	public static JSONObject HistoryLonLatInfo(String objectid, String vehiclenum) {
		JSONObject jsonObject = null;
		try {
			// Only the plate number is encoded; objectid goes into the URL unchanged.
			String vehicle = URLEncoder.encode(vehiclenum, "UTF-8");// 这里是用户获取到的车牌号

			String httpUrl = httpurl_add + "vehiclenum=" + vehicle + "&objectid="+ objectid + "&sign=lonlat_last";
			Log.i("测试httpUrl", httpUrl);
			jsonObject = GetJsonString(httpUrl);
		} catch (Exception e) {
		}
		return jsonObject;
	}
    public static JSONObject saveHistory_All(String userName, String vehiclenum, String startTime,String endTime) 
    {
        JSONObject jsonObject = null;
        try {
        	Log.i("time", startTime+"--"+endTime);
            String  vehicle = URLEncoder.encode(vehiclenum,"UTF-8");
            // Encoding turns a space in a time into '+', so time strings with spaces survive the
            // query.
            String  starttime = URLEncoder.encode(startTime,"UTF-8");
            String  endtime = URLEncoder.encode(endTime,"UTF-8");
            System.out.println(starttime);
            // userName is sent as objectid without encoding, unlike the three values above.
            String httpUrl =httpurl_add + "vehiclenum="+vehicle +"&objectid="+ userName+"&starttime="+starttime+"&endtime="+endtime+"&sign=lonlat_all";
            System.out.println(vehicle+"-"+httpUrl);
            Log.i("history URI", httpUrl);
            jsonObject = GetJsonString(httpUrl);
        } catch (Exception e) {
        }
        return jsonObject;
    }
    
    //报警数量整理，返回包含各种报警总数的JSONObject类

    public static JSONObject saveAlarm_Total(String userName, String vehiclenum, String startTime,String endTime) {
        JSONObject jsonObject = null;
        try {
            String vehicle = URLEncoder.encode(vehiclenum,"UTF-8");
            String  starttime = URLEncoder.encode(startTime,"UTF-8");
            String  endtime = URLEncoder.encode(endTime,"UTF-8");
            // Same parameters as saveHistory_All; only sign=alarm_total differs, which asks for
            // per-type alarm counts.
            String httpUrl =httpurl_add + "vehiclenum="+vehicle+"&objectid="+ userName+"&starttime="+starttime+"&endtime="+endtime+"&sign=alarm_total";
            jsonObject = GetJsonString(httpUrl);
        } catch (Exception e) {
        }
        return jsonObject;
    }
    
    //报警数据整理，返回包含多个JSONObject的JSONObject类,用于在选定车辆报警后的数据整理
    public static JSONObject saveAlarm_Detail(String userName, String vehiclenum, String startTime,String endTime) {
        JSONObject jsonObject = null;
        try {
            String vehicle = URLEncoder.encode(vehiclenum,"UTF-8");
            String  starttime = URLEncoder.encode(startTime,"UTF-8");
            String  endtime = URLEncoder.encode(endTime,"UTF-8");
            // Identical request to saveAlarm_Total except sign=alarm_all, which asks for
            // individual alarm records.
            String httpUrl =httpurl_add + "vehiclenum="+vehicle+"&objectid="+ userName+"&starttime="+starttime+"&endtime="+endtime+"&sign=alarm_all";
            jsonObject = GetJsonString(httpUrl);
        } catch (Exception e) {
        }
        return jsonObject;
    }
    
    // 分组车辆信息，整理返回给前端的json类 串
    public static JSONObject getGroupClientInfo(String userName, String vehiclenum) 
    {
        JSONObject jsonObject = null;
        try {
            String vehicle = URLEncoder.encode(vehiclenum,"UTF-8");
            // Here objectid is encoded, unlike the other query methods.
            String  objectid = URLEncoder.encode(userName,"UTF-8");
            String httpUrl =httpurl_add + "vehiclenum="+vehicle+"&objectid="+ objectid+"&sign=info";
            jsonObject = GetJsonString(httpUrl);
        } catch (Exception e) {
        }
        return jsonObject;
    }
        
    // 登陆 返回一个json串
    //username=XXX&password=XX
    public static JSONObject newLoginInfo(String userID, String password) {
        JSONObject jsonObject = null;
        try {
            String username = URLEncoder.encode(userID,"UTF-8");
            String  psw = URLEncoder.encode(password,"UTF-8");

            // Credentials go in the POST body with sign=newlogin, not in the URL.
            String form = "username="+username+"&password="+psw+"&sign=newlogin";
            jsonObject = GetJsonString(httpurl_post, form);
        } catch (Exception e) {
        }
        return jsonObject;
    }
    /**
     * Sends exactly the same form as newLoginInfo.
     */
    public static JSONObject newLoginInfo_old(String userID, String password) {
        JSONObject jsonObject = null;
        try {
            String username = URLEncoder.encode(userID,"UTF-8");
            String  psw = URLEncoder.encode(password,"UTF-8");

            String form = "username="+username+"&password="+psw+"&sign=newlogin";
            jsonObject = GetJsonString(httpurl_post, form);
        } catch (Exception e) {
        }
        return jsonObject;
    }
    // 获取天气 返回一个json串
    public static JSONObject getWeather(String city) {
        JSONObject jsonObject = null;
        String result="";
        try {

        	// The city is inserted without encoding, and this host also comes from the swz.server
        	// property; the response does not pass through GetJsonString.
        	String httpUrl="http://"+System.getProperty("swz.server", "api.map.baidu.com")+"/telematics/v3/weather?location="+city+"&output=json&ak=YOUR_BAIDU_AK";
            System.out.println(httpUrl);            
            // 实力化一个http+的请求
            HttpGet httpRequest = new HttpGet(httpUrl);
            HttpClient httpclient = new DefaultHttpClient();
            // 返回相应的Response
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // 判断请求的相应状态码是否是200，也就是说服务器->http返还成功
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
            {
                result = EntityUtils.toString(httpResponse.getEntity());
                System.out.println(result);
            }
            else{System.out.println("ffffff");return null;}
        } catch (Exception e) {
        	System.out.println("===="+e);
        	return null;
        }
        // Unlike GetJsonString, a parse failure is logged before returning null.
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException ex) {
            System.out.println(ex);
            jsonObject = null;
        }
        return jsonObject;
    }
    public static JSONObject getCheck(String carid, String code) {
        JSONObject jsonObject = null;
        try {
        	// Neither carid nor code is encoded.
        	String httpUrl =httpurl_add + "carid="+carid+"&sign=check&code="+code;
            jsonObject = GetJsonString(httpUrl);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    public static JSONObject getPoint(String carid, String vehiclenum) {
		JSONObject jsonObject = null;
		try {
			// carid is sent as objectid, and vehiclenum is not encoded.
			String httpUrl = httpurl_add + "objectid=" + carid + "&sign=getpoint&vehiclenum=" + vehiclenum;
			jsonObject = GetJsonString(httpUrl);
		} catch (Exception e) {
		}
		return jsonObject;
	}
    //OBD
    public static JSONObject getOBD(String objectid) {
        JSONObject jsonObject = null;
        try {
        	// Queries with sign=obd for the given objectid.
        	String httpUrl = httpurl_add + "objectid=" + objectid + "&sign=obd";
            jsonObject = GetJsonString(httpUrl);
        } catch (Exception e) {
        }
        return jsonObject;
    }
    //注册 SIM卡号 设备ID
    public static JSONObject regCheck(String sim, String terminal) {
		JSONObject jsonObject = null;
		try {
			// Uses a GET, so the encoded SIM and terminal values appear in the URL.
			sim = URLEncoder.encode(sim, "UTF-8");
			terminal = URLEncoder.encode(terminal, "UTF-8");
			String httpUrl = httpurl_add + "SIM=" + sim + "&terminal=" + terminal + "&sign=regcheck";
			jsonObject = GetJsonString(httpUrl);
		} catch (Exception e) {
		}
		return jsonObject;
	}
    //用户注册username: 用户名, password: 密码, owner: 车主信息, linkman: 紧急联系人, contact: 联系电话, SIM: SIM卡号, terminal: 设备号
    public static JSONObject register(String username, String password,
			String owner, String linkman1, String contact1, String linkman2,
			String contact2, String sim, String terminal) {
		JSONObject jsonObject = null;
		try {
			// A null argument makes URLEncoder.encode throw; that is caught below and the method
			// returns null without sending anything.
			username = URLEncoder.encode(username, "UTF-8");
			password = URLEncoder.encode(password, "UTF-8");
			owner = URLEncoder.encode(owner, "UTF-8");
			linkman1 = URLEncoder.encode(linkman1, "UTF-8");
			contact1 = URLEncoder.encode(contact1, "UTF-8");
			linkman2 = URLEncoder.encode(linkman2, "UTF-8");
			contact2 = URLEncoder.encode(contact2, "UTF-8");
			sim = URLEncoder.encode(sim, "UTF-8");
			terminal = URLEncoder.encode(terminal, "UTF-8");
			// Nine encoded fields plus sign=register are sent as a POST form.
			String form = "username=" + username + "&password="
					+ password + "&owner=" + owner + "&linkman1=" + linkman1
					+ "&contact1=" + contact1 + "&linkman2=" + linkman2
					+ "&contact2=" + contact2 + "&SIM=" + sim + "&terminal="
					+ terminal + "&sign=register";
			jsonObject = GetJsonString(httpurl_post, form);
		} catch (Exception e) {
		}
		return jsonObject;
	}
    
    //修改密码
    public static JSONObject changePassword(String usernum, String password,
			String password_new) {
		JSONObject jsonObject = null;
		try {
			usernum = URLEncoder.encode(usernum, "UTF-8");
			password = URLEncoder.encode(password, "UTF-8");
			password_new = URLEncoder.encode(password_new, "UTF-8");
			// Old and new passwords travel in the POST body with sign=ChangePassword.
			String form = "usernum=" + usernum + "&password="
					+ password + "&password_new=" + password_new
					+ "&sign=ChangePassword";
			jsonObject = GetJsonString(httpurl_post, form);
		} catch (Exception e) {
		}
		return jsonObject;
	}
    
    

	
}
