/*
 * Startup page offering Google sign-in. When the view is created, the button and welcome texts are
 * read from resources for the language stored in SettingsManager. Each onFragmentResume picks the
 * welcome animation for that language and plays it from the start, and onFragmentPause pauses it.
 * A click on the button is passed on to the hosting StartupActivity.
 */
package kg.avisa.allnews.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.LangHelper;
import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.adapters.SimpleViewPagerAdapter;

public class StartupLoginFragment extends Fragment implements SimpleViewPagerAdapter.ViewPagerListener {

    private Context context;
    private Button googleButton;
    private LottieAnimationView animationView;
    private TextView welcomeTextView;

    static StartupLoginFragment newInstance() {
        return new StartupLoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_startup_login, container, false);
        this.context = getContext();
        initViews(layoutView);
        initClickListeners();
        return layoutView;
    }

    @Override
    public void onFragmentPause() {
        // animationView is assigned only in initViews, so a pause or resume that arrives before
        // the view exists does nothing.
        if(animationView != null) {
            animationView.pauseAnimation();
        }
    }

    @Override
    public void onFragmentResume() {
        if(animationView != null) {
            // Only "ky" gets the "kyr" animation; any other stored code, such as "ru", falls back
            // to the default file. Setting the animation again on each resume makes it replay from
            // the beginning.
            if(SettingsManager.getAppLang(context).equals("ky"))
                animationView.setAnimation("welcome_anim_kyr.json");
            else
                animationView.setAnimation("welcome_anim.json");
            animationView.playAnimation();
        }
    }

    private void initViews(View view) {
        googleButton = view.findViewById(R.id.button_google_signIn);
        // Texts are read once, when the view is created, so a language picked later on the
        // language page shows here only after this view is created again.
        Resources resources = LangHelper.setLocale(context, SettingsManager.getAppLang(context));
        googleButton.setText(resources.getString(R.string.sign_in_google));

        welcomeTextView = view.findViewById(R.id.welcome_text_view);
        welcomeTextView.setText(resources.getString(R.string.welcome_to));

        animationView = view.findViewById(R.id.bg_layout);
    }

    private void initClickListeners() {
        // The cast requires the fragment's context to be a StartupActivity; in any other host the
        // click throws ClassCastException.
        googleButton.setOnClickListener(v -> {
            ((StartupActivity) context).onLoginAction();
        });

    }


}
