/*
 * Shows a banner from a prioritized chain of ad networks listed in the manifest metadata. A
 * subclass calls initAd with its ad FrameLayout id once its layout is set. Each cycle starts at
 * the first network, and OnAdFailed moves on to the next one until a network reports OnAdSuccess
 * or the list runs out. A Timer repeats the cycle every two minutes while the activity is resumed.
 * The Timer thread and the network callbacks share _adIndex and _adRefreshDone under the object
 * lock, and each refresh is posted through a Handler.
 */
package net.prirolix.activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.prirolix.Constants;
import net.prirolix.activities.adnetworks.AdNetworkBase;
import net.prirolix.activities.adnetworks.AdNetworkController;
import net.prirolix.activities.adnetworks.AffiliatesController;
import net.prirolix.activities.adnetworks.ApplovinController;
import net.prirolix.activities.adnetworks.MobclixController;
import net.prirolix.activities.adnetworks.MopubController;

public class BaseAdsActivity extends BaseActivity implements AdNetworkController {
	
	private FrameLayout _layout;
	private int _adVisibleIndex;

	private ArrayList<AdNetworkBase> _adNetworks;
	private int _adIndex;

	private Handler _handler = new Handler();
	
	private boolean _adRefreshDone;

	private Timer _timer;
	private TimerTask _timerTask;
	
    /**
     * Posted through _handler so that refreshAd runs on the Handler's thread rather than on the
     * Timer thread.
     */
    private Runnable _refreshAds = new Runnable() {
        public void run() {
            refreshAds(_adIndex);
        }
    };
	
    public BaseAdsActivity() {
    	_adRefreshDone = true;
    }
    
	/**
	 * Each recognized name in the comma-separated list gets the current list size as its index, so
	 * "mopub,affil" gives Mopub index 0 and Affiliates index 1. Unknown names, names with spaces
	 * and networks that fail their version check are skipped without leaving gaps.
	 */
	protected void initAd(int id)
	{
		_layout = (FrameLayout) findViewById(id);
		ApplicationInfo ai = null;
		try {
			PackageManager pm = getPackageManager();
			ai = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Without metadata _adNetworks stays null, and onResume and onDestroy then skip all ad
		// work.
		if(ai != null && ai.metaData != null) {
			_adNetworks = new ArrayList<AdNetworkBase>();
			String adnetworks = ai.metaData.getString("prirolix.adnetworks");
			if(adnetworks != null) {
				String [] anItems = adnetworks.split(",");
				for(int i=0; i<anItems.length; i++) {
					if(anItems[i].compareTo("applovin") == 0 && Constants.froyoOrNewer()) 
						_adNetworks.add(new ApplovinController(_adNetworks.size()));
					else
						if(anItems[i].compareTo("mobclix") == 0 && Constants.androidMinimum(4)) 
							_adNetworks.add(new MobclixController(_adNetworks.size()));
					else
						if(anItems[i].compareTo("mopub") == 0) 
							_adNetworks.add(new MopubController(_adNetworks.size()));
					else
						if(anItems[i].compareTo("affil") == 0) 
							_adNetworks.add(new AffiliatesController(_adNetworks.size()));
				}
			} else {
				_adNetworks.add(new MobclixController(_adNetworks.size()));
			}
			startAdRefresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("baseads", "onPause");		
		// A cancelled Timer cannot be reused, so it is dropped here and onResume builds a new one.
		if(_timer != null) {
			_timer.cancel();
			_timer.purge();
			_timerTask.cancel();
			_timer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(_adNetworks != null && _timer == null) {
			_timerTask = new TimerTask() {
				@Override
				public void run() {
					startAdRefresh();
				}};

			_timer = new Timer();
	        // Fires first after 120000 ms and then every 120000 ms, on the Timer's own thread.
	        _timer.schedule(_timerTask, 120000, 120000);			
		}
	}

	protected void onDestroy() {
		if(_adNetworks != null) {
			for(AdNetworkBase ad : _adNetworks) {
				ad.onDestroy();
			}
			Log.d("baseads", "onDestroy");
		}
		super.onDestroy();
	}

	/**
	 * The flag keeps cycles from overlapping. It stays false until a network succeeds or the cycle
	 * ends. With no networks set up there is nothing to refresh.
	 */
	private synchronized void startAdRefresh() {
		if(_adRefreshDone && !_adNetworks.isEmpty())
		{
			_adRefreshDone = false;
			_adIndex = 0;
			_handler.post(_refreshAds);
		}
	}
	
	private void refreshAds(int adIndex){
		_adNetworks.get(adIndex).refreshAd(this, _layout, this);
	}
	
	@Override
	public synchronized void OnAdFailed(AdNetworkBase adNetwork) {
		Log.d("adnetwork-fail", Integer.toString(adNetwork.getAdIndex()));
		int next = adNetwork.getAdIndex() + 1;
		// Advances only when the failing network is the one being tried. With three networks, a
		// failure at index 0 moves on to index 1. A failure at index 2 gives next 3, which is not
		// below 3, so the cycle ends.
		if(_adIndex + 1 == next && next < _adNetworks.size()) {
			_adIndex++;
			refreshAds(_adIndex);
		}
		else
			_adRefreshDone = true;		
	}
	
	@Override
	public synchronized void OnAdSuccess(AdNetworkBase adNetwork) {
		// _adVisibleIndex starts at 0, so the first success from any other network hides network
		// 0's view.
		if(_adVisibleIndex != adNetwork.getAdIndex()) {
			_adNetworks.get(_adVisibleIndex).hide();
		}
		_adVisibleIndex = adNetwork.getAdIndex();
		_adRefreshDone = true;
	}
}
