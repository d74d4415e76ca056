package market;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the store app, or on the store's web site when no store app answers.
 */
public class MarketLauncher {

    public static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";

    public static void openAppPage(Context ctx, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse(WEB_DETAILS + pkg));
            ctx.startActivity(intent);
        }
    }
}
