/*
 * Tells the DShareApi channel whether a package with the given name is installed on the device.
 */
package com.velnelin.share.dshare;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DShareApiImpl implements DeepShareMessageApi.DShareApi {

    Context context;

    public DShareApiImpl(Context context) {
        this.context = context;
    }

    @Override
    public Boolean isContainPackName(String packName) {
        // getPackageInfo throws NameNotFoundException for an unknown name, for example an
        // uninstalled app, which gives false; a found package gives true.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packName, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

}
