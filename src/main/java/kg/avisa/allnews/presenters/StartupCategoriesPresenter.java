/*
 * Loads the language list, then the categories for the chosen languages. Each
 * StartupCategoriesRepo result or failure is forwarded to the view when one is set. The repo is
 * built with this presenter as its listener.
 */
package kg.avisa.allnews.presenters;

import java.util.ArrayList;

import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.repos.StartupCategoriesRepo;

public class StartupCategoriesPresenter implements MVPContract.StartupCategoriesPresenter, MVPContract.StartupCategoriesRepoListener {
    private static final String TAG = "CategoriesPresenter";

    private MVPContract.StartupCategoriesView view;
    private MVPContract.StartupCategoriesRepo repository;

    public StartupCategoriesPresenter(MVPContract.StartupCategoriesView view) {
        this.view = view;
        repository = new StartupCategoriesRepo(this);
    }

    @Override
    public void getLanguages() {
        repository.getLanguages();
    }

    @Override
    public void getCategoriesForLanguages(ArrayList<Language> languages) {
        // Joins language ids with "|" and leaves no trailing separator. Languages 1, 4 and 9 give
        // "1|4|9", and a single language 2 gives "2".
        StringBuilder idStr = new StringBuilder();
        for (int i = 0; i < languages.size(); i++) {
            idStr.append(languages.get(i).getId());
            if (i != languages.size() - 1) idStr.append("|");
        }
        // no languages selected: request with id 0
        if (idStr.toString().equals("")) idStr.append("0");
        repository.getCategoriesForLanguages(idStr.toString());
    }

    @Override
    public void onLanguagesFinished(ArrayList<Language> languages) {
        if (view != null) view.inflateLanguages(languages);
    }

    @Override
    public void onLanguagesFailure() {
        if (view != null) view.onLangsFailure();
    }


    @Override
    public void onCategoriesFinished(ArrayList<CategoryListItem> list) {
        if (view != null) view.inflateCategories(list);
    }

    @Override
    public void onCategoriesFailure() {
        if (view != null) view.onCategoriesFailure();
    }
}
