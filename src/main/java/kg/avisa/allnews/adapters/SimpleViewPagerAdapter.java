/*
 * Serves a FragmentStatePagerAdapter from two parallel lists, one of fragments and one of tab
 * titles, which are added to, replaced and cleared together so their lengths stay equal. Every
 * change notifies the pager. getItemPosition tells the pager to drop and recreate every page that
 * is not a StartupLanguageFragment, so a replaced fragment actually appears.
 */
package kg.avisa.allnews.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import kg.avisa.allnews.views.StartupLanguageFragment;

public class SimpleViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragments;
    private ArrayList<String> tabTitles;

    public interface ViewPagerListener {
        void onFragmentResume();
        void onFragmentPause();
    }

    public SimpleViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        tabTitles.add(title);
        this.notifyDataSetChanged();
    }

    /**
     * Removing and then inserting at the same index keeps the size unchanged. The index must
     * already exist, otherwise remove throws IndexOutOfBoundsException.
     */
    public void replaceFragmentAtIndex(int index, Fragment fragment, String title) {
        fragments.remove(index);
        fragments.add(index, fragment);
        tabTitles.remove(index);
        tabTitles.add(index, title);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }

    public void clearData() {
        this.fragments.clear();
        this.tabTitles.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and request the page again on each notify, while
        // StartupLanguageFragment pages stay where they are.
        if (object instanceof StartupLanguageFragment)
            return POSITION_UNCHANGED;
        else
            return POSITION_NONE;
    }
}
