/*
 * Fetches the site's paper list as a JSON array and opens the tapped paper in WebActivity.
 * onCreate sets up the list's click listener and starts the loadPapers task. That task's
 * onPostExecute replaces papers and fills the adapter with each entry's title in array order, so a
 * list position is also the index that openPaper reads. Until the download is parsed, papers is an
 * empty array and the list has no adapter. openPaper copies the entry's fields into Intent extras
 * and puts the site address in front of the two URL fields.
 */
package com.prinotix.sjzx;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.NetServices;
import com.dravoRix.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 试卷中心首页：列出网站上的试卷（bookmark/sjzx/papers.json），点选一份用 WebActivity 打开。
 * type 为 0 的试卷看答案（answerurl），大于 0 的下载 Word 文档（file，在 bookmark/ 下）。
 */
public class SJZXMainActivity extends Activity {
	ListView listView;
	/**
	 * Holds the entries in list order. The whole array is swapped out once a download parses, and
	 * a failed parse leaves the previous array in place.
	 */
	JSONArray papers = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjzx_activity_main);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position can index papers directly because the titles went into the adapter
				// in the same order as the array.
				openPaper(papers.optJSONObject(position));
			}
		});
		new loadPapers().execute(SystemConfig.webSiteUrl + "/bookmark/sjzx/papers.json");
	}

	public void openPaper(JSONObject paper) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("type", paper.optInt("type"));
		intent.putExtra("title", paper.optString("title"));
		// url and answerurl are paths relative to the site, so the site address goes in front of
		// them; a missing key gives "" and the extra becomes the bare site address. The file extra
		// is passed as it stands, without the prefix.
		intent.putExtra("url", SystemConfig.webSiteUrl + paper.optString("url"));
		intent.putExtra("answerurl", SystemConfig.webSiteUrl + paper.optString("answerurl"));
		intent.putExtra("file", paper.optString("file"));
		startActivity(intent);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	class loadPapers extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; the body it returns goes to onPostExecute on the UI thread.
			return NetServices.executeHttpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null or non-array body throws here, before papers changes. An entry with no
				// "title" throws in the loop after papers has been replaced but before the adapter
				// is set. Either way the catch shows the network toast.
				papers = new JSONArray(result);
				List<String> titles = new ArrayList<String>();
				for (int i = 0; i < papers.length(); i++) {
					titles.add(papers.getJSONObject(i).getString("title"));
				}
				listView.setAdapter(new ArrayAdapter<String>(SJZXMainActivity.this,
						android.R.layout.simple_list_item_1, titles));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(SJZXMainActivity.this, "试卷列表加载失败，请检查网络", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
}
