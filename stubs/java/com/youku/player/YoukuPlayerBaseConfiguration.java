// Stand-in for the Youku player SDK's global configuration: the app's subclass gives its three hooks.
package com.youku.player;

import android.app.Activity;
import android.content.Context;

public abstract class YoukuPlayerBaseConfiguration {
    protected final Context context;

    public YoukuPlayerBaseConfiguration(Context context) {
        this.context = context;
    }

    public abstract String configDownloadPath();

    public abstract Class<? extends Activity> getCachingActivityClass();

    public abstract Class<? extends Activity> getCachedActivityClass();
}
