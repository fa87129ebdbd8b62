/*
 * Application subclass that installs CrashHandler at startup and manages a single Baidu
 * LocationClient whose fixes update the static location, province, city and district fields.
 * start() restarts the client. MyLocationListener stores each fix, stops the client so that one
 * start yields one fix, and posts message 1 to mHandler, which uploads the fix for an online user
 * and notifies the registered OnRequestLocation listener. Other code reads the static fields,
 * which keep their defaults until the first fix arrives.
 */
package com.taldelor;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.quasatro.api.MyService;
import com.quasatro.api.ServerUser;
import com.taldelor.api.TaldelorAPI;

public class MyApplication extends Application {

	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public static final String APPKEY = "YOUR_APP_KEY";
	public static BDLocation location;
	public static String myCurrentProv = "安徽省";
	public static String myCurrentCity = "合肥市";
	public static String myCurrentZone = "蜀山区";
	public static String path = "http://upload.example/file/uploadfile.ashx"; 

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		myCurrentCity = "合肥市";
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
	}
	
	OnRequestLocation mListener;
	/**
	 * Holds one listener only; a later call replaces the earlier one.
	 */
	public void addListener(OnRequestLocation listener){ 
		mListener = listener;
	}
	public interface OnRequestLocation{
		public void OnGetLocation(BDLocation location);
	}
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation fix) {
			location = fix;
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
				sb.append("\ndirection : ");
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append(location.getDirection());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				// 运营商信息
				sb.append("\noperationers : ");
				sb.append(location.getOperators());
			}
			// These replace the default province, district and city with the address parts of each
			// new fix.
			myCurrentProv = location.getProvince();
			myCurrentZone = location.getDistrict();
			myCurrentCity = location.getCity();
			
			// The upload is handed to mHandler, so a registered listener is called once directly
			// below and once more when the handler runs.
			mHandler.sendEmptyMessage(1);
			mLocationClient.stop(); 
			if(mListener != null)
				mListener.OnGetLocation(location);
		}

	}
	public void start() {
		// Stopping first puts the client in the same state before each start, whether or not it
		// was already running.
		mLocationClient.stop();
		mLocationClient.start();
	}
	/**
	 * Created without a Looper argument while the Application is being constructed, so it binds to
	 * the main thread and handleMessage runs there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Upload the location of the logged-in user
				try {
					// Example: a fix with latitude 0.0, 0.5 or any other value of 1 or less is not
					// uploaded; only isOnline() returning 1 counts as logged in, and any exception
					// during the upload is swallowed.
					if (TaldelorAPI.getInstance().isOnline() == 1
							&& location != null && location.getLatitude() > 1) {
						ServerUser suApi = new ServerUser();
						suApi.saveLocation(TaldelorAPI.getInstance()
								.getLoginUser().getName(), location);
						MyService.getInstance().submit(suApi);
					}
				} catch (Exception e) {
				}
				if(mListener != null)
					mListener.OnGetLocation(location);
				break;
			}
			
		}
		
		
	};
}
