/*
 * An IntentService subclass. The name given to the constructor is passed to the base class, which
 * uses it for its worker thread.
 */
package org.raldevel.util;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

public class GcmIntentService extends IntentService {

    public GcmIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    }
}
