/*
 * Checks for a newer build of package SWZ.MobileService and offers to download and install it. On
 * creation the service first sets up its handler and progress dialog, then starts a background
 * task that fills m_newVerName, m_newVerCode and content from the server. If the server code is
 * higher than the installed one, a system-window dialog is shown on the main thread. Accepting
 * starts a worker thread that streams the APK to external storage while updating the progress bar.
 * It then posts back through m_mainHandler either to launch the package installer or to show a
 * failure toast.
 */
package com.application.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.common.funtion.JsonOtherInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends Service {
  // Compares the server's version code with the installed one in the background
  class checkNewestVersionAsyncTask extends
               AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
      // Stays false when the server query threw; otherwise the codes are compared, e.g. server 12
      // against installed 11 gives true, while server -1 (unknown) never beats any installed code.
      Boolean result = false;
      if ( postCheckNewestVersionCommand2Server() == true ) {
        // Read in the background thread; getVerCode returns -1 when the package is not installed.
        int m_currentVerCode = getVerCode(getApplicationContext());
        if ( m_newVerCode > m_currentVerCode )
          result = true;
        else
          result = false;
      }
      return result;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Boolean result) {
      // Runs on the main thread, which is why the dialog is built here rather than in
      // doInBackground.
      if ( result == true )
        doNewVersionUpdate();
      super.onPostExecute(result);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

  }
  /**
   * Created in onCreate on the main thread, so Runnables posted from the download thread run on
   * the main thread.
   */
  Handler m_mainHandler;
  ProgressDialog m_progressDlg;
  String m_newVerName;
  /**
   * Holds -1 when the server's verCode was missing or not a number, which makes the comparison in
   * doInBackground fail.
   */
  long m_newVerCode;
  String m_appNameStr;

  /* (non-Javadoc)
   * @see android.app.Service#onCreate()
   */
  // ============== 新版本检测 ===============
  @Override
  public void onCreate() {
    // Must run before the task starts, because the dialog callbacks use the handler and progress
    // dialog it creates.
    initVariable();
    new checkNewestVersionAsyncTask().execute();
  }
  private void initVariable() {
    m_mainHandler = new Handler();
    m_progressDlg = new ProgressDialog(this);
    m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    m_progressDlg.setIndeterminate(false);
    // The same file name is used for writing the download and for the installer intent, so the two
    // must stay equal.
    m_appNameStr = "NewSwzPlam.apk";
  }
  /**
   * Returns true whenever updateapp does not throw, even if the server reply was null or had a
   * non-zero errcode; in that case the version fields keep their earlier values.
   */
  private Boolean postCheckNewestVersionCommand2Server() {
    Boolean result = false;
    try {
      updateapp();
      result = true;
    } catch (Exception e) {
      Log.e("msg", e.getMessage());
      m_newVerName = "";
      m_newVerCode = -1;
      result = false;
    }
    return result;
  }
  private void doNewVersionUpdate() {
    String verName = m_newVerName;
    StringBuffer sb = new StringBuffer();
    sb.append("发现新版本：掌上侍卫长 ");
    sb.append(verName);
    sb.append("\n更新内容:");
    // Turns literal backslash-n sequences from the server notes into real line breaks.
    sb.append(content.replace("\\n", "\n"));
    sb.append("\n是否更新？");
    // Built on the application context, not an activity, so the window type is switched to a
    // system overlay type below before show.
    Dialog dialog = new AlertDialog.Builder(getApplicationContext())
        .setTitle("软件更新")
        .setMessage(sb.toString())
        // 更新
        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            m_progressDlg.setTitle("正在下载");
            m_progressDlg.setMessage("请稍候...");
            // Host comes from the swz.server system property, with a built-in default.
            downFile("http://"+System.getProperty("swz.server", "203.0.113.10")+"/download/apk/appupdate/NewSwzPlam.apk");
             
          }
        })
        // 稍后更新
        .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        })
     .create();// 创建
       
    // 显示对话框
     if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
    	 // KITKAT and later use TYPE_TOAST; older releases use TYPE_PHONE.
    	 dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
     }
     else{
    	 dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
     }
    	 dialog.show();
    
  }
  private void downFile(final String url) {//下APK
	  if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
		  m_progressDlg.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
	     }
	     else{
	    	 m_progressDlg.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE); 
	     }
	  
    // Shown on the main thread before the worker thread starts, so the bar is visible from the
    // first chunk.
    m_progressDlg.show();
    new Thread() {
      public void run() {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        HttpResponse response;
        try {
          response = client.execute(get);
          HttpEntity entity = response.getEntity();
          // Content length is -1 when the server sends none; progress updates are then skipped by
          // the length check below.
          long length = entity.getContentLength();
          m_progressDlg.setMax((int) length);
          InputStream is = entity.getContent();
          FileOutputStream fileOutputStream = null;
          if (is != null) {

            File file = new File(
                Environment.getExternalStorageDirectory(),
                m_appNameStr);

            fileOutputStream = new FileOutputStream(file);

            // Reads in 1 KB chunks; count is the running byte total, e.g. 3072 after three full
            // reads, matching the max set above in bytes.
            byte[] buf = new byte[1024];
            int ch = -1;
            int count = 0;
            while ((ch = is.read(buf)) != -1) {
              fileOutputStream.write(buf, 0, ch);
              count += ch;
              if (length > 0) {
                m_progressDlg.setProgress(count);
              }
            }
          }
          fileOutputStream.flush();
          if (fileOutputStream != null) {
            fileOutputStream.close();
          }
          // Called only after the stream is flushed and closed, so the installer sees the complete
          // file.
          down();
        } catch (ClientProtocolException e) {
          e.printStackTrace();
          // Network and file errors both end in the same failure path, which closes the dialog and
          // shows a toast.
          downFailed();
        } catch (IOException e) {
          e.printStackTrace();
          downFailed();
        }
      }
    }.start();
  }

  private void down() {
    // Posted to the main handler because cancelling the dialog and starting an activity are UI
    // actions.
    m_mainHandler.post(new Runnable() {
      public void run() {
        m_progressDlg.cancel();
        update();
      }
    });
  }

  // 下载失败：关掉进度框并告诉用户
  private void downFailed() {
    m_mainHandler.post(new Runnable() {
      public void run() {
        m_progressDlg.cancel();
        Toast.makeText(getApplicationContext(), "下载失败,请稍后重试!", Toast.LENGTH_LONG).show();
      }
    });
  }

  void update() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Needed because the activity is started from a Service context, which has no task of its own.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setDataAndType(
        Uri.fromFile(new File(
            Environment.getExternalStorageDirectory(),
            m_appNameStr)),
        "application/vnd.android.package-archive");
    startActivity(intent);
  }

  // 获取版本的版本号，用于版本检测
  private int getVerCode(Context context) {
    // Stays -1 if the package is not found.
    int verCode = -1;
    try {
      String pkName = "SWZ.MobileService";
      verCode = context.getPackageManager().getPackageInfo(
       pkName, 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("msg", e.getMessage());
    }
    return verCode;
  }

  // 获取版本的版本号名称，用于显示版本更新
  private String getVerName(Context context) {
    // Stays empty if the package is not found.
    String verName = "";
    try {
      String pkName = "SWZ.MobileService";
      verName = context.getPackageManager().getPackageInfo(
       pkName, 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("msg", e.getMessage());
    }
    return verName;
  }
  //时时app更新
  private String content="";
  private void updateapp(){
	  JSONObject obj = null;
		obj = JsonOtherInfo.getUpdateInfo();
		
		  if (obj != null){
			  try {
			// Fields are updated only when errcode is "0". Each one is parsed on its own, so a
			// missing verName becomes the text "null" and a bad verCode becomes -1.
			if (obj.getString("errcode").trim().equals("0")){
				try{
				m_newVerName = obj.getString("verName");
				}catch(Exception ex){
				m_newVerName = "null";
				}
				try{
				// verCode arrives as a string, e.g. "12" parses to 12.
				m_newVerCode =Integer.valueOf(obj.getString("verCode"));
				}catch(Exception ex){
				m_newVerCode = -1;
				}
				try{
				content = obj.getString("content");
				}catch(Exception ex){
				content = "";
				}
			}
		} catch (JSONException e) {
			
			
		}
			  
		  }	
  }

  /* (non-Javadoc)
   * @see android.app.Service#onBind(android.content.Intent)
   */
  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients cannot bind; the service works only when started.
    return null;
  }

}
