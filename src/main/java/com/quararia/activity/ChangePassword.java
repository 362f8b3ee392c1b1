/*
 * Lets the signed-in user change their password: the screen shows the username from
 * MapKeyApplication, checks the three password fields, asks for confirmation, then calls
 * JsonGetinfo.changePassword on a background thread. modify turns the reply into the shared fields
 * Status and mesg. setModify reads them right afterwards and sends a message to myHandler, which
 * shows mesg as a toast on the main thread. The activity closes itself only when Status is
 * "Success".
 */
package com.quararia.activity;

import SWZ.MobileService.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.funtion.JsonGetinfo;
import com.common.funtion.MapKeyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Activity{
	private EditText oldpassword;
	private EditText newpassword;
	private EditText chepassword ;
	private TextView usernum ;
	private Button confirm; 
	/**
	 * Outcome of the last modify call, "Success", "Error" or "Timeout", read by setModify as soon
	 * as modify returns.
	 */
	private String Status;
	private ProgressDialog proDialog;
	private boolean ishttp = false;
	private String username;
	/**
	 * Server text from the reply's msg key, or "" when that key is missing; myHandler shows it for
	 * both outcomes.
	 */
	private String mesg;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * even though setModify sends from a worker thread. what 0 marks success and 1 failure; both
	 * show mesg as a long toast.
	 */
	Handler myHandler = new Handler() {     
        public void handleMessage(Message msg) {   
             switch (msg.what) {
             case 0:
            	 Toast.makeText(ChangePassword.this, mesg, Toast.LENGTH_LONG).show();
            	 break;
             case 1:
            	 Toast.makeText(ChangePassword.this, mesg, Toast.LENGTH_LONG).show();
				break;
             default:  
                 break;   
             }   
               super.handleMessage(msg);   
        }   
   }; 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        TextView title = (TextView) findViewById(R.id.top_til)
				.findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til)
				.findViewById(R.id.midle_title);
		title.setText("");
		midle_title.setText("修改密码");
		LinearLayout block_back;
		block_back = (LinearLayout) findViewById(R.id.top_til).findViewById(
				R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	
	MapKeyApplication app = (MapKeyApplication) getApplicationContext();
	username = app.getUsername();
	usernum = (TextView) findViewById(R.id.usernum);
	oldpassword = (EditText) findViewById(R.id.oldpsw);
	newpassword = (EditText) findViewById(R.id.psw);
	chepassword = (EditText) findViewById(R.id.secpsw);
	usernum.setText(username);
    confirm = (Button)findViewById(R.id.button_ok);
    confirm.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {	
			// A field counts as empty after trimming, so "   " is rejected. The match check below
			// compares the untrimmed texts, so "abc" and "abc " count as different.
			if(oldpassword.getText().toString().trim().length()==0||newpassword.getText().toString().trim().length()==0||chepassword.getText().toString().trim().length()==0)
			{
				Toast.makeText(ChangePassword.this, "填写密码不能为空!", Toast.LENGTH_LONG).show();
		    }else if(!newpassword.getText().toString().equals(chepassword.getText().toString()))
		    {
		    	Toast.makeText(ChangePassword.this, "两次输入密码不一致!", Toast.LENGTH_LONG).show();
		    }else{
		    	  try{
		    		  new AlertDialog.Builder(ChangePassword.this).setTitle("确认").setMessage("是否修改密码?").setPositiveButton("是",new DialogInterface.OnClickListener(){
		    			  public void onClick(DialogInterface dialog, int which) {
		    				  try{
		    					  // The back key can cancel the dialog but a touch outside cannot;
		    					  // the worker dismisses it once setModify returns, whatever the
		    					  // outcome.
		    					  proDialog = ProgressDialog.show(ChangePassword.this, "修改", "修改中..请稍后....", true, true);
		    					  proDialog.setCanceledOnTouchOutside(false);
		    					  // The request runs off the main thread; UI feedback comes back
		    					  // through myHandler.
		    					  new Thread(new Runnable() {
			  		    				public void run() {
			  		    					setModify();
			  		    					proDialog.dismiss();
			  		    				}
			    					 }).start(); 	
		    				 }catch(Exception e1)
		    				 {
		    					 Toast.makeText(ChangePassword.this, "error010", Toast.LENGTH_LONG).show(); 
		    				 }
		    }
		          }).setNegativeButton("否",null).show();
		      }catch(Exception e)
		      {
		       Toast.makeText(ChangePassword.this, "error011", Toast.LENGTH_LONG).show();
		      }	
			}
		}
	});	
  }

    /**
     * Runs on the worker thread. On success it sends what 0 and finishes the activity; any other
     * Status sends what 1 and keeps the screen open for another try.
     */
    private void setModify(){
     modify(username,oldpassword.getText().toString(),newpassword.getText().toString());
     Message message = new Message();
     Log.d("statues",String.valueOf(Status));
     if("Success".equals(Status)){
	 try{
     message.what=0 ;
   	 myHandler.sendMessage(message); 
   	 finish();
	 }catch(Exception e){}
     }else{ 
    	 message.what=1 ;
    	 myHandler.sendMessage(message);
     }
   }
    
   /**
    * Maps the reply onto Status. A null reply gives "Timeout"; errcode "0" gives "Success" and
    * returns early; errcode "1" gives "Error". A reply without errcode fails both reads and ends
    * as "Timeout". In the "0" and "1" cases mesg takes msg, or "" if msg is absent.
    */
   private void modify(String username,String oldp,String newp){
   JSONObject js = JsonGetinfo.changePassword(username,oldp,newp);
 	 if (js == null){
    	Status = "Timeout";
    	ishttp=true;
     }else{
     try {	
    	      if (js.getString("errcode").trim().equals("0")) 
    	      {   ishttp=true;
    	          try{
    	          mesg = js.getString("msg");
    	          Status = "Success";
    	          return;
    	         }catch(Exception e){
    	         mesg = "";
    	         Status = "Success";
    	         return;
    	         }
	    	   }
		 } catch (Exception e) {
			 Log.d("timeout",e.toString());
			 Status = "Timeout";
			 ishttp=true;
		 }
	try {
		 if (js.getString("errcode").trim().equals("1"))
	    	 {  try{
		    	  mesg = js.getString("msg");
		    	  // Overwritten just below, so errcode "1" always ends as "Error".
		    	  Status = "Success";
		    	 }catch(Exception e){
		    	 mesg = "";
		     }
		       Status = "Error";
		       ishttp=true;
	    }
	    
	   } catch (JSONException e) {
		   Status = "Timeout";
		   ishttp=true;
	   }		   
	     
  }		
 }

}
