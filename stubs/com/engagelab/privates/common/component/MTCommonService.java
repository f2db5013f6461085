// Stand-in for the MT push SDK's service base (com.engagelab.privates), which is not served: the
// app may declare a subclass for USER_SERVICE; nothing is bound to it here.
package com.engagelab.privates.common.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MTCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
