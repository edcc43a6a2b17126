/*
 * Shows saved news bookmarks in a RecyclerView and sends taps back through
 * BookmarksAdapterListener. The adapter keeps the caller's list instance, so removeItem edits that
 * same list before it tells the RecyclerView which row to drop. onCreateViewHolder stores the
 * parent's Context and builds a TimeHandler, and each holder's bind reads both, so binding depends
 * on a holder having been created first. Logos and pictures are relative paths joined to the
 * site's base address and loaded with Glide.
 */
package kg.avisa.allnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.TimeHandler;
import kg.avisa.allnews.models.Bookmark;

public class BookmarksAdapter extends RecyclerView.Adapter<BookmarksAdapter.ViewHolder> {
    private ArrayList<Bookmark> bookmarks;
    private BookmarksAdapterListener listener;
    private Context context;
    private TimeHandler timeHandler;

    /**
     * A plain tap delivers the news title and link; the menu callback is reached both by a long
     * press and by the menu button.
     */
    public interface BookmarksAdapterListener {
        void onClickItem(String bookmark_name, String link);

        void onClickItemMenu(Bookmark bookmark, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView bookmarkTitle;
        private TextView bookmarkContent;
        private ImageView bookmarkSourceLogo;
        private TextView bookmarkSourceName;
        private ImageView bookmarkImage;
        private CardView thumbFrame;
        private TextView bookmarkDate;
        private ImageButton menubutton;

        ViewHolder(View view) {
            super(view);
            this.bookmarkTitle = view.findViewById(R.id.bookmark_item_title);
            this.bookmarkContent = view.findViewById(R.id.bookmark_item_content);
            this.bookmarkSourceLogo = view.findViewById(R.id.bookmark_item_source_icon);
            this.bookmarkSourceName = view.findViewById(R.id.bookmark_item_source_name);
            this.bookmarkImage = view.findViewById(R.id.bookmark_item_icon);
            this.thumbFrame = view.findViewById(R.id.thumb_frame);
            this.bookmarkDate = view.findViewById(R.id.bookmark_item_post_time);
            this.menubutton = view.findViewById(R.id.bookmark_item_menu_button);
        }

        /**
         * Each view gets a value or is set to GONE in both branches, because recycled holders
         * would otherwise keep the previous row's logo or picture.
         */
        void bind(int position) {
            Bookmark bookmark = bookmarks.get(position);
            String title = bookmark.getNews().getTitle();
            this.bookmarkTitle.setText(title);
            // setting content
            this.bookmarkContent.setText(bookmark.getNews().getShort_description());

            //setting news resource icon
            String sourceLogo = bookmark.getNews().getSource().getLogo();
            if (sourceLogo != null) {
                this.bookmarkSourceLogo.setVisibility(View.VISIBLE);
                if (context != null) {
                     // The application context is passed, so this load is not tied to an
                     // activity's lifecycle.
                     Glide.with(context.getApplicationContext()).load("https://news.example/" + sourceLogo).into(bookmarkSourceLogo);
                }
            } else {
                this.bookmarkSourceLogo.setVisibility(View.GONE);
            }

            this.bookmarkSourceName.setText(bookmark.getNews().source.getName());

            //setting news image
            if (bookmark.getNews().files.size() > 0) {
                this.thumbFrame.setVisibility(View.VISIBLE);
                String imageUrl = bookmark.getNews().files.get(0).getUrl();
                if (context != null) {
                     Glide.with(context.getApplicationContext()).load("https://news.example/" + imageUrl).into(bookmarkImage);
                }
            } else {
                this.thumbFrame.setVisibility(View.GONE);
            }

            this.bookmarkDate.setText(timeHandler.getTimeAgo(bookmark.getDate()));

            this.itemView.setOnClickListener(view -> listener.onClickItem(title, bookmark.getNews().getLink()));

            // Returning true consumes the long press so the plain click does not fire too.
            // getAdapterPosition is read at press time, so it gives the row's current place after
            // earlier removals, not the position bind received.
            this.itemView.setOnLongClickListener(view -> {
                listener.onClickItemMenu(bookmark, getAdapterPosition());
                return true;
            });

            this.menubutton.setOnClickListener(view -> listener.onClickItemMenu(bookmark, getAdapterPosition()));
        }
    }

    public BookmarksAdapter(ArrayList<Bookmark> bookmarks, BookmarksAdapterListener listener) {
        this.bookmarks = bookmarks;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These fields are shared by all holders and are refreshed on every holder creation.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        timeHandler = new TimeHandler(context);
        View view = inflater.inflate(R.layout.item_bookmarks_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }


    /**
     * Matches by id, not by object identity. The loop always runs to the end, so with duplicate
     * ids pos ends on the last one and only that entry is removed; with no match nothing changes.
     * Example: ids 4, 7, 9 and a bookmark with id 7 give pos 1, and the middle row is removed with
     * an animation.
     */
    public void removeItem(Bookmark bookmark) {
        int pos = -1;
        for (int i = 0; i < bookmarks.size(); i ++) {
            if (bookmarks.get(i).getId().equals(bookmark.getId())) {
                pos = i;
            }
        }
        if(pos != -1) {
            bookmarks.remove(pos);
            notifyItemRemoved(pos);
        }
    }
}
