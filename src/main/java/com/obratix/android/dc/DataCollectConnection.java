/*
 * Receives the binding callbacks for the collector. On connect it stores the service binder and
 * sends it a clone of the current data. On disconnect it clears the binder, so the next appOnline
 * binds again.
 */
package com.obratix.android.dc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obratix.android.dc.service.ServiceBinder;
import com.obratix.android.utils.LogUtils;

class DataCollectConnection implements ServiceConnection {
    final DataCollect collect;

    DataCollectConnection(DataCollect dataCollect) {
        this.collect = dataCollect;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        LogUtils.e("onServiceConnected");
        // The cast throws ClassCastException unless the bound service returns a ServiceBinder.
        this.collect.upService = (ServiceBinder) service;
        try {
            // A clone is sent so that later changes to the collector's model do not alter the copy
            // the service holds.
            this.collect.upService.transData(this.collect.dataUp.clone());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.collect.upService = null;
        LogUtils.e("onServiceDisconnected");
    }
}
