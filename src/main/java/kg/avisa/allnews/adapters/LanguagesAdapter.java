/*
 * Shows language chips using the hashtag chip layout and reports them through LanguagesListener. A
 * tap flips the Language's enabled flag in place, restyles and animates the chip and reports the
 * item; each bind of an enabled chip also reports it, so the listener hears of enabled languages
 * whenever they are drawn. The adapter keeps the caller's list, and getList returns it.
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
import kg.avisa.allnews.models.Language;

public class LanguagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LanguagesListener clickListener;
    private Context context;
    private ArrayList<Language> languages;


    public interface LanguagesListener {
        void onItemClick(Language language);
    }

    public LanguagesAdapter(ArrayList<Language> languages, LanguagesListener clickListener) {
        this.clickListener = clickListener;
        this.languages = languages;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Reuses the category hashtag item layout, so the text view is found by its hashtag id.
        View view = inflater.inflate(R.layout.item_categories_hashtag, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    public ArrayList<Language> getList() {
        return languages;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView languageText;

        ViewHolder(View view) {
            super(view);
            this.languageText = view.findViewById(R.id.hashtag_category_text);
        }

        void bind(int position) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.button_categories, typedValue, true);
            // Theme-resolved background for disabled chips.
            int buttonCategoriesBg = typedValue.resourceId;

            // A fresh scale animation is loaded on every bind and attached to the chip; a tap
            // starts it.
            Animation languageAnimation = AnimationUtils.loadAnimation(context, R.anim.item_animation_scale);

            languageText.setAnimation(languageAnimation);

            languageText.setText(languages.get(position).getLanguage());
            if (languages.get(position).isEnabled()) {
                languageText.setTextColor(context.getResources().getColor(R.color.white));
                languageText.setBackgroundResource(R.drawable.categories_bg_enabled);
                // Reported on each bind, not only on taps, so rebinding the same row reports it
                // again.
                clickListener.onItemClick(languages.get(position));
            } else {
                languageText.setTextColor(context.getResources().getColor(R.color.color_item_disabled));
                languageText.setBackgroundResource(buttonCategoriesBg);
            }

            // Uses the position captured at bind time; the change is applied straight to the view
            // with no notify call, and the listener receives the Language with its new flag.
            languageText.setOnClickListener(view -> {
                boolean enabled = !languages.get(position).isEnabled();
                languages.get(position).setEnabled(enabled);
                if (enabled) {
                    languageText.setTextColor(context.getResources().getColor(R.color.white));
                    languageText.setBackgroundResource(R.drawable.categories_bg_enabled);
                } else {
                    languageText.setTextColor(context.getResources().getColor(R.color.color_item_disabled));
                    languageText.setBackgroundResource(buttonCategoriesBg);
                }
                languageText.startAnimation(languageAnimation);
                clickListener.onItemClick(languages.get(position));
            });
        }
    }
}
