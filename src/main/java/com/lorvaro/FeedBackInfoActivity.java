/*
 * Shows one feedback entry passed in through intent extras from FeedBackActivity: the author, send
 * time and content, and, when a reply reason is present, the support reply with its reviewer, time
 * and points awarded. A button opens NewAnswerActivity for the entry's answer id, with cmd
 * "userAnswer" and from "feed".
 */
package com.lorvaro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravoRix.R;

public class FeedBackInfoActivity extends Activity {

	String username, answerid, content, sendtime, censortime, censoruser,
			accept_reason, integration;

	TextView txtans, txtkefu, txt_count;
	EditText editans, editkefu;
	Button openans;
	LinearLayout L_kefu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feedbackinfo);
		init();
	}

	public void init() {
		Intent it = this.getIntent();
		username = it.getStringExtra("username");
		answerid = it.getStringExtra("answer_id");
		content = it.getStringExtra("content");
		sendtime = it.getStringExtra("sendtime");
		censortime = it.getStringExtra("censortime");
		censoruser = it.getStringExtra("censoruser");
		accept_reason = it.getStringExtra("accept_reason");
		integration = it.getStringExtra("integration");

		L_kefu = (LinearLayout) this.findViewById(R.id.kefu_ans);
		openans = (Button) this.findViewById(R.id.open_ans);
		txtans = (TextView) this.findViewById(R.id.txt_ans);
		editans = (EditText) this.findViewById(R.id.edit_ans);
		txtkefu = (TextView) this.findViewById(R.id.txt_kefuans);
		txt_count = (TextView) this.findViewById(R.id.txt_count);
		editkefu = (EditText) this.findViewById(R.id.edit_kefuans);

		txtans.setText(username + "\n" + " 于 " + sendtime + " 发表");
		editans.setText(content);
		// accept_reason must be present in the extras, since a null would throw here; an empty
		// string means no reply, so the reply section keeps the visibility its layout gives it.
		if (!accept_reason.equals("")) {
			L_kefu.setVisibility(View.VISIBLE);
			txtkefu.setText("客服" + "-" + censoruser + "\n" + " 于 " + censortime
					+ " 回复");
			editkefu.setText(accept_reason);
			txt_count.setText("获得积分：" + integration);
		}
		openans.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(FeedBackInfoActivity.this,
						NewAnswerActivity.class);
				// These three extras tell NewAnswerActivity to open this user's answer and that
				// the request came from feedback.
				it.putExtra("cmd", "userAnswer");
				it.putExtra("id", answerid);
				it.putExtra("from", "feed");
				FeedBackInfoActivity.this.startActivity(it);
			}
		});

	}

	/**
	 * Back simply closes this screen, returning to the feedback list beneath it.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}
}
