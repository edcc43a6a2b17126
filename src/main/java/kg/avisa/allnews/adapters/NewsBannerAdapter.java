/*
 * Builds the banner pages of a ViewPager from a list of news items. Each page is inflated when
 * needed and shows the item's title, its short description and its first attached image, or a
 * placeholder when the item has no files. Items are appended with addData, and the pager calls
 * getCount, instantiateItem and destroyItem to create and drop pages as the user swipes. Tapping a
 * page's image plays a click animation and then notifies the single registered listener, which
 * receives neither the item nor its position.
 */
package kg.avisa.allnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;

import kg.avisa.allnews.R;
import kg.avisa.allnews.models.NewsListItem;

public class NewsBannerAdapter extends PagerAdapter {

    private static final String TAG = "NewsBannerAdapter";
    private Context mContext;
    /**
     * This list only grows through addData, which does not notify the pager, so the pager has to
     * be notified once items are in place.
     */
    private ArrayList<NewsListItem> newsListItems = new ArrayList<>();
    private NewsBannerAdapter.OnItemClickListener listener;
    private YouTubePlayerView youTubePlayerView;

    public interface OnItemClickListener {
        void onItemClick();
    }

    public NewsBannerAdapter() {
        this.notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    public void addOnItemClickListener(NewsBannerAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void addData(NewsListItem newsListItem) {
        this.newsListItems.add(newsListItem);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The context is taken from the container on each call so that Glide and the click handler
        // have one; it stays null until the first page is built.
        this.mContext = container.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.item_news_banner, container, false);

        TextView newsBannerText = layout.findViewById(R.id.news_banner_title);
        TextView newsBannerContent = layout.findViewById(R.id.news_banner_content);
        ImageView thumbNail = layout.findViewById(R.id.slider_thumbnail);


        newsBannerText.setText(this.newsListItems.get(position).getTitle());
        newsBannerContent.setText(this.newsListItems.get(position).getShort_description());

        if (!this.newsListItems.get(position).getFiles().isEmpty()) {
            // Only the first file is shown, and its URL is treated as a path appended to a fixed
            // base address.
            String imageUrl = this.newsListItems.get(position).getFiles().get(0).getUrl();

            if (mContext != null)
                Glide
                        .with(mContext)
                        .load("https://news.example/" + imageUrl)
                        .into(thumbNail);
        } else {
            thumbNail.setImageResource(R.drawable.placeholder_post_big);
        }

        thumbNail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mContext is already set here, because this handler exists only after
                // instantiateItem has run.
                Animation animation = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.images_click_effect);
                thumbNail.startAnimation(animation);
                if (listener != null) {
                    listener.onItemClick();
                }
            }
        });

        // The page view is added to the container and also returned as the page's key object. That
        // is why isViewFromObject can compare by identity and destroyItem can cast the key back to
        // a View.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return newsListItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.newsListItems.get(position).getTitle();
    }
}
