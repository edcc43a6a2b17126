/*
 * Builds Resources for a language code. From Android N on, it returns resources from a new
 * configuration context and leaves the caller's own untouched. Below N, it updates the context's
 * shared Resources in place, which changes every later lookup through them.
 */
package kg.avisa.allnews.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LangHelper {

    @SuppressWarnings("deprecation")
    public static Resources setLocale(Context context, String lang) {
        Locale locale = new Locale(lang);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context.createConfigurationContext(conf);
            // Copied so that setLocale does not change the live Configuration object held by the
            // context's Resources.
            conf = new Configuration(conf);
            conf.setLocale(locale);
        } else {
            conf.locale = locale;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.getApplicationContext().createConfigurationContext(conf);
            return context.createConfigurationContext(conf).getResources();
        } else {
            resources.updateConfiguration(conf, dm);
            return resources;
        }
    }
}
