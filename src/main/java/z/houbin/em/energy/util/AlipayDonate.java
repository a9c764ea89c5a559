/*
 * Helpers for donating through the host app: one checks that the app is installed, the other opens
 * a payment code in it through its URI scheme.
 */
package z.houbin.em.energy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AlipayDonate {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * Returns false only when the package manager reports no such package; checking first matters
     * because startActivity throws ActivityNotFoundException when nothing handles the scheme.
     */
    public static boolean hasInstalledAlipayClient(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the payment code in Alipay's scanner.
     */
    public static void startAlipayClient(Activity activity, String code) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The whole code URL is encoded so it stays one query parameter value inside the outer
        // URI.
        intent.setData(Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode="
                + Uri.encode("https://qr.alipay.com/" + code)));
        activity.startActivity(intent);
    }
}
