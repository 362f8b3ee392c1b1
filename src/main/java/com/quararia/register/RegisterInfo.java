/*
 * Collects the owner's name and up to two contact name/number pairs as a step in registration. A
 * back tap in the header closes the screen. The next button requires the owner and the first pair,
 * then passes everything on to RegisterEnter. It forwards the extras this screen was started with,
 * with the five new values added to them.
 */
package com.quararia.register;

import SWZ.MobileService.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class RegisterInfo extends Activity {
	/**
	 * Points at the most recently created screen; it is set in onCreate and never cleared here.
	 */
	public static RegisterInfo instance = null;
	private EditText  owner, linkman1, contact1, linkman2, contact2;
	private Button next;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_info);
		instance = this;
		// Both title views are looked up inside the included top_til header, not the whole layout.
		TextView title = (TextView) findViewById(R.id.top_til).findViewById(R.id.back_text);
		TextView midle_title = (TextView) findViewById(R.id.top_til).findViewById(R.id.midle_title);
		title.setText("");
		midle_title.setText("注册");
		LinearLayout block_back = (LinearLayout) findViewById(R.id.top_til).findViewById(R.id.block_back);
		block_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				RegisterInfo.this.finish();
			}
		});
		owner = (EditText) findViewById(R.id.owner);
		linkman1 = (EditText) findViewById(R.id.linkman1);
		contact1 = (EditText) findViewById(R.id.contact1);
		linkman2 = (EditText) findViewById(R.id.linkman2);
		contact2 = (EditText) findViewById(R.id.contact2);
		next = (Button) findViewById(R.id.button_next);
		next.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Only the owner and the first pair are required; text that is all spaces counts
				// as empty, and the second pair may stay blank.
				if(owner.getText().toString().trim().length()==0||linkman1.getText().toString().trim().length()==0||contact1.getText().toString().trim().length()==0){
					Toast.makeText(RegisterInfo.this, "请填写完整信息!", Toast.LENGTH_LONG).show();
				}
				else {
					Intent intent = new Intent();
					// The incoming extras bundle is reused, so values from earlier steps travel on
					// unchanged. The five values are stored as typed, without trimming.
					Bundle bundle= getIntent().getExtras();
					bundle.putString("owner", owner.getText().toString());
					bundle.putString("linkman1", linkman1.getText().toString());
					bundle.putString("contact1", contact1.getText().toString());
					bundle.putString("linkman2", linkman2.getText().toString());
					bundle.putString("contact2", contact2.getText().toString());
					intent.putExtras(bundle);
					intent.setClass(RegisterInfo.this, RegisterEnter.class);
					startActivity(intent);
				}
			}
		});
	}
	

	
}
