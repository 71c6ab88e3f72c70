/*
 * A process-wide singleton that loads ad placements from a bundled JSON config, creates ads
 * through the first available platform manager, and shows or requests them per placement. init
 * builds the placement map once, then starts the platform only when forced or after the UMP step
 * has been recorded in shared preferences by tryShowUMP. showOrRequest, isLoaded and preload all
 * go through findCanShowAdBy. init is expected to run first: until then the map is empty and mApp
 * is null.
 */
package com.dramenix.ads.core;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.dramenix.ads.core.model.config.AdConfig;
import com.dramenix.ads.core.model.config.AdPlacement;
import com.dramenix.ads.core.model.config.AdUnit;
import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.ads.core.platform.AbsAd;
import com.dramenix.ads.core.platform.AbsSDKManager;
import com.dramenix.ads.core.util.AdLog;
import com.dramenix.ads.core.util.AdUtil;
import com.dramenix.ads.core.util.SpUtil;
import com.google.gson.Gson;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DramenixAdSDK {
    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile DramenixAdSDK inst;

    private AbsSDKManager targetPlatform = null;
    private Application mApp;
    /**
     * A soft reference, so the Activity can be cleared and getActivity then returns null.
     */
    private SoftReference<Activity> mSoftReference;
    /**
     * Maps a placement id to its ads in config order; only placements with at least one created ad
     * get an entry.
     */
    private Map<String, List<AbsAd>> mAdList;
    public static boolean sIsDebug;
    private static final String KEY_IS_SHOWED_UMP = "KEY_IS_SHOWED_UMP";

    private boolean isCalledInit;

    private DramenixAdSDK() {
        isCalledInit = false;
        mAdList = new HashMap<>();
    }

    public static DramenixAdSDK getInstance() {
        if (inst == null) {
            synchronized (DramenixAdSDK.class){
                if (inst == null){
                    inst = new DramenixAdSDK();
                }
            }
        }
        return inst;
    }

    private void initAdConfig() {
        String json = AdUtil.getContentByAssetsPath(mApp, "ad_config.json");
        AdConfig adConfig = new Gson().fromJson(json, AdConfig.class);
        // Picks the first platform whose createFrom returns a manager; if none does, a
        // RuntimeException is thrown.
        for (String platform : AbsSDKManager.SUPPORT_PLATFORM) {
            AbsSDKManager manager = AbsSDKManager.createFrom(platform);
            if (null != manager) {
                targetPlatform = manager;
                break;
            }
        }
        if (targetPlatform == null) {
            throw new RuntimeException("未知的广告平台");
        }
        List<AdPlacement> placements = adConfig.getPlacements();
        for (AdPlacement placement : placements) {
            ArrayList<AbsAd> adList = new ArrayList<>();
            List<AdUnit> ids = placement.getIdList();
            for (AdUnit id : ids) {
                AbsAd absAd = targetPlatform.createAbsAd(placement, id);
                // Units the platform cannot create an ad for are dropped, and a repeated placement
                // id replaces the earlier entry.
                if (absAd != null){
                    adList.add(absAd);
                }
            }
            if (adList.size() > 0){
                mAdList.put(placement.getPlacementId(), adList);
            }
        }
    }

    /**
     * Detaches the listener and destroys each ad but keeps the list in the map; an unknown
     * placement does nothing.
     */
    public void clearPlacement(String placement) {
        List<AbsAd> list = mAdList.get(placement);
        if (list != null && list.size() > 0) {
            for (AbsAd ad : list) {
                ad.setAdListener(null);
                ad.onDestroy();
            }
        }
    }

    public Activity getActivity() {
        if (mSoftReference == null) {
            return null;
        }
        return mSoftReference.get();
    }

    /**
     * The config loads only while no platform is chosen. The platform starts at most once per
     * instance, and only when forceInit is set or the UMP flag is saved; run goes to that single
     * start and is not invoked on skipped calls.
     */
    public void init(Application app, boolean isDebug, boolean forceInit, Runnable run) {
        mApp = app;
        sIsDebug = isDebug;
        if (targetPlatform == null) {
            initAdConfig();
        }
        if (forceInit || SpUtil.getParams(app, KEY_IS_SHOWED_UMP, false)) {
            if (!isCalledInit) {
                AdLog.sysOut("非首次启动，准备初始化");
                isCalledInit = true;
                targetPlatform.init(mApp, run);
            } else {
                AdLog.sysOut("已经初始化，跳过");
            }
        } else {
            AdLog.sysOut("首次启动，未展示UMP，跳过初始化");
        }
    }

    /**
     * The activity is stored only when none is held yet, but showing always uses the one passed
     * in. A false result can still mean requests were started.
     */
    public boolean showOrRequest(String placement, Activity activity, SimpleAdListener listener) {
        if (getActivity() == null) {
            setActivity(activity);
        }
        AbsAd absAd = findCanShowAdBy(placement, listener);
        if (absAd != null) {
            absAd.show(activity);
            return true;
        }
        return false;
    }

    public void tryShowUMP(Runnable finish) {
        if (SpUtil.getParams(mApp, KEY_IS_SHOWED_UMP, false)) {
            AdLog.sysOut("已经展示过UMP，不再展示");
            finish.run();
            return;
        }
        if (targetPlatform != null) {
            AdLog.sysOut("准备展示UMP");
            // The first callback saves the flag before finish runs, so an init call made from
            // finish passes the UMP check. The second callback runs finish without saving, so the
            // step is offered again next time.
            targetPlatform.tryShowUMP(
                    ()->{
                        SpUtil.putParams(mApp, KEY_IS_SHOWED_UMP, true);
                        finish.run();
                    },
                    () -> { finish.run(); });
        }
    }

    public boolean showOrRequest(String placement, ViewGroup view, SimpleAdListener listener) {
        AbsAd absAd = findCanShowAdBy(placement, listener);
        if (absAd != null) {
            absAd.show(view);
            return true;
        }
        return false;
    }

    /**
     * Returns the first ready ad in list order, now reporting to listener. If none is ready, it
     * returns null, points every ad at one shared FirstLoadSkipListener and requests each ad not
     * already requesting; if three ads are requested and two load, listener hears onAdLoaded once.
     */
    private AbsAd findCanShowAdBy(String placement, SimpleAdListener listener) {
        List<AbsAd> absAdList = mAdList.get(placement);
        if (absAdList != null) {
            for (AbsAd ad : absAdList) {
                if (ad.isReady()) {
                    ad.setAdListener(listener);
                    return ad;
                }
            }

            /* 没有现成可以展示的广告，那就请求 */
            FirstLoadSkipListener proxyListener = new FirstLoadSkipListener(listener);
            for (AbsAd ad : absAdList) {
                ad.setAdListener(proxyListener);
                if (!ad.isRequesting()) {
                    ad.doRequest();
                }
            }
        }
        return null;
    }

    public Application getApplication() {
        return mApp;
    }

    public boolean isLoaded(String placement) {
        // Besides checking, this starts requests when nothing is ready, and it replaces the ads'
        // listeners with null or a wrapper around null.
        return findCanShowAdBy(placement, null) != null;
    }

    /**
     * 提前触发广告的加载
     *
     * @param placement 广告位的placementId
     */
    public void preload(String placement) {
        findCanShowAdBy(placement, null);
    }

    public void setActivity(Activity activity) {
        mSoftReference = new SoftReference<>(activity);
    }
}
