/*
 * Shows news categories as hashtag chips and reports chip taps through HashTagCategoryListener.
 * caseType picks the behaviour: TYPE_IN_APP only reports a tap and shows each chip's favourite
 * flag as stored, while TYPE_STARTUP flips the flag on tap and also reports every favourite chip
 * each time it is bound. addData replaces the adapter's own list, modifyItem edits flags in it,
 * and getList returns that same list. The chip text follows the language set through setLanguage,
 * which rebinds every row.
 */
package kg.avisa.allnews.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kg.avisa.allnews.R;
import kg.avisa.allnews.models.CategoryListItem;

public class HashTagCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private HashTagCategoryListener clickListener;
    private int caseType;
    public static final int TYPE_STARTUP = 0;
    public static final int TYPE_IN_APP = 1;
    private Context context;
    /**
     * Starts empty, so getItemCount is 0 until addData runs.
     */
    private ArrayList<CategoryListItem> categoryList = new ArrayList<>();
    private String language;

    public void setLanguage(String language) {
        this.language = language;
        notifyDataSetChanged();
    }

    public interface HashTagCategoryListener {
        void onItemClick(CategoryListItem category);
    }

    public HashTagCategoriesAdapter(int caseType, HashTagCategoryListener clickListener) {
        this.clickListener = clickListener;
        this.caseType = caseType;

        // Default language; only "ky" changes the title choice in bind, every other value shows
        // getTitle.
        language = "ru";
    }

    /**
     * Clears first and copies the elements in, so later changes to the caller's list do not reach
     * the adapter.
     */
    public void addData(ArrayList<CategoryListItem> list) {
        categoryList.clear();
        this.categoryList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Does not stop at the first hit: each entry with this category id is updated and redrawn; an
     * unknown id changes nothing.
     */
    public void modifyItem(int categoryId, boolean isFavourite) {
        for(int i = 0; i < categoryList.size(); i++) {
            if(categoryList.get(i).getCategoryId() == categoryId) {
                categoryList.get(i).setIs_favorite(isFavourite);
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_categories_hashtag, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    public ArrayList<CategoryListItem> getList() {
        return categoryList;
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryText;

        ViewHolder(View view) {
            super(view);
            this.categoryText = view.findViewById(R.id.hashtag_category_text);
        }

        void bind(int position) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            // Resolves the theme attribute to the drawable used as the unselected background, so
            // it follows the current theme.
            theme.resolveAttribute(R.attr.button_categories, typedValue, true);
            int buttonCategoriesBg = typedValue.resourceId;

            switch (language) {
                case "ky":
                    // Falls back to getTitle when getKg_title is null or is the literal text
                    // "null".
                    if (categoryList.get(position).getKg_title() != null && !categoryList.get(position).getKg_title().equals("null")) {
                        categoryText.setText("#" + categoryList.get(position).getKg_title());
                    } else {
                        categoryText.setText("#" + categoryList.get(position).getTitle());
                    }
                    break;

                default:
                    categoryText.setText("#" + categoryList.get(position).getTitle());
            }

            // In this mode a tap leaves the flag untouched; the chip's colours change only after
            // modifyItem or addData updates the flag and the row is rebound.
            if(caseType == TYPE_IN_APP) {
                if (categoryList.get(position).getIs_favorite()) {
                    categoryText.setTextColor(context.getResources().getColor(R.color.white));
                    categoryText.setBackgroundResource(R.drawable.categories_bg_enabled);
                } else {
                    categoryText.setTextColor(context.getResources().getColor(R.color.color_item_disabled));
                    categoryText.setBackgroundResource(buttonCategoriesBg);
                }

                categoryText.setOnClickListener(view -> clickListener.onItemClick(categoryList.get(position)));

            } else {
                Animation categoryAnimation = AnimationUtils.loadAnimation(context, R.anim.item_animation_scale);
                if (categoryList.get(position).getIs_favorite()) {
                    categoryText.setTextColor(context.getResources().getColor(R.color.white));
                    categoryText.setBackgroundResource(R.drawable.categories_bg_enabled);
                    // Runs on every bind of a favourite chip, so scrolling or a data-set notify
                    // reports the same category again.
                    clickListener.onItemClick(categoryList.get(position));
                } else {
                    categoryText.setTextColor(context.getResources().getColor(R.color.color_item_disabled));
                    categoryText.setBackgroundResource(buttonCategoriesBg);
                }

                // Uses the position captured at bind time. The flag flips in place and the chip is
                // restyled at once without a notify call, then the listener gets the item with its
                // new flag; a tapped non-favourite chip turns white on the enabled background and
                // is reported as favourite.
                categoryText.setOnClickListener(view -> {
                    boolean enabled = !categoryList.get(position).getIs_favorite();
                    categoryList.get(position).setIs_favorite(enabled);
                    if (enabled) {
                        categoryText.setTextColor(context.getResources().getColor(R.color.white));
                        categoryText.setBackgroundResource(R.drawable.categories_bg_enabled);
                    } else {
                        categoryText.setTextColor(context.getResources().getColor(R.color.color_item_disabled));
                        categoryText.setBackgroundResource(buttonCategoriesBg);
                    }
                    categoryText.setAnimation(categoryAnimation);
                    categoryText.startAnimation(categoryAnimation);
                    clickListener.onItemClick(categoryList.get(position));
                });
            }
        }
    }
}
