/*
 * Sets per-item offsets for a grid of mGridSize columns so that the spacing appears between cells
 * and rows but not at the outer edges. Items in the first row get no top offset. The others get
 * the full spacing above them. mNeedLeftSpacing carries state from a row's first item to the next
 * item, so the horizontal offsets assume getItemOffsets is called in position order.
 */
package kg.avisa.allnews.customViews;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDecorationCategories extends RecyclerView.ItemDecoration {


    private int mSizeGridSpacingPx, mGridSize;
    private boolean mNeedLeftSpacing = false;

    public ItemDecorationCategories(int gridSpacingPx, int gridSize) {
        this.mSizeGridSpacingPx = gridSpacingPx;
        this.mGridSize = gridSize;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        float parentWidth = parent.getWidth();

        // newWidth is the width each cell keeps after the gaps, and newSpaceX is how much each
        // cell must give up. With width 1000, spacing 20 and 3 columns, newWidth is (1000 - 40) /
        // 3 = 320 and newSpaceX is 333 - 320 = 13.
        int newWidth = (int) ((parentWidth - (float) mSizeGridSpacingPx * (mGridSize - 1)) / mGridSize);
        int newSpaceX = parent.getWidth()/mGridSize - newWidth;

        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        if (itemPosition < mGridSize) {
            outRect.top = 0;
        } else {
            outRect.top = mSizeGridSpacingPx;
        }
        // In that example, the first column gets right 13, the middle gets 7 and 7, and the last
        // gets left 13, so each gap adds up to 20.
        if (itemPosition % mGridSize == 0) {
            outRect.left = 0;
            outRect.right = newSpaceX;
            mNeedLeftSpacing = true;
        } else if ((itemPosition + 1) % mGridSize == 0) {
            mNeedLeftSpacing = false;
            outRect.right = 0;
            outRect.left = newSpaceX;
        } else if (mNeedLeftSpacing) {
            mNeedLeftSpacing = false;
            outRect.left = mSizeGridSpacingPx - newSpaceX;
            if ((itemPosition + 2) % mGridSize == 0) {
                outRect.right = mSizeGridSpacingPx - newSpaceX;
            } else {
                outRect.right = mSizeGridSpacingPx / 2;
            }
        } else if ((itemPosition + 2) % mGridSize == 0) {
            mNeedLeftSpacing = false;
            outRect.left = mSizeGridSpacingPx / 2;
            outRect.right = mSizeGridSpacingPx - newSpaceX;
        } else {
            mNeedLeftSpacing = false;
            outRect.left = mSizeGridSpacingPx / 2;
            outRect.right = mSizeGridSpacingPx / 2;
        }
        outRect.bottom = 0;
    }
}
