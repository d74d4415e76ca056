/*
 * Shows a one-time rating prompt whose texts come from an in-memory table chosen by the device
 * locale, and remembers in shared preferences once the user taps the rate button. show calls
 * showDialog, which first reads the "clickscore" preference. If that value is anything but "off",
 * the listener gets onAlreadyRated and no dialog appears. Otherwise a dialog is inflated, filled
 * with the chosen texts and made non-cancelable. Tapping rate stores "on", opens the store page
 * and calls onRate. The close icon calls onDismiss and leaves the preference unchanged.
 */
package com.talrotra.videoplayer.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotra.videoplayer.R;

import java.util.HashMap;
import java.util.Map;

import market.MarketLauncher;

public class RateDialogHelper {
    /**
     * Callbacks for the three ways a show call can end: the user had already rated, the user
     * closed the prompt, or the user tapped rate.
     */
    public interface RateCallback {
        void onAlreadyRated();
        void onDismiss();
        void onRate();
    }

    /**
     * Keys are lower-case language codes, plus one language-and-country key for a Chinese variant
     * ("zh" + "cn" gives "zhcn"). Other Chinese regions, such as "zhtw", reach the "zh" entry
     * through the language-only fallback. The dialog reads only title, message and positiveText
     * from an entry.
     */
    private static Map<String, RateText> texts = new HashMap<String, RateText>() {
        {
            this.put("en", new RateText("Rate Us", "If you like this APP, please give us 5 stars in the market, thank you for your support\uff01", "Later", "OK"));
            this.put("zhcn", new RateText("\u7ed9\u6211\u4eec\u8bc4\u5206", "\u5982\u679c\u60a8\u559c\u6b22\u8fd9\u4e2a\u5e94\u7528\uff0c\u8bf7\u5728\u5e02\u573a\u4e0a\u7ed9\u6211\u4eec\u8bc45\u9897\u661f\uff0c\u611f\u8c22\u60a8\u5bf9\u6211\u4eec\u7684\u652f\u6301\uff01", "\u4e0b\u6b21\u5427", "\u597d\u7684"));
            this.put("zh", new RateText("\u7d66\u6211\u5011\u8a55\u5206", "\u5982\u679c\u60a8\u559c\u6b61\u9019\u500b\u61c9\u7528\uff0c\u8acb\u5728\u5e02\u5834\u4e0a\u7d66\u6211\u5011\u8a555\u9846\u661f\uff0c\u611f\u8b1d\u60a8\u5c0d\u6211\u5011\u7684\u652f\u6301\uff01", "\u4e0b\u6b21\u5427", "\u597d\u7684"));
            this.put("ru", new RateText("\u043e\u0446\u0435\u043d\u0438\u0442\u0435 \u043d\u0430\u0441", "\u0435\u0441\u043b\u0438 \u0432\u0430\u043c \u043d\u0440\u0430\u0432\u0438\u0442\u0441\u044f \u044d\u0442\u043e \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435, \u0434\u0430\u0439\u0442\u0435 \u043d\u0430\u043c 5 \u0437\u0432\u0435\u0437\u0434 \u043d\u0430 \u0440\u044b\u043d\u043a\u0435 \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0441\u043f\u0430\u0441\u0438\u0431\u043e \u0437\u0430 \u0432\u0430\u0448\u0443 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0443\uff01", "\u043e\u0442\u043c\u0435\u043d\u0430", "\u043e\u043a"));
            this.put("uk", new RateText("\u043e\u0446\u0435\u043d\u0438\u0442\u0435 \u043d\u0430\u0441", "\u0435\u0441\u043b\u0438 \u0432\u0430\u043c \u043d\u0440\u0430\u0432\u0438\u0442\u0441\u044f \u044d\u0442\u043e \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435, \u0434\u0430\u0439\u0442\u0435 \u043d\u0430\u043c 5 \u0437\u0432\u0435\u0437\u0434 \u043d\u0430 \u0440\u044b\u043d\u043a\u0435 \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0441\u043f\u0430\u0441\u0438\u0431\u043e \u0437\u0430 \u0432\u0430\u0448\u0443 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0443\uff01", "\u043e\u0442\u043c\u0435\u043d\u0430", "\u043e\u043a"));
            this.put("tr", new RateText("Oyla", "Bu uygulamay\u0131 be\u011fendiyseniz, uygulama sayfas\u0131ndan 5 y\u0131ld\u0131z veriniz l\u00fctfen, deste\u011finiz i\u00e7in te\u015fekk\u00fcrler!", "Hay\u0131r", "\u015eimdi oyla"));
            this.put("fr", new RateText("\u00c9valuer cette application", "\u00c9valuez cette application: aimez notre appli? Merci de nous soutenir avec vos vote (5 \u00e9toiles svp).", "Non, merci", "\u00e9valuer"));
            this.put("ja", new RateText("\u8a55\u4fa1\u3057\u3066\u304f\u3060\u3055\u3044", "\u3053\u306e\u30a2\u30d7\u30ea\u304c\u304a\u597d\u304d\u306a\u65b9\u3005\u306f\u3001\u4e94\u3064\u661f\u306e\u8a55\u4fa1\u3092\u304a\u4ed8\u3051\u3066\u4e0b\u3055\u3044\u3002\u8aa0\u306b\u3042\u308a\u304c\u3068\u3046\u3054\u3056\u3044\u307e\u3059\u3002", "\u8a55\u4fa1\u3057\u306a\u3044", "\u8a55\u4fa1\u3059\u308b"));
            this.put("es", new RateText("Eval\u00faanos", "Si te gusta esta aplicaci\u00f3n, por favor d\u00e1nos 5 estrellas en el mercado, gracias por su aporte!", "No, Gracias", "Evaluar"));
            this.put("de", new RateText("Stimmen Sie f\u00fcr uns ab", "Wenn Ihnen diese App gef\u00e4llt, geben Sie uns 5 Sterne in unserem Markt. Danke f\u00fcr Ihre Unterst\u00fctzung!", "Sp\u00e4ter", "Jetzt"));
            this.put("ko", new RateText("\uc6b0\ub9ac\uc5d0\uac8c \ubcc4\uc810", "\ub9cc\uc57d \uc774 \uc751\uc6a9\uc744 \uc88b\uc544\ud558\uba74 \uc6b0\ub9ac\uc5d0\uac8c 5\uc131 \ud3c9\uac00\uc8fc\uc138\uc694. \ub2f9\uc2e0\uc758 \uc131\uc6d0\uc5d0 \uac10\uc0ac\ud569\ub2c8\ub2e4\uff01", "\ub2e4\uc74c\uc5d0", "\uadf8\ub798"));
            this.put("th", new RateText("\u0e42\u0e1b\u0e23\u0e14\u0e0a\u0e48\u0e27\u0e22\u0e1b\u0e23\u0e30\u0e40\u0e21\u0e34\u0e19\u0e1c\u0e25\u0e43\u0e2b\u0e49\u0e40\u0e23\u0e32\u0e14\u0e49\u0e27\u0e22", "\u0e16\u0e49\u0e32\u0e04\u0e38\u0e13\u0e0a\u0e2d\u0e1a \u0e41\u0e2d\u0e1e\u0e1e\u0e25\u0e34\u0e40\u0e04 \u0e19\u0e35\u0e49 \u0e42\u0e1b\u0e23\u0e14\u0e43\u0e2b\u0e49\u0e23\u0e30\u0e14\u0e31\u0e1a 5 \u0e14\u0e32\u0e27\u0e43\u0e19\u0e15\u0e25\u0e32\u0e14\u0e14\u0e49\u0e27\u0e22 \u0e02\u0e2d\u0e1a\u0e04\u0e38\u0e13\u0e17\u0e35\u0e48\u0e0a\u0e48\u0e27\u0e22\u0e2a\u0e19\u0e31\u0e1a\u0e2a\u0e19\u0e38\u0e19", "\u0e43\u0e19\u0e20\u0e32\u0e22\u0e2b\u0e25\u0e31\u0e07", "\u0e15\u0e01\u0e25\u0e07"));
            this.put("pt", new RateText("D\u00ea-nos escores", "Se voc\u00ea gostar deste aplicativo,  por favor, d\u00ea-nos cinco estrelas no mercado, obrigado por seu  colabora\u00e7\u00e3o", "Na pr\u00f3xima vez", "Ok"));
        }
    };

    /**
     * Returns the region part of the configuration locale, such as "CN" for zh_CN; showDialog
     * lowercases it and appends it to the language to form the first lookup key.
     */
    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * All rating state lives under the key "clickscore" in this private preferences file. Any
     * other code that opens the same file name reads and writes the same flag.
     */
    public static SharedPreferences getPrefs(Context context)
    {
        return context.getSharedPreferences("MbappSmartSystem", Context.MODE_PRIVATE);
    }

    /**
     * Passes the app's own package name, so the store page that opens is always this app's
     * listing.
     */
    public static void openMarket(Context context)
    {
        MarketLauncher.openAppPage(context, context.getPackageName());
    }

    /**
     * The listener may be null; every callback site checks for that before calling it.
     */
    private static void showDialog(final Context context, boolean showRateLater, final RateCallback listener) {
        // A missing preference defaults to "off", so a fresh install counts as not rated. Any
        // stored value other than exactly "off" suppresses the dialog.
        boolean notRated = getPrefs(context).getString("clickscore", "off").equals("off");
        if (!notRated) {
            if (listener != null) {
                listener.onAlreadyRated();
            }
            return;
        }

        final Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null);
        // This button is the rate action: it shows the entry's positive text and gets the handler
        // that records the rating and opens the store.
        Button rateBtn = view.findViewById(R.id.btn_later);
        ImageView closeBtn = view.findViewById(R.id.close_btn);
        // Try language + country first, then language alone, then fall back to English
        String key = getLanguage(context).toLowerCase() + getCountry(context).toLowerCase();
        // Example: a de_AT locale gives "deat", which is not in the table, then "de", which is. A
        // sv_SE locale misses both keys and ends on "en".
        if (!texts.containsKey(key)) {
            key = getLanguage(context).toLowerCase();
            if (!texts.containsKey(key)) {
                key = "en";
            }
        }

        ((TextView) view.findViewById(R.id.rate_title)).setText(texts.get(key).title);
        ((TextView) view.findViewById(R.id.rate_content)).setText(texts.get(key).message);
        rateBtn.setText(texts.get(key).positiveText);

        // Closing leaves the preference at "off", so the next show call displays the dialog again.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously before the store opens, so the flag is saved even if
                // the user leaves the app straight away. From then on, show reports
                // onAlreadyRated.
                getPrefs(context).edit().putString("clickscore", "on").commit();
                openMarket(context);
                dialog.dismiss();

                if (listener != null) {
                    listener.onRate();
                }
            }
        });
        // This must run before setContentView below, because Android throws if a window feature is
        // requested after content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // With both cancel flags off, back presses and outside touches leave the dialog open.
        // onDismiss therefore fires only from the close icon.
        dialog.setCancelable(false);
        // Returning true consumes the search key while the dialog is shown. Every other key gets
        // the default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The context must be able to host a dialog window, typically an Activity.
     */
    public static void show(Context context, RateCallback listener) {
        showDialog(context, true, listener);
    }

}
