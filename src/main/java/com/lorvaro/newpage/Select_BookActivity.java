/*
 * Lists the server's books for a chosen subject and grade, and lets the user add one to a local
 * bookshelf. The grade and subject come back from GradeSubjectActivity, and onActivityResult then
 * runs downFile, which fetches a JSON list off the UI thread and swaps it into bookList for
 * ListViewAdapter. Tapping a row runs downBook, which downloads the cover and builds a LocalBook.
 * It serializes that book into a "subject_grade_name.book" file under the book folder, then
 * broadcasts "chose_bookshelf" so listeners refresh. mNameArray holds the names of the .book files
 * found at startup, and the adapter uses it to mark rows that are already saved.
 */
package com.lorvaro.newpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.model.LocalBook;
import com.prinotix.jcztc.util.ImageUtil;
import com.prinotix.jcztc.util.NetUtils;
import com.dravoRix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Select_BookActivity extends Activity {
	
	
	String title = null;
	CustomAlertDialog dialog;
	ListView newlist;
	
	ListViewAdapter listViewAdapter;
	/**
	 * Read by the adapter and the click handler; it starts empty, so the list shows nothing until
	 * a grade and subject are chosen, and downFile replaces the whole reference rather than adding
	 * to it.
	 */
	List<Book> bookList = new ArrayList<Book>();
	ProgressDialog progressDialog;
	TextView top_title;
	String rootTitle;
	/**
	 * Used both as the request code and as the result code that onActivityResult expects, so
	 * GradeSubjectActivity must finish with result code 100 for a list to load.
	 */
	private static final int REQUEST_CODE_GRADE_SUBJECT = 100;
    private static final int MSG_LOAD_FAILED = 0;
    private static final int num1 = 1;
    private static final int num2 = 2;
    
    /**
     * Saved book names without the ".book" suffix, e.g. "Math_7_Algebra"; the adapter matches rows
     * against this in the same subject_grade_name form.
     */
    private ArrayList<String> mNameArray = null;
	private String mSubject="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_book);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
		title=getIntent().getStringExtra("title");
		top_title=(TextView) findViewById(R.id.new_top_title);
		
		newlist=(ListView) findViewById(R.id.new_listView);
		listViewAdapter= new ListViewAdapter(Select_BookActivity.this);
		newlist.setAdapter(listViewAdapter);
		
		// Read only here, so row markers reflect the files that existed when the screen opened; a
		// book added later is marked only through the click handler below.
		mNameArray=getSaveBookName();
		
		newlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes bookList directly, which works because the adapter's getCount
				// and getView read the same list.
				Book book = bookList.get(position);
				TextView add=(TextView)view.findViewById(R.id.text_isAdded);
				// Shows the "added" marker on the tapped row at once, since mNameArray is not
				// reloaded after the save.
				if(add!=null){
					add.setVisibility(View.VISIBLE);
				}
				downBook downBook = new downBook();
				// downBook reads the parameters by position: 0 subject, 1 grade, 2 name, 3 full
				// cover URL, 4 to 6 empty strings, 7 id; the order must match its doInBackground.
				downBook.execute(new String[] {
						book.getSubject(),// 科目
						book.getGrade(),// 年级
						book.getName(),// 书本名称
						SystemConfig.PAPER_SERVER_URL + "bookImgs/"
								+ book.getImageUrl(),// 封面
						"", "", "",
						book.getId()// 唯一标示
				});
			}

		});
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_LOAD_FAILED:
					// On a load failure the connection is checked first: with a network a toast is
					// shown, without one UIConnect handles the Wi-Fi prompt.
					if (UIConnect.IsConnect(Select_BookActivity.this)) {
						Toast.makeText(Select_BookActivity.this,
								"网络异常，请稍候再试", Toast.LENGTH_SHORT).show();
					} else {
						UIConnect.configWifi_finish(Select_BookActivity.this);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
    
	}
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.new_btn_back: {
			onBackPressed();
		}break;
		case R.id.btn_grade_subject: {
            Intent intent = new Intent();
            intent.setClass(Select_BookActivity.this, GradeSubjectActivity.class);
            startActivityForResult(intent, REQUEST_CODE_GRADE_SUBJECT);
		}break;
		}
	}
	
	/**
	 * Creates the book folder if needed, then collects every file ending in ".book" and drops the
	 * suffix, e.g. "Math_7_Algebra.book" gives "Math_7_Algebra".
	 */
	private ArrayList<String> getSaveBookName(){
		File root = new File(ZNCPConfig.bookbus_root);
		if (!root.exists()) {
			root.mkdirs();
		}
		File[] files = root.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".book");
			}
		});
		ArrayList<String> nameArray= new ArrayList<String>();
		// listFiles gives null when the folder could not be made or read; no book is then saved.
		for (File file : files == null ? new File[0] : files) {
			nameArray.add(file.getName().replace(".book", ""));			
		}
		return nameArray;
	}
	 
	/**
	 * Compares canonical paths so that "." and ".." segments are resolved first; a name such as
	 * "../x.book" resolves outside the folder and gives false. The separator is appended to the
	 * prefix so that a sibling folder whose name merely starts with the root name does not match.
	 */
	private boolean isInBookFolder(String fileName) {
		try {
			String rootPath = new File(ZNCPConfig.bookbus_root).getCanonicalPath();
			String filePath = new File(ZNCPConfig.bookbus_root, fileName).getCanonicalPath();
			String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the whole LocalBook with Java serialization, replacing any file at path; exceptions
	 * are only printed, so the caller cannot tell whether the file was written.
	 */
	public void saveBook(LocalBook book, String path) {
		ObjectOutputStream ow;
		try {
			ow = new ObjectOutputStream(new FileOutputStream(path));
			ow.writeObject(book);
			ow.flush();
			ow.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Handler handler;
	/**
	 * Loads the book list for one subject and grade; execute takes them in that order. The result
	 * string is "ok", "nodata" or null, and onPostExecute picks the UI path from it.
	 */
	class downFile extends AsyncTask<String, Integer, String> {
		// Filled off the UI thread; it becomes the list's bookList in onPostExecute.
		List<Book> loaded = new ArrayList<Book>();

		public downFile() {
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String subject = params[0];
				String grade = params[1];
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("subject", subject));
				nvps.add(new BasicNameValuePair("grade", grade));
				String result = HttpJson.getJsonStr(
						SystemConfig.PAPER_SERVER_URL,"loadBookListBySubjectGrade", nvps);
				System.out.println(result);
				// A null response skips the parse and falls through to return null, which
				// onPostExecute reports as a load failure.
				if (result != null) {
					JSONArray books = new JSONArray(result);
					for (int i = 0; i < books.length(); i++) {
						JSONObject k = books.getJSONObject(i);
						Book book = new Book();
						book.setName(k.getString("name"));
						book.setPublish(k.getString("publish"));
						book.setGrade(k.getString("grade"));
						book.setSubject(k.getString("subject"));
						book.setId(k.getString("id"));
						book.setImageUrl(k.getString("imageUrl"));// 封面
						loaded.add(book);
					}
					// An empty JSON array still counts as success but returns "nodata", so the
					// list is cleared and a toast is shown; any missing key throws and gives null
					// instead.
					if (books.length() == 0) {
						return "nodata";
					} else {
						return "ok";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = MSG_LOAD_FAILED;
				handler.sendMessage(msg);
			} else {
				if (result.equalsIgnoreCase("ok")) {
					progressDialog.dismiss();
					// Swapping the list here, on the UI thread, means the adapter never reads a
					// list that is still being filled; a failed parse leaves the previous list in
					// place.
					bookList = loaded;
					listViewAdapter.notifyDataSetChanged();
				}
				if (result.equalsIgnoreCase("nodata")) {
					progressDialog.dismiss();
					bookList = loaded;
					listViewAdapter.notifyDataSetChanged();
					Toast.makeText(Select_BookActivity.this, "没有数据",
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		};

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the spinner stays until onPostExecute dismisses it, which each of
			// the null, "ok" and "nodata" branches does.
			progressDialog = new ProgressDialog(Select_BookActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在拼命的加载中...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * Builds a LocalBook from the clicked row and saves it; doInBackground returns only the file
	 * name, and onPostExecute on the UI thread does the check, the write and the broadcast.
	 */
	class downBook extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;
		LocalBook localBook;
		String lids;

		@Override
		protected String doInBackground(String... params) {
			String kemu = params[0];
			String nianji = params[1];
			String bookname = params[2];
			String bookimg = params[3];
			String s = params[4];
			String bookhead = params[5];
			lids = params[6];
			String id = params[7];
			localBook = new LocalBook();
			localBook.setId(id);
			localBook.setKemu(kemu);
			localBook.setNianji(nianji);
			localBook.setBookName(bookname);
			localBook.setHeadtitle(bookhead);

			// The cover is downloaded and stored inside the LocalBook as a compressed string, so
			// the saved file does not depend on the image URL.
			Bitmap bitmap = NetUtils.getBitmapFromUrl(bookimg);
			localBook.setBookimg(ImageUtil.compressBitMapToString(bitmap));
			String path = null;
			// Yields only the file name, e.g. subject "Math", grade "7", name "Algebra" give
			// "Math_7_Algebra.book"; the folder is added in onPostExecute.
			try {
				path = localBook.getKemu() + "_" + localBook.getNianji() + "_"
						+ localBook.getBookName() + ".book";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return path;
		}

		@Override
		protected void onCancelled() {
			pd.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// The file is written only when a name was built and it resolves inside the book
			// folder; otherwise nothing is saved.
			if (result != null && isInBookFolder(result)) {
				saveBook(localBook,
						ZNCPConfig.bookbus_root + "/" + result);
			}
			// Sent whether or not the file was written, so the bookshelf refreshes either way.
			Intent mIntent = new Intent("chose_bookshelf");
			mIntent.putExtra("action", "refrash");
			sendBroadcast(mIntent);
			super.onPostExecute(result);
		};

		@Override
		protected void onPreExecute() {
			// The confirmation dialog appears when the task starts, before the cover download and
			// the save run.
			dialog = new CustomAlertDialog(Select_BookActivity.this);
			dialog.setTitle(Select_BookActivity.this
					.getString(com.edmodo.cropper.R.string.app_name));
			dialog.setCancelable(true);
			dialog.setMessage("添加到书架成功！");
			dialog.setOnPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		//选择年级科目之后显示对应的列表
		case REQUEST_CODE_GRADE_SUBJECT: {
			if (resultCode == REQUEST_CODE_GRADE_SUBJECT&&data!=null) {
                String grade = data.getStringExtra("grade");
                String subject = data.getStringExtra("subject");
                // An empty grade or subject leaves the current list and title unchanged.
                if (grade.length() > 0 && subject.length() > 0) {
                	changeTitle(subject, grade);
                	downFile downF = new downFile();
        			downF.execute(subject, grade);
                }
            }
		}break;
			default:
				break;
		}
	}

	private void changeTitle(String subject, String grade) {
		// The title joins subject, grade and a fixed suffix with no spaces, e.g. "Math" and "7"
		// give "Math7" followed by the suffix.
		top_title.setText(subject + grade + "年级");
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Holds one row of the server's JSON list; dir is never set by the shown code.
	 */
	class Book{
		String name,imageUrl,subject,grade,publish,id;
		
		String dir;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getImageUrl() {
			return imageUrl;
		}
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		public String getSubject() {
			return subject;
		}
		public void setSubject(String subject) {
			this.subject = subject;
		}
		public String getGrade() {
			return grade;
		}
		public void setGrade(String grade) {
			this.grade = grade;
		}
		public String getPublish() {
			return publish;
		}
		public void setPublish(String publish) {
			this.publish = publish;
		}
		public String getDir() {
			return dir;
		}
		
		public void setDir(String dir) {
			this.dir = dir;
		}
		
	}
	
	/**
	 * Reads the activity's bookList on every call, so a swap of that field followed by
	 * notifyDataSetChanged is enough to redraw the list.
	 */
	class ListViewAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater listContainer;

		public ListViewAdapter(Context context) {
			this.context = context;
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return bookList.size();
		}

		@Override
		public Object getItem(int position) {
			return bookList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("method", "getView");
			ListItemView listItemView = null;
			// Inflates and caches the row's views in a tag once; recycled rows reuse the cached
			// holder instead of calling findViewById again.
			if (convertView == null) {
				listItemView = new ListItemView();// 获取list_item布局文件的视图
				convertView = listContainer.inflate(R.layout.listitems_book,
						null);
				// 获取控件对象
				listItemView.textView = (TextView) convertView
						.findViewById(R.id.textView);
				listItemView.text_publish = (TextView) convertView
						.findViewById(R.id.text_publish);
				listItemView.text_grade = (TextView) convertView
						.findViewById(R.id.text_grade);
				listItemView.text_jiaocai = (TextView) convertView
						.findViewById(R.id.text_jiaocai);
				listItemView.text_isAdded=(TextView)convertView.findViewById(R.id.text_isAdded);

				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			final Book book = bookList.get(position);
			// Requires each book name to have at least two characters, or substring throws while
			// the row is drawn.
			String jiaocai = book.getName().substring(0, 2);
			listItemView.text_jiaocai.setText(jiaocai);
			listItemView.textView.setText(book.getName());// 书名
			listItemView.text_publish.setText(book.getPublish());// 出版社
			listItemView.text_grade.setText(book.getGrade());// 年级
			// Builds the same subject_grade_name key as downBook's file name so that saved books
			// are marked; the else branch clears the marker on recycled rows.
			if(mNameArray.contains(book.subject+"_"+book.grade+"_"+book.name)){
				listItemView.text_isAdded.setVisibility(View.VISIBLE);
			}else{
				listItemView.text_isAdded.setVisibility(View.GONE);
			}
			return convertView;
		}

		public final class ListItemView {
			public TextView textView, text_grade, text_publish, text_jiaocai,text_isAdded;
		}
	}
}
