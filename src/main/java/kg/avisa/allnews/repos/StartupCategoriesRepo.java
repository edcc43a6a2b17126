/*
 * Fetches the available languages and the category list for a given language, passing each result
 * or failure to the listener held from construction. Neither call returns a value or keeps state,
 * so every outcome arrives through the listener.
 */
package kg.avisa.allnews.repos;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import kg.avisa.allnews.models.CategoryListItem;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.presenters.MVPContract;
import kg.avisa.allnews.services.ApiRequests;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartupCategoriesRepo implements MVPContract.StartupCategoriesRepo {

    private static final String TAG = "CategoriesApiRepo";
    private MVPContract.StartupCategoriesRepoListener listener;

    public StartupCategoriesRepo(MVPContract.StartupCategoriesRepoListener listener) {
        this.listener = listener;
    }


    @Override
    public void getLanguages() {
        // Any 2xx reply goes to onLanguagesFinished with its body as it is. An error reply or a
        // transport failure calls onLanguagesFailure without detail.
        ApiRequests.getLanguages(new Callback<ArrayList<Language>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Language>> call,
                                   @NonNull Response<ArrayList<Language>> response) {
                if (response.isSuccessful()) {
                    listener.onLanguagesFinished(response.body());
                } else listener.onLanguagesFailure();
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<Language>> call, @NonNull Throwable t) {
                listener.onLanguagesFailure();
            }
        });
    }

    @Override
    public void getCategoriesForLanguages(String lang) {
        // The language value is passed straight to ApiRequests. Success and failure are split the
        // same way as for languages.
        ApiRequests.getCategoriesForLanguages(lang, new Callback<ArrayList<CategoryListItem>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<CategoryListItem>> call,
                                   @NonNull Response<ArrayList<CategoryListItem>> response) {
                if (response.isSuccessful()) {
                    listener.onCategoriesFinished(response.body());
                } else listener.onCategoriesFailure();
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<CategoryListItem>> call, @NonNull Throwable t) {
                listener.onCategoriesFailure();
            }
        });
    }
}
