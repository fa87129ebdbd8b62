// Stand-in of the Baidu location SDK (com.baidu.location): start() reports one fix, built from
// Android's last known location (newest over the providers) and its Geocoder address, to every
// registered listener on the main thread. With no known location it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption = new LocationClientOption();
	/** Counts the starts, so a fix of a start that was stopped is dropped. */
	private int mRun;
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		final int run = ++mRun;
		final LocationClientOption option = mOption;
		// The Geocoder may block, so the fix is made off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Location loc = lastKnown(option);
				// With no last known location no listener is called here; the SDK instead reports
				// a fix whose getLocType() is an error type.
				if (loc == null)
					return;
				Address addr = null;
				if (option.needAddress && Geocoder.isPresent()) {
					try {
						List<Address> list = new Geocoder(mContext, Locale.CHINA)
								.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
						if (list != null && !list.isEmpty())
							addr = list.get(0);
					} catch (IOException e) {
						// The fix goes out without an address
					}
				}
				final BDLocation fix = new BDLocation(loc, addr);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mStarted || run != mRun)
							return;
						for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners))
							l.onReceiveLocation(fix);
					}
				});
			}
		}).start();
	}

	public void stop() {
		mStarted = false;
	}

	private Location lastKnown(LocationClientOption option) {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(false)) {
			if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider))
				continue;
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		return best;
	}
}
