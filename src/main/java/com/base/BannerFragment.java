/*
 * Shows one banner image with its title and handles taps on that image. The banner must be
 * supplied through the constructor or SetBanner before onActivityCreated, which binds the views
 * and creates the ServerNews client. A tap on a banner with a positive news id asks ServerNews for
 * that item, and the answer arrives in OnGetModel, which opens WebActivity with it; otherwise a
 * non-empty navi link opens through an ACTION_VIEW intent. The other listener callbacks do
 * nothing.
 */
package com.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasatro.api.ServerNews;
import com.bean.Banner;
import com.bean.News;
import com.bean.Replay;
import com.util.ToastUtil;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class BannerFragment extends BaseFragment implements ServerNews.OnRequestNewsListener {
	private Banner mBanner = null;
	
	/**
	 * With this constructor mBanner stays null until SetBanner is called, and a null banner leaves
	 * the inflated layout unbound.
	 */
	public BannerFragment() {
		
	}
	public BannerFragment(Banner banner) {
		mBanner = banner;
	}
	public void SetBanner(Banner banner) {
		mBanner = banner;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_banner, container, false);
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	    try
	    {
	    	RelativeLayout main = (RelativeLayout)this.getView().findViewById(R.id.main);
	    	
	        TextView text = (TextView) this.getView().findViewById(R.id.text);
	        ImageView image = (ImageView)this.getView().findViewById(R.id.banner_image);
	        // The client is created and this fragment registered as its listener before the click
	        // handler can call getNews, so the reply reaches OnGetModel.
	        snApi = new ServerNews();
			snApi.addListener(this);
	        if(mBanner != null)
	        {	
	        	ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage( mBanner.getUrl(), image);
	        	text.setText(mBanner.getTitle());
	        	if(mBanner.getTitle() == "1")
	        	{
	        		main.setBackgroundColor(getResources().getColor(R.color.black));
	        	}
	        	else
	        	{
	        		main.setBackgroundColor(getResources().getColor(R.color.abc_primary_text_disable_only_material_light));
	        	}
	        	
	        	image.setOnClickListener(new View.OnClickListener()
	            {
	                @Override
	                public void onClick(View v)
	                {
	                	// A banner either opens a news item or navigates to an external link
	                	if(mBanner.getNewsid() > 0)
	                	{
	                		 snApi.getNews(mBanner.getNewsid());
	                	}
	                	else if(mBanner.getNavi() != null && !mBanner.getNavi().equals(""))
	                	{
	                		Uri uri = Uri.parse(mBanner.getNavi());
	                		Intent it = new Intent(Intent.ACTION_VIEW, uri);
	                		startActivity(it);
	                	}
	                }
	            });
	        }
	    }
	    catch(Exception e)
	    {
	        
	    }
	}
	
	/**
	 * Assigned in onActivityCreated; the image click handler relies on it already being set.
	 */
	ServerNews snApi;
	@Override
	public void OnGetList(int code, int maxId, int minId, ArrayList<News> data, ArrayList<News> update) {
		
	}
	
	@Override
	public void OnReplay(int code) {
		
	}
	
	@Override
	public void OnGetModel(int code, News data) {
		// Opens the article only when the call succeeded with code 0 and returned a News; the item
		// travels as the "data" extra with type "news". Any other outcome shows a failure toast.
		if(code == 0 && data != null)
        {
            Intent intent = new Intent(this.getActivity(), WebActivity.class);
            intent.putExtra("type","news");
    		intent.putExtra("data",data);
    		startActivity(intent);
        }
        else
        	ToastUtil.show(this.getActivity(), "获取数据失败!");
	}
	
	@Override
	public void OnGood(int code) {
		
	}
	
	@Override
	public void OnGetReplay(int code, int maxId, int MinId, ArrayList<Replay> data)
	{
		
	}
}
