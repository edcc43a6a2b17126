/*
 * Shows the available news sources grouped by language and lets the user enable languages and
 * individual sources. Sources are fetched through SettingsPresenter, then merged with the
 * languages and disabled sources stored by SettingsManager, and handed to an expandable list
 * adapter. Applying checks the selection, stores it locally and sends the disabled list to the
 * presenter. A successful reply finishes with RESULT_OK, which SettingsFragment uses to reload the
 * feeds. Back or a failure leaves with RESULT_CANCELED or stays on screen.
 */
package kg.avisa.allnews.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

import kg.avisa.allnews.CustomApplication;
import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.CustomToastBuilder;
import kg.avisa.allnews.Utils.SettingsManager;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.adapters.SettingsSourcesExpandableAdapter;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.models.LanguageSourcesList;
import kg.avisa.allnews.models.Source;
import kg.avisa.allnews.presenters.MVPContract;
import kg.avisa.allnews.presenters.SettingsPresenter;

public class SettingsSourcesActivity extends AppCompatActivity implements MVPContract.SourceView, SettingsSourcesExpandableAdapter.ExpandableListListener {

    private final static String TAG = SettingsSourcesActivity.class.getSimpleName();
    private SettingsSourcesExpandableAdapter adapter;
    private ImageButton backbutton;
    private Button applybutton;
    private SettingsPresenter presenter;
    private ProgressBar progressBar;
    private ExpandableListView expandableListView;
    private TextView settingsName;

    /**
     * Disables the transition animation.
     */
    @Override
    protected void onStart() {
        overridePendingTransition(0, 0);
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme and locale are set before setContentView, so the layout inflates with the
        // chosen style and language.
        if (CustomApplication.getInstance().isNightModeEnabled())
            setTheme(R.style.DarkTheme);
        applyLanguage();

        setContentView(R.layout.activity_settings_screen);

        presenter = new SettingsPresenter(UserManager.getUserId(this), this);

        initViews();
        // The adapter gets this activity as its ExpandableListListener, which reports taps back
        // through onLanguageClicked and onSourceClicked.
        adapter = new SettingsSourcesExpandableAdapter(this, this);
        getDataFromServer();
    }

    private void applyLanguage(){
        // Changes both the JVM default locale and this activity's resource configuration, so
        // getString calls after this return text in the stored app language.
        Locale myLocale = new Locale(SettingsManager.getAppLang(this));
        Locale.setDefault(myLocale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(myLocale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void initViews() {
        settingsName = findViewById(R.id.selected_settings_name);
        settingsName.setText(getString(R.string.souces_label));

        progressBar = findViewById(R.id.progressBar);
        backbutton = findViewById(R.id.button_back);
        backbutton.setOnClickListener(v -> finishActivityWithResult(false));

        applybutton = findViewById(R.id.apply_button);
        applybutton.setOnClickListener(v -> saveNewPreferences());

        expandableListView = findViewById(R.id.expandable_list);
    }

    /**
     * This data is used in special settings screen
     * where we can set up our feeding sources
     */
    private void getDataFromServer() {
        progressBar.setVisibility(View.VISIBLE);
        presenter.getSortedSources();
    }

    @Override
    public void onGetSortedSourcesFinished(ArrayList<LanguageSourcesList> languageSourcesLists) {
        progressBar.setVisibility(View.GONE);

        /**
         * Logic routine: we set language and source to disabled by default,
         * then we check whether they are enabled in local storage
         * and set them as enabled if they are.
         */
        ArrayList<Language> appLangs = SettingsManager.getNewsLangs(this);
        for (LanguageSourcesList languageSources : languageSourcesLists) {
            languageSources.setEnabled(false);

            //Set language state
            for (Language language: appLangs){
                // A language group is enabled only if a stored language with the same code is
                // marked enabled; languages missing from storage stay disabled.
                if (language.getLanguage().equals(languageSources.getLanguage()) && language.isEnabled())
                    languageSources.setEnabled(true);
            }

            // Looping through language sources set
            for (Source source : languageSources.getSource_set()) {
                // Sources start enabled and are switched off only when a stored disabled source
                // has the same id. For example, with stored disabled ids 5 and 9, source 9 is
                // shown off and source 7 on.
                source.setEnabled(true);

                // Setting status of each source based on local storage values
                for (Source localSource : SettingsManager.getDisabledSources(this)) {
                    if (localSource.getId() == source.getId()) {
                        source.setEnabled(false);
                    }
                }
            }
        }

        adapter.addData(languageSourcesLists);
        expandableListView.setAdapter(adapter);
    }

    @Override
    public void onSetSourcesResult(boolean result) {
        if (result) {
            finishActivityWithResult(true);
        } else {
            progressBar.setVisibility(View.GONE);
            CustomToastBuilder.showToast(this, R.string.smth_went_wrong);
        }
    }

    /**
     * Main saving and sending result back to MainActivity
     */
    private void saveNewPreferences() {
        ArrayList<Language> newAppLangs = new ArrayList<>();
        ArrayList<Source> newDisabledSources = new ArrayList<>();

        // Looping through languages in adapter
        for (LanguageSourcesList languageList : adapter.getLanguages()) {
            // An enabled language contributes its own disabled sources, while a disabled language
            // puts its whole source set on the disabled list.
            if (languageList.isEnabled()) {
                newAppLangs.add(languageList.getLanguageObject());

                // Looping though each source in a set of sources
                // to count number of enabled sources
                int numberOfEnabledSources = 0;

                for (Source source : languageList.getSource_set()) {
                    if (!source.isEnabled())
                        newDisabledSources.add(source);
                    else
                        numberOfEnabledSources++;
                }

                // Checking for minimum number of active sources
                if (numberOfEnabledSources < 3) {
                    CustomToastBuilder.showToast(this, R.string.choose_three_sources);
                    return;
                }

            } else {
                newDisabledSources.addAll(languageList.getSource_set());
            }
        }

        // Local storage is updated before the server request. If the request fails,
        // onSetSourcesResult keeps the screen open, but the new selection is already saved on the
        // device.
        SettingsManager.storeNewsLangs(this, newAppLangs);
        SettingsManager.storeDisabledSources(this, newDisabledSources);

        progressBar.setVisibility(View.VISIBLE);
        presenter.setDisabledSources(newDisabledSources);
    }

    @Override
    public void onLanguageClicked(int groupPosition, boolean isEnabled) {
        // Enabling a language expands its group with animation so its sources can be toggled;
        // disabling collapses it.
        if (isEnabled)
            expandableListView.expandGroup(groupPosition, true);
        else
            expandableListView.collapseGroup(groupPosition);

        // The apply button appears after any language or source change.
        showApplyButton();
    }

    @Override
    public void onSourceClicked(int groupPosition, int childPosition) {
        showApplyButton();
    }

    private void showApplyButton() {
        applybutton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGetDataFailure() {
        // The old data is cleared before the request is sent again, so a late result does not add
        // a second copy of the groups. The request is sent again a second later while the screen
        // is alive.
        adapter.clearData();
        new Handler().postDelayed(() -> {
            if (!isDestroyed()) presenter.getSortedSources();
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        finishActivityWithResult(false);
    }

    private void finishActivityWithResult(boolean resultOK) {
        if (resultOK) {
            // RESULT_OK is what makes SettingsFragment clear the news cache and re-attach the home
            // and categories fragments.
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("name", "name text");
            // Back and the back button both end here with RESULT_CANCELED, so SettingsFragment
            // leaves the feeds unchanged.
            setResult(Activity.RESULT_CANCELED, resultIntent);
            finish();
        }
    }
}
