/*
 * Lets the user view and change app settings: sign in or out, news sources, app language, feed
 * layout, dark theme and push notifications. Settings stored on the device are read through
 * SettingsManager when the view is built. Changes to them either rebuild the main activity or
 * re-attach its feed fragments. A signed-in user's notification state is loaded from and sent to a
 * SettingsPresenter, which answers through the SettingsView callbacks. Login, logout and the
 * sources screen are started for a result, and onActivityResult decides whether to restart the
 * activity or reload the feeds.
 */
package kg.avisa.allnews.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

import kg.avisa.allnews.CustomApplication;
import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.CustomToastBuilder;
import kg.avisa.allnews.Utils.InternetConnection;
import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.Utils.Stat;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.models.NotificationSettings;
import kg.avisa.allnews.presenters.MVPContract;
import kg.avisa.allnews.presenters.SettingsPresenter;
import kg.avisa.allnews.repos.HomeTabLocalRepo;

public class SettingsFragment extends Fragment implements MVPContract.SettingsView {

    private final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Request code for SettingsSourcesActivity; its RESULT_OK triggers reattachHome in
     * onActivityResult.
     */
    private static final int REQUEST_SOURCES_ACTIVITY = 550;
    private ConstraintLayout parentViewGroup;
    private TextView userNameTextView, signInTextView, privacyTextView;
    private LinearLayout panelLanguages, panelSources;
    private Switch notificationsSwitch, feedTypeSwitch, darkThemeSwitch;
    private Context context;
    private MVPContract.SettingsPresenter presenter;
    /**
     * Read once in onCreateView; both null and the literal text "null" are treated as no signed-in
     * user throughout the fragment.
     */
    private String userId;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        context = getContext();
        userId = UserManager.getUserId(context);

        // The presenter is only created for a signed-in user, so the notification settings request
        // goes out before the views exist, and the switch stays in its layout state until
        // showNotificationSettings arrives.
        if (userId != null && !userId.equals("null")) {
            presenter = new SettingsPresenter(userId, this);
            presenter.getNotificationSettings(userId);
        }

        initViews(view);
        initClickListeners();

        // Runs after initViews because it fills the name and sign-in views found there.
        checkAuth(view);

        return view;
    }

    private void initViews(View view) {
        parentViewGroup = view.findViewById(R.id._settings_fragment_viewgroup);

        signInTextView = view.findViewById(R.id.sign);
        privacyTextView = view.findViewById(R.id.settings_privacy_text);
        userNameTextView = view.findViewById(R.id.user_name);

        panelLanguages = view.findViewById(R.id.panel_languages);
        panelSources = view.findViewById(R.id.panel_sources);

        notificationsSwitch = view.findViewById(R.id.settings_notifications_switch);
        feedTypeSwitch = view.findViewById(R.id.settings_feed_type_switch);
        darkThemeSwitch = view.findViewById(R.id.settings_dark_theme_switch);

        // Only TYPE_FLIP and TYPE_SCROLL are handled; any other stored value leaves the switch in
        // its layout default state.
        switch (SettingsManager.getFeedType(context)) {
            case SettingsManager.TYPE_FLIP:
                feedTypeSwitch.setChecked(true);
                break;
            case SettingsManager.TYPE_SCROLL:
                feedTypeSwitch.setChecked(false);
                break;
        }

        // Set here, before initClickListeners attaches the listeners, so restoring the stored
        // state does not restart the app or re-attach the feed.
        if (SettingsManager.getDarkTheme(context)){
            darkThemeSwitch.setChecked(true);
        } else {
            darkThemeSwitch.setChecked(false);
        }

        // Fifth tap on the user name within a second shows the credits toast
        int[] tapCount = new int[]{0};
        // Each tap schedules its own reset 1000 ms later, so the count only reaches 4 if the taps
        // start within about a second of the first one. For example, taps at 0, 200, 400, 600 and
        // 800 ms give counts 1 to 4, and the fifth tap shows the toast. At 1000 ms the first reset
        // sets the count back to 0.
        userNameTextView.setOnClickListener(v -> {
            if (tapCount[0] == 4) {
                CustomToastBuilder.showStringToast(context, "Иван Петров\nСергей Смирнов\nАнна Кузнецова");
                return;
            }
            tapCount[0]++;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tapCount[0] = 0;
                }
            }, 1000);

        });
    }

    private void initClickListeners() {
        //Открыть экран авторизации
        signInTextView.setOnClickListener(view -> {
            if (FirebaseAuth.getInstance().getCurrentUser() != null)
                showLoginLogoutDialog();
            else
                startLoginActivity();
        });

        // Экран настройки источников
        panelSources.setOnClickListener(view -> {
            startActivityForResult(new Intent(context, SettingsSourcesActivity.class), REQUEST_SOURCES_ACTIVITY);
        });

        // A click listener runs after the switch has already toggled itself. Setting the switch to
        // the opposite of isChecked therefore puts back the state it had before the tap.
        notificationsSwitch.setOnClickListener(v -> {
            if (userId == null || userId.equals("null")) {
                notificationsSwitch.setChecked(!notificationsSwitch.isChecked());

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showLoginSheet(MainActivity.SHEET_NOTIFICATIONS);
                }
            } else {
                if (InternetConnection.isNetworkAvailable(context)) {
                    // Disabled while the change is in flight; showNotificationSettings or
                    // onPatchNotificationSettingsFailure enables it again.
                    notificationsSwitch.setEnabled(false);

                    NotificationSettings notificationSettings = new NotificationSettings(notificationsSwitch.isChecked());
                    presenter.patchNotificationSettings(notificationSettings);
                } else {
                    notificationsSwitch.setChecked(!notificationsSwitch.isChecked());
                    CustomToastBuilder.showToast(context, R.string.smth_went_wrong);
                }
            }
        });

        // A checked-change listener would also fire on programmatic setChecked calls, but
        // initViews has already set the stored value before this is attached. Every toggle stores
        // the new type and asks MainActivity to rebuild the home feed. The cast assumes the host
        // context is MainActivity.
        feedTypeSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                SettingsManager.storeFeedType(context, SettingsManager.TYPE_FLIP);
            } else {
                SettingsManager.storeFeedType(context, SettingsManager.TYPE_SCROLL);
            }

            ((MainActivity) context).reattachHomeFeed();
        });

        panelLanguages.setOnClickListener(v -> displayAvailableLanguages());

        // The new theme is applied both to the running application object and to storage, so it
        // survives the activity restart that follows.
        darkThemeSwitch.setOnClickListener(v -> {
            CustomApplication.getInstance().setIsNightModeEnabled(darkThemeSwitch.isChecked());
            SettingsManager.storeDarkTheme(context, darkThemeSwitch.isChecked());
            restartApplication();
        });

        // An empty listener makes the root view clickable, so taps on blank areas of the settings
        // screen are consumed by it.
        parentViewGroup.setOnClickListener(v -> {
        });

        privacyTextView.setOnClickListener(v -> startActivity(new Intent(context, PrivacyPolicyActivity.class)));
    }

    private void displayAvailableLanguages() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_language_pick);

        TextView translationText = dialog.findViewById(R.id.dialog_language_title_text);
        translationText.setText(getResources().getString(R.string.choose_app_language));

        RadioButton rus = dialog.findViewById(R.id.dialog_language_rus_checkbox);
        RadioButton kyr = dialog.findViewById(R.id.dialog_language_kyr_checkbox);
        Button btnApply = dialog.findViewById(R.id.apply_button);
        Button btnCancel = dialog.findViewById(R.id.cancel_button);

        String lang = SettingsManager.getAppLang(context);

        // Any stored value other than "ru" preselects the Kyrgyz option.
        if (lang.equals("ru")) {
            rus.setChecked(true);
        } else {
            kyr.setChecked(true);
        }

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        btnApply.setOnClickListener(v -> {
            String selectedLang;

            if (rus.isChecked()) {
                selectedLang = "ru";
            } else {
                selectedLang = "ky";
            }

            // The app is restarted only when the choice differs from the stored language; picking
            // the current one just closes the dialog.
            if (!selectedLang.equals(lang)) {
                SettingsManager.storeAppLang(context, selectedLang);

                dialog.dismiss();
                restartApplication();
            } else {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void checkAuth(View view) {
        // The signed-in name, the log-out label and the avatar are only shown when both a stored
        // user id and a Firebase user exist. Otherwise the layout's defaults remain.
        if (UserManager.getUserId(context) != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
            userNameTextView.setText(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
            signInTextView.setText(getResources().getString(R.string.log_out));

            if (FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl() != null) {
                // The image is loaded with the application context, so the Glide request is not
                // tied to this fragment's lifecycle.
                if (context != null) {
                    Glide.with(context.getApplicationContext()).load(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString())
                            .apply(RequestOptions.circleCropTransform())
                            .into((ImageView) view.findViewById(R.id.icon_account));
                }
            }
        }
    }

    @Override
    public void showNotificationSettings(NotificationSettings settings) {
        notificationsSwitch.setEnabled(true);
        notificationsSwitch.setChecked(settings.isNotificationEnabled());
    }

    @Override
    public void onGetNotificationSettingsFailure() {
        // Retry loading the settings a second later, while this view is alive
        View view = getView();
        new Handler().postDelayed(() -> {
            if (view != null && view == getView()) presenter.getNotificationSettings(userId);
        }, 1000);
    }

    @Override
    public void onPatchNotificationSettingsFailure() {
        //Fallback to the right state for switcher
        notificationsSwitch.setEnabled(true);
        // The switch still shows the state the user tapped, so flipping it restores the
        // server-side state.
        notificationsSwitch.setChecked(!notificationsSwitch.isChecked());
        CustomToastBuilder.showToast(context, R.string.smth_went_wrong);
    }

    private void showLoginLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getResources().getString(R.string.log_out))
                .setMessage(getResources().getString(R.string.logout_description))
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.no),
                        (dialog, id) -> dialog.cancel())
                .setPositiveButton(getResources().getString(R.string.yes),
                        (dialog, id) -> {
                            // Signs out of Firebase and Facebook, then clears the local user and
                            // every stored setting, and resets night mode. Only after that does it
                            // hand over to the startup screen.
                            FirebaseAuth.getInstance().signOut();
                            LoginManager.getInstance().logOut();
                            UserManager.logOut(context);
                            SettingsManager.clearAll(context);
                            CustomApplication.getInstance().setIsNightModeEnabled(false);
                            startStartupActivity();

                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void startLoginActivity() {
        startActivityForResult(new Intent(context, AuthorizationActivity.class), Stat.REQUEST_AUTH_ACTIVITY);
    }

    private void startStartupActivity() {
        Intent intent = new Intent(context, StartupActivity.class);
        intent.putExtra("auth_activity_scenario", StartupActivity.SCENARIO_LOGOUT);
        // REQUEST_AUTH_ACTIVITY is shared with the login screen, and onActivityResult restarts the
        // activity on either one.
        startActivityForResult(intent, Stat.REQUEST_AUTH_ACTIVITY);

        // Finishes the hosting MainActivity right after launching StartupActivity, so the logout
        // flow continues without the old main screen behind it.
        if (getActivity() != null)
            ((MainActivity) getActivity()).finishActivity();
    }

    private void restartApplication() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).restartActivity();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the login or startup screen restarts the main activity, whether or not
        // the user completed sign-in.
        if (requestCode == Stat.REQUEST_AUTH_ACTIVITY && getActivity() != null)
            restartApplication();

        if (requestCode == REQUEST_SOURCES_ACTIVITY) {
            // A cancelled sources screen changes nothing, so the feeds are only reloaded on
            // RESULT_OK.
            if (resultCode == Activity.RESULT_OK)
                reattachHome();
        }
    }

    /**
     * This is used to update user news feed
     */
    private void reattachHome() {
        if (getActivity() == null)
            return;

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // Force attach fragments
        // to reload data based on settings changes (languages and sources):
        // home fragment
        Fragment homeFragment = fragmentManager.findFragmentByTag("homeFragment");
        if (homeFragment != null) {
            // The cached news is cleared before re-attaching. Otherwise the home fragment could
            // refill from the cache instead of applying the new sources.
            new HomeTabLocalRepo().clearNewsCache();
            // Detaching and re-attaching in one transaction destroys and recreates the fragment's
            // view, which reloads its data.
            fragmentManager.beginTransaction().detach(homeFragment).attach(homeFragment).commit();
        }

        // categories fragment
        Fragment categoriesFragment = fragmentManager.findFragmentByTag("categoriesFragment");
        if (categoriesFragment != null) {
            fragmentManager.beginTransaction().detach(categoriesFragment).attach(categoriesFragment).commit();
        }
    }
}
