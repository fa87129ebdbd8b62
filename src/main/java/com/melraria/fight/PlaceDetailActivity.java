/*
 * Shows one venue: the id from the intent is used to request the place from ServerPlace, and
 * OnGetPlaceModel stores the result and loads its description into a WebView. The select button
 * then opens IEActivity on a map page built from the place's x and y coordinates, with the place
 * name as title.
 */
package com.melraria.fight;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.quasatro.api.ServerPlace;
import com.base.BaseActivity;
import com.base.IEActivity;
import com.bean.Place;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.util.HashMap;

/**
 * 场馆详情
 */
public class PlaceDetailActivity extends BaseActivity implements ServerPlace.OnRequestPlaceListener{

	ServerPlace spApi;
	Place place;
	/**
	 * Stays -1 when the intent has no id, and then no request is made.
	 */
	int id=-1;
	WebView wv_view;
	Button btn_select;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_place_detail);
		id = getIntent().getIntExtra("id",-1);
		
		ToastUtil.back(this, findViewById(R.id.back));
		
		wv_view=(WebView) findViewById(R.id.wv_view);
		btn_select=(Button) findViewById(R.id.btn_select);
		btn_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// place is not loaded yet
				if (place == null) {
					return;
				}
				String url="http://www.place-map.example/place.htm?x=";
				// The x and y coordinates are appended as query parameters.
				url+=place.getX();
				url+="&y=";
				url+=place.getY();
				Intent intent = new Intent(PlaceDetailActivity.this,IEActivity.class);
				intent.putExtra("title", place.getName());
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		
		if (id>=0) {
			spApi =  new ServerPlace();
			spApi.addListener(this);
			spApi.getPlace(id);
		}
	}

	@Override
	public void OnGetPlace(int code, HashMap<Integer, String> data) {
		// others do nothing.
	}

	@Override
	public void OnGetTime(int code, HashMap<Integer, String> data) {
		// others do nothing.
	}

	@Override
	public void OnGetCity(int code, HashMap<Integer, String> data) {
		// others do nothing.
	}

	@Override
	public void OnGetZone(int code, HashMap<Integer, String> data) {
		// others do nothing.
	}

	@Override
	public void OnGetPlaceModel(int code, Place ret) {
		// On an error code or null result nothing changes, so the select button keeps doing
		// nothing.
		if(code==0 && ret!=null){
			this.place=ret;
			// The description is passed to loadUrl as it is.
			wv_view.loadUrl(ret.getDescription());
		}
	}
}
