/*
 * Caches home-tab news and its cache details in the application database, doing every read and
 * write on an AsyncTask worker thread. getNewsCache returns a LiveData at once and fills it in
 * later. The other methods return immediately and give no signal when they finish.
 */
package kg.avisa.allnews.repos;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import kg.avisa.allnews.CustomApplication;
import kg.avisa.allnews.models.CacheDetails;
import kg.avisa.allnews.models.NewsListItem;
import kg.avisa.allnews.services.AppDatabase;

public class HomeTabLocalRepo {

    // need to load the db and needed dao's
    private AppDatabase db;
    private AppDatabase.NewsCacheLocalDao localDao;
    private AppDatabase.CacheDetailsDao cacheDetailsDao;

    public HomeTabLocalRepo() {
        db = CustomApplication.getInstance().getDatabase();
        localDao = db.newsCacheDao();
        cacheDetailsDao = db.cacheDetailsDao();
    }

    public LiveData<CacheDetails> getNewsCache() {
        MutableLiveData<CacheDetails> mutableLiveData = new MutableLiveData<>();
        AsyncTask.execute(() -> {
            CacheDetails cacheDetails = cacheDetailsDao.getCacheInfo();
            // With no cache details row, the LiveData receives null and the news table is not
            // read. Otherwise the details carry a new list holding every cached item.
            if (cacheDetails != null) {
                cacheDetails.setNewsList(new ArrayList<>(localDao.getLocalCache()));
            }
            // postValue is used because this code runs off the main thread, and observers receive
            // the value on the main thread.
            mutableLiveData.postValue(cacheDetails);
        });
        return mutableLiveData;
    }

    public void updateNewsCache(List<NewsListItem> list) {
        AsyncTask.execute(() -> {
            // clear db first
            localDao.nukeLocalCache();
            // insert
            for (NewsListItem n : list) {
                localDao.insert(n);
            }
        });
    }

    public void saveCacheDetails(CacheDetails cacheDetails) {
        AsyncTask.execute(() -> {
            // Clearing the table first leaves only the row just inserted.
            cacheDetailsDao.nukeTable();
            cacheDetailsDao.insert(cacheDetails);
        });
    }

    public void clearNewsCache() {
        AsyncTask.execute(() -> {
            // Clears both tables, so a later getNewsCache posts null.
            cacheDetailsDao.nukeTable();
            localDao.nukeLocalCache();
        });
    }
}
