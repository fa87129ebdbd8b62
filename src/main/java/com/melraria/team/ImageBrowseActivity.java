/*
 * Shows a swipeable pager of remote images with a "position/total" counter underneath. The "type"
 * extra picks the source: "folder" asks ServerImage for an album's images, "discuss" and
 * "quanzi_info" build the path list from a serialized extra, and other values ask ServerSituation.
 * Server replies arrive through OnGetImages or OnServerImageList, which pass the list to initData
 * just as the local branches do. initData inflates one page per path and installs MyAdapter. Each
 * page gets its drawable from AsyncImageLoader's soft-reference cache, or from a background
 * download that fills the page later on the UI thread.
 */
package com.melraria.team;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasatro.api.ServerGroup;
import com.quasatro.api.ServerImage;
import com.quasatro.api.ServerSituation;
import com.base.BaseActivity;
import com.bean.DiscussList;
import com.bean.Folder;
import com.bean.ImagePath;
import com.bean.qdata;
import com.zenrovex.football.R;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageBrowseActivity extends BaseActivity implements ServerSituation.ImageListener,ServerImage.OnServerImageListenter {
	private ViewPager view_pager;
	private MyAdapter adapter;
	private View item;
	private ImageView image;
	private LayoutInflater inflater;
	private TextView txt_count;
	/**
	 * Page total set by initData and used as the denominator of the counter text.
	 */
	private int len = 0;
	/**
	 * Kept parallel to mList: entry i is the URL whose image fills page view i.
	 */
	ArrayList<String> urlList;
	List<View> mList;
	ServerImage siApi;

	ServerSituation ssApi;
	String type="situation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browse);

		type = getIntent().getStringExtra("type");

		view_pager = (ViewPager) findViewById(R.id.view_pager);
		mList = new ArrayList<View>();
		inflater = LayoutInflater.from(this);
		ssApi = new ServerSituation(this);
		
		siApi=new ServerImage();
		// Both listeners are registered before any request below, so the replies reach this
		// activity.
		siApi.addListener(this);
		ssApi.addServerImageListener(this);
		initIndicator();
		if(type.equals("folder")){
			siApi.GetImages(getIntent().getStringExtra("id"),type);
		}else if(type.equals("discuss")){
			List<ImagePath> data = new ArrayList<ImagePath>();
			DiscussList mModel=(DiscussList) getIntent().getSerializableExtra("data");
			// Returning here leaves the counter on its loading text and the pager without an
			// adapter.
			if(mModel.getItems()==null){
				return;
			}
			for (int i = 0; i < mModel.getItems().size(); i++) {
				ImagePath ip = new ImagePath();
				ip.setPath(mModel.getItems().get(i).getPath());
				ip.setId(mModel.getItems().get(i).getId());
				ip.setUserName(mModel.getItems().get(i).getUsername());
				data.add(ip);
			}
			initData(data);
		}else if(type.equals("quanzi_info")){
			List<ImagePath> data = new ArrayList<ImagePath>();
			qdata mModel=(qdata) getIntent().getSerializableExtra("data");
			if(mModel.getImages()==null){
				return;
			}
			// The images field holds all paths in one ";"-separated string. For example,
			// "a.jpg;b.jpg" yields two pages that share the same id and username.
			String[] paths=mModel.getImages().split(";");
			for (int i = 0; i < paths.length; i++) {
				ImagePath ip = new ImagePath();
				ip.setPath(paths[i]);
				ip.setId(mModel.getId());
				ip.setUserName(mModel.getUsername());
				data.add(ip);
			}
			initData(data);
		}else{
			ssApi.GetImageList(getIntent().getStringExtra("id"));
		}
	}

	/**
	 * 底部标签
	 */
	private void initIndicator() {
		txt_count = (TextView) findViewById(R.id.txt_count);
		txt_count.setText("正在加载图片...");
	}

	/**
	 * 初始化数据并显示
	 */
	private void initData(List<ImagePath> data) {
		 urlList = new ArrayList<String>();
		urlList.clear();
		// One inflated page and one URL are appended per entry, in the same order, so a pager
		// position indexes both lists.
		for (int i = 0; i < data.size(); i++) {
			item = inflater.inflate(R.layout.activity_image_browse_item, null);
			mList.add(item);
			urlList.add(data.get(i).getPath());
		}
		len = urlList.size();
		// The pager opens on the first page, so three images show "1/3".
		txt_count.setText("1/" + len);
		adapter = new MyAdapter(mList);
		view_pager.setAdapter(adapter);
		view_pager.setOnPageChangeListener(new MyListener());
	}

	/**
	 * Pages are the pre-inflated views in mList, and each view is also the page key object, which
	 * is why isViewFromObject compares by identity.
	 */
	private class MyAdapter extends PagerAdapter {
		private List<View> mList;
		private AsyncImageLoader asyncImageLoader;

		public MyAdapter(List<View> mList) {
			super();
			this.mList = mList;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached. It stays in mList and is attached again when the user
			// pages back.
			container.removeView(mList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@SuppressLint("NewApi")
		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// A cache hit returns the drawable and also runs the callback at once. A miss returns
			// null and runs the callback after the download finishes.
			Drawable cachedImage = asyncImageLoader.loadDrawable(
					urlList.get(position),
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							View view = mList.get(position);
							image = (ImageView) view.findViewById(R.id.image);
							image.setImageDrawable(imageDrawable);
							// addView fails on a child that already has a parent, so the page is
							// removed before it is re-added.
							container.removeView(mList.get(position));
							container.addView(mList.get(position));
						}
					});
			View view = mList.get(position);
			image = (ImageView) view.findViewById(R.id.image);
			// While a download is pending, cachedImage is null and the page shows no image until
			// the callback sets one.
			image.setImageDrawable(cachedImage);
			container.removeView(mList.get(position));
			container.addView(mList.get(position));
			return mList.get(position);
		}
	}

	private class MyListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Positions are zero-based, so the third of five pages shows "3/5".
			txt_count.setText((position + 1) + "/" + len);
		}
	}

	/**
	 * Caches drawables by URL through soft references, so the collector can reclaim them under
	 * memory pressure. A reclaimed entry counts as a miss and is downloaded again.
	 */
	static class AsyncImageLoader {
		HashMap<String, SoftReference<Drawable>> imageCache;

		public AsyncImageLoader() {
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		}

		public Drawable loadDrawable(final String imageUrl,
				final ImageCallback imageCallback) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache
						.get(imageUrl);
				Drawable drawable = softReference.get();
				if (drawable != null) {
					imageCallback.imageLoaded(drawable, imageUrl);
					return drawable;
				}
			}

			// The Handler binds to the calling thread, which is the UI thread when called from
			// instantiateItem, so the callback can touch views.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					imageCallback
							.imageLoaded((Drawable) message.obj, imageUrl);
				}
			};
			new Thread() {
				@Override
				public void run() {
					final Drawable drawable = loadImageFromUrl(imageUrl);
					// A failed download stores a reference to null, which the lookup above treats
					// as a miss next time.
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();
			return null;
		}

		public Drawable loadImageFromUrl(String url) {
			Drawable drawable = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// Connection timeout in milliseconds, 15 seconds.
				httpclient.getParams().setParameter(
						"http.connection.timeout", 15000);
				HttpGet httpget = new HttpGet(url);
				HttpResponse response = httpclient.execute(httpget);
				// Only a 200 response is decoded. Other statuses and I/O errors return null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					drawable = Drawable.createFromStream(entity.getContent(),
							"src");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return drawable;
		}

		public interface ImageCallback {
			public void imageLoaded(Drawable imageDrawable, String imageUrl);
		}

		public void clearCache() {
			if (imageCache.size() > 0) {
				imageCache.clear();
			}
		}
	}

	@Override
	public void OnServerImageList(int code, List<ImagePath> data) {
		// Failure codes are ignored, and the counter keeps its loading text.
		if(code==ServerGroup.State.SUCCESS.getValue()){
			initData(data);
		}
	}

	@Override
	public void OnCreateFolder(int code, ArrayList<Folder> data) {
		
	}

	@Override
	public void OnModify(int code, int id) {
		
	}

	@Override
	public void OnGetImageFolder(int code, ArrayList<Folder> data) {
		
	}

	@Override
	public void OnGetImages(int code, ArrayList<ImagePath> data) {
		if(code==ServerGroup.State.SUCCESS.getValue()){
			initData(data);
		}
		
	}

	@Override
	public void OnCreateImage(int code, int id) {
		
	}

	@Override
	public void OnDeleteFolder(int code) {
		
	}

	@Override
	public void OnDeleteImage(int code) {
		
	}

}
