/*
 * Constants shared across the app: service base URLs, language codes, intent extra keys, activity
 * request codes and rating response values.
 */
package kg.avisa.allnews.Utils;

public class Stat {

    public static final String API_URL = "https://api.newsreader.example/";
    public static final String SHARED_URL = "https://newsreader.example/link.php?redirect=";
    public static final String PRIVACY_POLICY_URL = "https://newsreader.example/user_agreement/";

    /**
     * Default app language returned by SettingsManager.getAppLang.
     */
    public static final String LANGUAGE_KYR = "ky";
    public static final String LANGUAGE_RUS = "ru";

    public static final String EXTRAS_NEWS_ID = "news_id";
    public static final String EXTRAS_IMAGE = "image";
    public static final String EXTRAS_NEWS_TITLE = "title";
    public static final String EXTRAS_NEWS_URL = "link";


    /**
     * Request codes must differ from each other so that results can be told apart when they come
     * back.
     */
    public static final int REQUEST_EDIT_SOURCES = 1011;
    public static final int REQUEST_AUTH_ACTIVITY = 1707;


    public static final String RATE_RESPONSE_RATED = "rate";
    public static final String RATE_RESPONSE_CANCEL = "cancel";
    public static final String RATE_RESPONSE_LATER = "later";
}
