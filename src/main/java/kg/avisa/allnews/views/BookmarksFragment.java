/*
 * Shows the signed-in user's bookmarks, fetched through BookmarksPresenter, or a sign-in prompt
 * when no user id is stored. Loaded items fill a RecyclerView whose adapter reports taps, which
 * open the article in WebViewActivity, and menu taps, which open a bottom sheet to share or
 * delete. A deletion goes through the presenter and returns in onBookmarkDeleted, which updates
 * the adapter and the empty view. The shimmer placeholder runs from creation until the list
 * arrives or the sign-in prompt replaces it.
 */
package kg.avisa.allnews.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.Stat;
import kg.avisa.allnews.Utils.UserManager;
import kg.avisa.allnews.adapters.BookmarksAdapter;
import kg.avisa.allnews.models.Bookmark;
import kg.avisa.allnews.presenters.BookmarksPresenter;
import kg.avisa.allnews.presenters.MVPContract;

public class BookmarksFragment extends Fragment implements MVPContract.BookmarksView, BookmarksAdapter.BookmarksAdapterListener {

    private BookmarksPresenter presenter;
    private BookmarksAdapter adapter;
    private RecyclerView bookmarksRecycler;
    private ShimmerFrameLayout shimmerContainer;
    private TextView emptyTextView;
    private TextView loginTextView;
    private Button googleButton;

    private Context context;
    private String userId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        context = getContext();
        presenter = new BookmarksPresenter(this);
        // The stored user id sets the mode for this fragment instance; it is read again only when
        // the fragment is rebuilt, as after the host activity recreates.
        userId = UserManager.getUserId(context);

        initViews(view);

        if (userId != null) {
            presenter.getBookmarksFromApi(userId);
        } else {
            showLoginLayout();

        }
        return view;
    }

    private void initViews(View view) {
        bookmarksRecycler = view.findViewById(R.id.bookmarks_recycler);
        bookmarksRecycler.setLayoutManager(new LinearLayoutManager(context));
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        bookmarksRecycler.setLayoutAnimation(controller);
        shimmerContainer = view.findViewById(R.id.search_empty_view);
        // The shimmer starts visible so a placeholder shows while the request is in flight;
        // showLoginLayout and initRecyclerView both stop and hide it.
        shimmerContainer.setVisibility(View.VISIBLE);
        shimmerContainer.startShimmer();
        emptyTextView = view.findViewById(R.id.bookmarks_empty_view);
        loginTextView = view.findViewById(R.id.bookmarks_login_text);
        googleButton = view.findViewById(R.id.button_google_signIn);
    }

    private void showLoginLayout() {
        shimmerContainer.stopShimmer();
        shimmerContainer.setVisibility(View.GONE);
        loginTextView.setVisibility(View.VISIBLE);
        googleButton.setVisibility(View.VISIBLE);
        googleButton.setOnClickListener(v -> {
            // The null checks skip the call while the fragment is detached, and the cast requires
            // the host activity to be a MainActivity.
            if (context != null && getActivity() != null) {
                ((MainActivity) getActivity()).loginWithGoogle();
            }
        });
    }

    @Override
    public void initRecyclerView(ArrayList<Bookmark> bookmarks) {
        // Views are updated through runOnUiThread, so they are touched on the UI thread whichever
        // thread delivers the list; with no host activity the result is dropped.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);
                if (bookmarks.size() > 0) {
                    emptyTextView.setVisibility(View.GONE);
                    // A new adapter is built for each delivered list, and the fall-down layout
                    // animation plays once per load.
                    adapter = new BookmarksAdapter(bookmarks, this);
                    bookmarksRecycler.setAdapter(adapter);
                    bookmarksRecycler.scheduleLayoutAnimation();
                } else
                    emptyTextView.setVisibility(View.VISIBLE);
            });
    }

    @Override
    public void onClickItem(String title, String link) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("link", link);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void onClickItemMenu(Bookmark item, int position) {
        if (getActivity() != null) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
            bottomSheetDialog.setContentView(R.layout.bottom_sheet);
            bottomSheetDialog.setCancelable(true);
            Button deleteItemButton = bottomSheetDialog.findViewById(R.id.delete_item_bookmark);
            Button shareItemButton = bottomSheetDialog.findViewById(R.id.share_item_bookmark);
            // These asserts run only when assertions are enabled; the lookups rely on the
            // bottom_sheet layout defining both buttons.
            assert shareItemButton != null;
            shareItemButton.setOnClickListener(view -> {
                bottomSheetDialog.dismiss();
                shareInfo(item.getNews().getLink(), item.getNews().getTitle());
            });
            assert deleteItemButton != null;
            deleteItemButton.setOnClickListener(view -> {
                deleteBookmark(item);
                bottomSheetDialog.dismiss();
            });
            bottomSheetDialog.show();
        }
    }

    private void shareInfo(String link, String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared text is the title, a line holding a single space, the localized download
        // prompt, then the redirect address with the article link appended directly after it.
        String shareBody = title + "\n" + " " + "\n";
        shareBody += getResources().getString(R.string.download_app_now) + "\n";
        shareBody += "https://newsportal.example/link.php?redirect=";
        shareBody += link;
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        context.startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_news)));
    }

    private void deleteBookmark(Bookmark item) {
        // The user id is kept as a string; null or the literal "null" means no signed-in user, so
        // nothing is deleted. Otherwise it is parsed, e.g. "42" becomes 42.
        if (this.userId != null && !userId.equals("null")) {
            int userId = Integer.valueOf(this.userId);
            presenter.deleteApiBookmark(userId, item);
        }
    }

    @Override
    public void onBookmarkDeleted(Bookmark bookmark) {
        // The empty view follows the count after removal, so deleting the last bookmark shows the
        // empty text.
        adapter.removeItem(bookmark);
        if (adapter.getItemCount() == 0)
            emptyTextView.setVisibility(View.VISIBLE);
        else
            emptyTextView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for REQUEST_AUTH_ACTIVITY recreates the host activity, which rebuilds this
        // fragment and reads the user id again.
        if (requestCode == Stat.REQUEST_AUTH_ACTIVITY) {
            if (getActivity() != null) getActivity().recreate();
        }
    }
}
