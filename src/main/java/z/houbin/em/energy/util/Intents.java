package z.houbin.em.energy.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class Intents {

    /**
     * Opens an Alipay mini app by its id; the context may be the application's.
     */
    public static void startApp(Context context, String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("alipays://platformapi/startapp?appId=" + appId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the intent reach the handling package even while that package is in the stopped
        // state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未安装支付宝", Toast.LENGTH_SHORT).show();
        }
    }
}
