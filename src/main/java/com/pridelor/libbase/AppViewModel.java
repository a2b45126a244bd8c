/*
 * Holds LiveData fields for screens to observe; of these, only appConfig is written in this class.
 * loadAppConfig sends one request through the a_2.d builder with a g_2 callback. A reply is set
 * into appConfig, while a failure is only logged, so appConfig keeps its earlier value or stays
 * unset.
 */
package com.pridelor.libbase;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pridelor.libbase.http.entity.AppConfigEntity;
import com.pridelor.libbase.qlog.QLog;

import qcom.common.QApiResult;
import qcom.zhouyou.http.a_2;
import qcom.zhouyou.http.c.b_2;
import qcom.zhouyou.http.c.g_2;

/**
 * Application-wide state: whether storage is allowed, the app config and the SDK start.
 */
public class AppViewModel extends ViewModel {

    /** True once storage is allowed; the cached logs are replayed then. */
    public final MutableLiveData<Boolean> spStatus = new MutableLiveData<>();

    public final MutableLiveData<AppConfigEntity> appConfig = new MutableLiveData<>();

    public boolean sdkInit;

    public final MutableLiveData<Boolean> sdkInitLiveData = new MutableLiveData<>();

    public final MutableLiveData<Boolean> resetAccountLiveData = new MutableLiveData<>();

    /**
     * Asks the config server for the app config; a reply is delivered into appConfig.
     */
    public void loadAppConfig(Activity activity) {
        a_2.d("/api/v1/app/config").a(new b_2<QApiResult<AppConfigEntity>, AppConfigEntity>(
                new g_2<AppConfigEntity>() {
                    @Override
                    public void a(qcom.zhouyou.http.e.a_2 error) {
                        QLog.log("AppViewModel", "app config error : " + error.getMessage());
                    }

                    @Override
                    public void a(AppConfigEntity entity) {
                        // setValue, not postValue, so this callback has to arrive on the main
                        // thread or LiveData throws.
                        appConfig.setValue(entity);
                    }
                }) {});
    }

    public void onUpdateSkipped() {
        QLog.log("AppViewModel", "update skipped");
    }
}
