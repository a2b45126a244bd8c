/*
 * Base pay screen that finds its layout and ids by name at run time through ResourceHelper.
 * onCreate sets the layout named by getLayoutName and then calls initViews, so subclasses can find
 * their views inside initViews.
 */
package com.pridelor.libbase.paylibrary.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pridelor.libbase.paylibrary.PayDataStore;
import com.pridelor.libbase.paylibrary.net.data.PayConfigData;

import qcom.common.utils.ResourceHelper;

/**
 * A pay screen: shows the layout named by getLayoutName(), then sets it up in initViews().
 */
public abstract class BasePayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this, getLayoutName()));
        // This must come after setContentView. Otherwise findViewById in initViews would find
        // nothing and return null.
        initViews();
    }

    protected abstract String getLayoutName();

    protected abstract void initViews();

    protected int getIdByName(String name) {
        return ResourceHelper.getId(this, name);
    }

    protected int getStringIdByName(String name) {
        return ResourceHelper.getStringId(this, name);
    }

    /** Whether the pay config carries the server's success info for the success screen. */
    protected boolean useSuccessInfo() {
        // Gives false when PayPageConfig.init has not loaded a config, or when the config has no
        // successInfo.
        PayConfigData payConfigData = PayDataStore.getInstance().getPayConfigData();
        return payConfigData != null && payConfigData.getSuccessInfo() != null;
    }
}
