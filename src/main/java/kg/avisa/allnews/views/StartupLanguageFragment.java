/*
 * Startup page where the user picks the app language, either "ky" or "ru". When the view is
 * created it stores "ky", highlights that option and shows the prompt label from "ky" resources.
 * Each option's click restyles both options so only the clicked one looks selected, stores its
 * code through SettingsManager, reloads the label in that language and tells a hosting
 * StartupActivity through notifyLocaleChanged. The slogan animation is swapped and replayed only
 * when the stored language really changes, so clicking the option already selected just restyles.
 */
package kg.avisa.allnews.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.LangHelper;
import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.adapters.SimpleViewPagerAdapter;

public class StartupLanguageFragment extends Fragment implements SimpleViewPagerAdapter.ViewPagerListener {

    public static final String TAG = "StartupLanguageFragment";

    private Context context;
    private TextView textKg;
    private TextView textRu;
    private TextView bgLabel;
    private LottieAnimationView sloganAnimationView;

    static StartupLanguageFragment newInstance() {
        return new StartupLanguageFragment();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context must be set before initViews and setListeners, since both read it, and initViews
        // must run before setListeners because the listeners use the views it assigns.
        View layoutView = inflater.inflate(R.layout.fragment_startup_languages, container, false);
        context = getContext();
        initViews(layoutView);
        setListeners();
        return layoutView;
    }


    @Override
    public void onFragmentResume() {}

    @Override
    public void onFragmentPause() {}

    private void initViews(View layoutView) {
        textKg = layoutView.findViewById(R.id.item_kg_text);
        textRu = layoutView.findViewById(R.id.item_ru_text);
        // Every time the view is created the stored language is reset to "ky", so the screen
        // always starts with that option selected whatever was stored before.
        SettingsManager.storeAppLang(context, "ky");
        textKg.setTextColor(context.getResources().getColor(R.color.white));
        textKg.setBackgroundResource(R.drawable.categories_bg_enabled);
        // The label reads from the Resources that LangHelper returns for "ky", not from the
        // fragment's own resources, so its text follows the chosen language even if the activity's
        // configuration has not changed yet.
        Resources localizedRes = LangHelper.setLocale(context, "ky");
        bgLabel = layoutView.findViewById(R.id._background_label);
        bgLabel.setText(localizedRes.getString(R.string.choose_app_language));

        // slogan animation view
        sloganAnimationView = layoutView.findViewById(R.id.all_news_anim_text_logo);
    }

    private void setListeners() {
        // Resolves the theme attribute button_categories to a drawable id, which the click
        // handlers use as the background of whichever option is not selected.
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.button_categories, outValue, true);
        int res = outValue.resourceId;
        // One Animation instance is shared by both options and replayed on each click.
        final Animation zoomOut = AnimationUtils.loadAnimation(context, R.anim.item_animation_scale);
        textKg.setAnimation(zoomOut);
        textRu.setAnimation(zoomOut);

        textKg.setOnClickListener(v -> {
            if (!SettingsManager.getAppLang(context).equals("ky")) {
                sloganAnimationView.setAnimation("slogan_kg.json");
                sloganAnimationView.playAnimation();
            }
            textKg.startAnimation(zoomOut);
            textKg.setTextColor(context.getResources().getColor(R.color.white));
            textKg.setBackgroundResource(R.drawable.categories_bg_enabled);
            textRu.setTextColor(context.getResources().getColor(R.color.color_item_disabled));
            textRu.setBackgroundResource(res);
            SettingsManager.storeAppLang(context, "ky");
            changeFragmentLanguages("ky");
        });
        textRu.setOnClickListener(v -> {
            if (!SettingsManager.getAppLang(context).equals("ru")) {
                sloganAnimationView.setAnimation("slogan_ru.json");
                sloganAnimationView.playAnimation();
            }
            textRu.startAnimation(zoomOut);
            textRu.setTextColor(context.getResources().getColor(R.color.white));
            textRu.setBackgroundResource(R.drawable.categories_bg_enabled);
            textKg.setTextColor(context.getResources().getColor(R.color.color_item_disabled));
            textKg.setBackgroundResource(res);
            SettingsManager.storeAppLang(context, "ru");
            changeFragmentLanguages("ru");
        });
    }


    /**
     * Called after the new code is stored; it reloads the label in that language and notifies the
     * host only when the host is a StartupActivity, which also covers a fragment that is no longer
     * attached.
     */
    private void changeFragmentLanguages(String lang) {
        Resources localizedRes = LangHelper.setLocale(context, lang);
        bgLabel.setText(localizedRes.getString(R.string.choose_app_language));
        if (getActivity() != null && getActivity() instanceof StartupActivity) {
            ((StartupActivity) getActivity()).notifyLocaleChanged();
        }
    }

}
