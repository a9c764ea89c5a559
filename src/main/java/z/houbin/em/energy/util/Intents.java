package z.houbin.em.energy.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Intents {

    /**
     * Opens an Alipay mini app by its id; the context may be the application's.
     */
    public static void startApp(Context context, String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("alipays://platformapi/startapp?appId=" + appId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.startActivity(intent);
    }
}
