/*
 * Process-wide singleton that holds one VipInfoEntity, which every caller shares and changes.
 * setMember flips its isVip and posts it to the LiveData. The refresh methods only clear
 * needRefresh and post the same object again, so observers and callbacks always get the instance
 * held here.
 */
package com.pridelor.libbase.libvipinfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pridelor.libbase.libvipinfo.http.entity.VipInfoEntity;

import qcom.zhouyou.http.c.g_2;
import qcom.zhouyou.http.callback.SimpleCallBack;

/**
 * Stand-in for the billing service's VIP state: it answers from the state kept here, which is
 * unpaid until the billing stand-in records a purchase.
 */
public class VipInfoManager {

    private static final VipInfoManager instance = new VipInfoManager();

    private final VipInfoEntity vipInfo = new VipInfoEntity();
    private final MutableLiveData<VipInfoEntity> vipInfoLiveData = new MutableLiveData<>();
    private boolean needRefresh;

    public static VipInfoManager getInstance() {
        return instance;
    }

    public VipInfoEntity getVipInfo() {
        return vipInfo;
    }

    public LiveData<VipInfoEntity> getVipInfoLiveData() {
        return vipInfoLiveData;
    }

    public void setMember(boolean member) {
        vipInfo.isVip = member;
        // postValue can be called from any thread and delivers on the main thread. If several
        // posts arrive before delivery, only the last value reaches observers.
        vipInfoLiveData.postValue(vipInfo);
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void refreshVipInfo() {
        needRefresh = false;
        // Nothing is reloaded here. The current object is only posted again.
        vipInfoLiveData.postValue(vipInfo);
    }

    public void refreshVipInfo(g_2<VipInfoEntity> callback) {
        refreshVipInfo();
        // The callback runs at once on the caller's thread, so it may see the object before
        // LiveData observers get the queued post.
        callback.a(vipInfo);
    }

    public void requestVipInfo(SimpleCallBack<VipInfoEntity> callback) {
        refreshVipInfo(callback);
    }
}
