/*
 * Loads subject and grade choices from the paper server, lets the user pick one of each on two
 * wheels, and returns the pair to the caller. A background task fetches a JSON array where each
 * entry holds a "subject" and a comma-separated "grade" string. On the UI thread that array is
 * stored in mData, the subject wheel is filled and a subject chosen, and the grade wheel is then
 * filled from that subject's entry. Flinging the subject wheel rebuilds the grade wheel, and the
 * sure button finishes with result code 100. mSubject and mGrade hold the current pick and are
 * shared by the wheel, spinner and result code.
 */
package com.lorvaro.newpage;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;
import com.lee.wheel.widget.TextInfo;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.WheelTextAdapter;
import com.lee.wheel.widget.WheelView;
import com.dravoRix.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeSubjectActivity extends Activity{
	/**
	 * Server array shared by every lookup; it stays null until onPostExecute runs, and
	 * getGradeData fails until then.
	 */
	private JSONArray mData = null;
	/**
	 * Current subject and grade, compared case-insensitively everywhere; both are empty until data
	 * arrives and are what the sure button returns.
	 */
	private String mSubject = "";
	private String mGrade = "";
	private String[] mGradeData = null;
	private String[] mSubjectData = null;
	private WheelView mWheelViewSubject = null;
	private WheelView mWheelViewGrade = null;
	/**
	 * Backing lists for the two wheel adapters, where list index equals wheel position; the sure
	 * button treats empty lists as a failed load.
	 */
	private ArrayList<TextInfo> mDataSubject = new ArrayList<TextInfo>();
	private ArrayList<TextInfo> mDataGrade = new ArrayList<TextInfo>();
	/**
	 * One listener serves both wheels and tells them apart by identity; a new subject rebuilds the
	 * grade wheel, which keeps the previous grade if the new subject offers it.
	 */
	TosGallery.OnEndFlingListener mEndFlingListener = new TosGallery.OnEndFlingListener() {
		
		@Override
		public void onEndFling(TosGallery v) {
			int pos = v.getSelectedItemPosition();
			if(v == mWheelViewSubject){
				mSubject = mDataSubject.get(pos).mText;
				initGradeData();
			}
			if(v==mWheelViewGrade){
				mGrade = mDataGrade.get(pos).mText;
			}
		}
	};
	 /**
	  * Both adapters must be set before the fetch starts, because onPostExecute casts and fills
	  * them.
	  */
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.chose_grade_subject);
	        mWheelViewSubject = (WheelView)findViewById(R.id.wheel_subject);
	        mWheelViewSubject.setSoundEffectsEnabled(true);
	        mWheelViewSubject.setAdapter(new WheelTextAdapter(GradeSubjectActivity.this));
	        mWheelViewSubject.setOnEndFlingListener(mEndFlingListener);
	        mWheelViewGrade = (WheelView)findViewById(R.id.wheel_grade);
	        mWheelViewGrade.setSoundEffectsEnabled(true);
	        mWheelViewGrade.setAdapter(new WheelTextAdapter(GradeSubjectActivity.this));
	        mWheelViewGrade.setOnEndFlingListener(mEndFlingListener);
	        
	        // The string argument is ignored by doInBackground.
	        new GetGradeSubject().execute("");
	 }

	    
	 class GetGradeSubject extends AsyncTask<String, Integer, JSONArray>{

			@SuppressWarnings("deprecation")
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected JSONArray doInBackground(String... params) {
				JSONArray array = null;
				try {
					List<NameValuePair> pars = new ArrayList<NameValuePair>();
					JSONObject obj = HttpJson.getJson(SystemConfig.PAPER_SERVER_URL, "loadKemuAndGrade", pars);
					// "bookList" holds the array as JSON text, so it is read as a string and
					// parsed a second time.
					array = new JSONArray(obj.getString("bookList"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return array;
			}
			

			@Override
			protected void onPostExecute(JSONArray result) {
				try {
					initGradeSubjectData(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	 /**
	  * Only btn_sure acts; both branches finish with code 100, but grade and subject extras are
	  * attached only when both wheels have data.
	  */
	 public void onclick(View v){
		 switch (v.getId()) {
		 case R.id.btn_sure:
			 try{ 
				 if(mDataGrade.size()>0  && mDataSubject.size()>0){
					Intent intent = new Intent();
					intent.putExtra("grade", mGrade);
					intent.putExtra("subject", mSubject);
					setResult(100, intent);
					finish();
				 }else{
					 Toast.makeText(this, "网络不给力,请稍后再试", Toast.LENGTH_SHORT).show();
					 setResult(100);
					 finish();
				 }
			 }catch(Exception e){
				 e.printStackTrace();
			 }
			break;
		default:
			break;
		}
	 }
		
		@Override
		public void onBackPressed() {
			finish();
		}
	 /**
	  * Scans mData in order and returns the grades of the first entry whose subject matches
	  * mSubject, ignoring case; "a,b" gives ["a","b"]. Returns null when no entry matches, so
	  * callers then fail on the array.
	  */
	 private String[] getGradeData( ) throws Exception{
			for(int i=0;i<mData.length();i++){
				JSONObject node = mData.getJSONObject(i);
				if(mSubject.equalsIgnoreCase(node.getString("subject")))
				{
					return node.getString("grade").split(",");
				}
			}
				
			return null;
		}
	 
	    /**
		 * 设置年级
		 */
		private void setGradeData ()
		{
			// The first grade becomes the default. Any exception, including a null array, is
			// swallowed, so the grade spinner keeps its old adapter.
			try {
				mGradeData = getGradeData();
				mGrade = mGradeData[0];
				ArrayAdapter<String> gradeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mGradeData);
				Spinner spGrade = (Spinner) findViewById(R.id.spn_chose_grade);
		        spGrade.setAdapter(gradeAdapter);
		        gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			} catch (Exception e) {
				
			}
		}
		/**
		 * 设置科目
		 */
		private void setSubject ()
		{
			
			// Expects mSubjectData to be filled first, as initGradeSubjectSpinners does.
			ArrayAdapter<String> subjectAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSubjectData);
			subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        Spinner spSubject = (Spinner) findViewById(R.id.spn_chose_subject);
	        spSubject.setAdapter(subjectAdapter);
		}
		
		/**
		 * The subject listener reloads grades only when the subject really changes, so reselecting
		 * the same subject keeps the chosen grade.
		 */
		private void initSpinner(){
			Spinner spGrade = (Spinner) findViewById(R.id.spn_chose_grade);
	        spGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	        		 mGrade = mGradeData[pos];
	        	}

	        	public void onNothingSelected(AdapterView<?> parent) {
	        	}
			});
	        Spinner spSubject = (Spinner) findViewById(R.id.spn_chose_subject);
	        spSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	        		if(!mSubject.equalsIgnoreCase(mSubjectData[pos]))
	        		{
	        			mSubject = mSubjectData[pos];
	        			setGradeData();
	        		}
	        	}

	        	public void onNothingSelected(AdapterView<?> parent) {
	        	}
			});
	        
		}
		
		/**
		 * Clearing first means a failed lookup leaves the grade list empty, which the sure button
		 * reads as a load failure. The last grade equal to mGrade is reselected, else index 0;
		 * with mGrade "b" and grades a,b,c, select is 1.
		 */
		private void initGradeData(){
			mDataGrade.clear();
    		try {
				String[] gradeData = getGradeData();
				int select = 0;
				for(int i=0;i<gradeData.length;i++){
					if(gradeData[i].equalsIgnoreCase(mGrade)){
						select = i;
					}
					TextInfo ti = new TextInfo(i,gradeData[i],false);
					mDataGrade.add(ti);
				}
				((WheelTextAdapter)mWheelViewGrade.getAdapter()).setData(mDataGrade);
				mWheelViewGrade.setSelection(select);
				// Resyncs mGrade with the shown item, so a grade the new subject lacks is replaced
				// by its first grade.
				mGrade = mDataGrade.get(select).mText;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Moves both wheels to mSubject and mGrade; the grade is searched only after the subject
		 * is found.
		 */
		private void setChosed(){
			if(mSubject.length()>0){
				for(int i=0;i<mDataSubject.size(); i++){
					TextInfo tInfo = mDataSubject.get(i);
					if(tInfo.mText.equalsIgnoreCase(mSubject)){
						mWheelViewSubject.setSelection(i);
						for(int j=0;j<mDataGrade.size();j++){
							TextInfo tInfo1 = mDataGrade.get(j);
							if(tInfo1.mText.equalsIgnoreCase(mGrade)){
								mWheelViewGrade.setSelection(j);
								break;
							}
						}
						break;
					}
				}
			}
		}
		
		/**
		 * With no subject chosen, the first entry's subject becomes the default; select ends at
		 * the last matching index. For subjects X,Y and an empty mSubject, mSubject becomes X and
		 * select is 0.
		 */
		private void initGradeSubjectData(JSONArray array) throws JSONException{
			mData = array;
			int select =0;
			for(int i=0;i<array.length();i++){
				JSONObject object = array.getJSONObject(i);
				String subjectString = object.getString("subject");
				if(mSubject == null || mSubject.length()==0){
					if(i==0){
						mSubject = subjectString;
					}
				}
				if(subjectString.equalsIgnoreCase(mSubject)){
					select  = i;
				}
				TextInfo ti = new TextInfo(i,subjectString,false);
				mDataSubject.add(ti);
			}
			((WheelTextAdapter)mWheelViewSubject.getAdapter()).setData(mDataSubject); 
			mWheelViewSubject.setSelection(select);
			
			// Must follow setting mSubject, since getGradeData looks grades up by it.
			initGradeData();
		}
		
		/**
		 * Spinner variant of the load: an empty array makes mSubjectData[0] throw out of this
		 * method. mSubject must be set before setGradeData, which reads it.
		 */
		private void initGradeSubjectSpinners(JSONArray array) throws JSONException{
			mData= array;
			mSubjectData = new String[array.length()];
			for(int i=0;i<array.length();i++){
				JSONObject node = array.getJSONObject(i);
				mSubjectData[i] = node.getString("subject");
			}
			setSubject();
			mSubject = mSubjectData[0];
			setGradeData();
		}
}
