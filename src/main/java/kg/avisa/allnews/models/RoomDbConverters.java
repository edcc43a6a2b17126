/*
 * Room type converters that store nested models as JSON text columns, each pair turning a value
 * into a string with Gson and back again. Entities pick a pair through TypeConverters, as
 * NewsListItem does for its source, categories and media lists. Each method builds a fresh Gson.
 */
package kg.avisa.allnews.models;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RoomDbConverters {

    public static class NewsFilesListConverter {

        @TypeConverter
        public static ArrayList<NewsListItem.Files> fromString(String filesString) {
            // A null column reads back as an empty list, while toString writes null for a null
            // list, so null media lists come back empty after a round trip.
            if (filesString == null) {
                return new ArrayList<>();
            }

            Gson gson = new Gson();
            // The TypeToken keeps the element type past erasure; Gson builds an ArrayList for a
            // List type, which the ArrayList return type relies on.
            Type type = new TypeToken<List<NewsListItem.Files>>() {}.getType();
            return gson.fromJson(filesString, type);
        }

        @TypeConverter
        public static String toString(ArrayList<NewsListItem.Files> filesList) {
            if (filesList == null) {
                return null;
            }

            Gson gson = new Gson();
            return gson.toJson(filesList);
        }
    }

    public static class CategoryListConverter {

        @TypeConverter
        public static ArrayList<CategoryListItem> fromString(String categoryListString) {
            // Unlike the files converter, this one keeps null as null in both directions.
            if (categoryListString == null) {
                return null;
            }

            Gson gson = new Gson();
            Type type = new TypeToken<List<CategoryListItem>>() {}.getType();
            return gson.fromJson(categoryListString, type);
        }

        @TypeConverter
        public static String toString(ArrayList<CategoryListItem> categoryList) {
            if (categoryList == null) {
                return null;
            }

            Gson gson = new Gson();
            return gson.toJson(categoryList);
        }
    }

    public static class NewsSourceConverter {

        @TypeConverter
        public static Source fromString(String source) {
            if (source == null) {
                return null;
            }

            Gson gson = new Gson();
            return gson.fromJson(source, Source.class);
        }

        @TypeConverter
        public static String toString(Source newsSource) {
            if (newsSource == null) {
                return null;
            }

            Gson gson = new Gson();
            return gson.toJson(newsSource);
        }
    }

    /**
     * Stores a whole BookmarkNews, including its nested source and media lists, as one JSON
     * string.
     */
    public static class BookmarkNewsConverter {

        @TypeConverter
        public static BookmarkNews fromString(String bookmarkNewsString) {
            if (bookmarkNewsString == null) {
                return null;
            }

            Gson gson = new Gson();
            return gson.fromJson(bookmarkNewsString, BookmarkNews.class);
        }

        @TypeConverter
        public static String toString(BookmarkNews bookmarkNews) {
            if (bookmarkNews == null) {
                return null;
            }

            Gson gson = new Gson();
            return gson.toJson(bookmarkNews);
        }
    }
}
