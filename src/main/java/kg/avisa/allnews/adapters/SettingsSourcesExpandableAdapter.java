/*
 * Drives an expandable settings list in which each group is a language and each child is one of
 * that language's news sources. The group checkbox turns a language on or off, but at least one
 * language must stay enabled, and an enabled language expands when its row is drawn. Child rows
 * show a switch and a logo for each source. After the last local source, a label with a button
 * toggles all non-local sources of the group together. Changes are written straight into the
 * LanguageSourcesList and Source objects, and the listener is told which group or source was
 * touched.
 */
package kg.avisa.allnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import kg.avisa.allnews.R;
import kg.avisa.allnews.Utils.CustomToastBuilder;
import kg.avisa.allnews.models.Language;
import kg.avisa.allnews.models.LanguageSourcesList;
import kg.avisa.allnews.models.Source;

public class SettingsSourcesExpandableAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "SettingsSourcesExpand";
    private static final int TYPE_DIVIDER_LABEL = -1;
    private Context context;
    /**
     * addData stores the caller's list itself, so clearData later empties that same list and
     * getLanguages returns it.
     */
    private ArrayList<LanguageSourcesList> dataSet;
    private ExpandableListListener listener;

    public SettingsSourcesExpandableAdapter(Context context, ExpandableListListener listener) {
        this.context = context;
        this.listener = listener;
        this.dataSet = new ArrayList<>();
    }

    public void addData(ArrayList<LanguageSourcesList> sources) {
        this.dataSet = sources;
        notifyDataSetChanged();
    }

    public void clearData() {
        this.dataSet.clear();
        notifyDataSetInvalidated();
    }

    public ArrayList<LanguageSourcesList> getLanguages() {
        return this.dataSet;
    }

    /**
     * Matches groups by their language string and returns the first match's own source list, so
     * changes to it change the adapter. When nothing matches, it returns a new empty list.
     */
    public ArrayList<Source> getGroupByLanguage(Language language) {
        for (int i = 0; i < this.dataSet.size(); i++) {
            if (language.getLanguage().equals(this.dataSet.get(i).getLanguage())) return this.dataSet.get(i).getSource_set();
        }
        return new ArrayList<Source>();
    }

    @Override
    public int getGroupCount() {
        return this.dataSet.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.dataSet.get(groupPosition).getSource_set().size();
    }

    @Override
    public ArrayList<Source> getGroup(int groupPosition) {
        return this.dataSet.get(groupPosition).getSource_set();
    }

    @Override
    public Source getChild(int groupPosition, int childPosition) {
        return this.dataSet.get(groupPosition).getSource_set().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so the stable ids promised by hasStableIds hold only while
        // groups and sources keep their order.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups: the first source of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View returnView = convertView;
        // A view is inflated only when none is available for reuse. Because it is inflated with a
        // null parent, the layout root's layout params are not applied.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                returnView = layoutInflater.inflate(R.layout.item_settings_language, null);
            }
        }
        if (returnView != null) {

            CheckBox languageCheckBox = returnView.findViewById(R.id.source_item_check_box);
            languageCheckBox.setText(this.dataSet.get(groupPosition).getLanguage());

            boolean isChecked = this.dataSet.get(groupPosition).isEnabled();
            languageCheckBox.setChecked(isChecked);
            // The parent is cast to ExpandableListView, so this adapter works only inside one. An
            // enabled language expands whenever its row is drawn.
            if(isChecked) {
                ((ExpandableListView) parent).expandGroup(groupPosition);
            }
            languageCheckBox.setOnClickListener(v -> {
                // The click has already toggled the checkbox, so isChecked() returns the new
                // state, and that state is copied into the model first.
                this.dataSet.get(groupPosition).setEnabled(languageCheckBox.isChecked());

                // Counts the enabled languages after the change. If two are enabled and the user
                // unchecks one, the count is 1 and the change stands. Unchecking the last one
                // gives 0, and the change is reverted.
                int enabledLanguages = 0;

                for (LanguageSourcesList languageSourcesList : this.dataSet) {
                    if (languageSourcesList.isEnabled()) enabledLanguages++;
                }

                // at least one language must stay enabled
                if (enabledLanguages < 1) {
                    // The model flag and the checkbox are both flipped back, so the listener
                    // receives the language as still enabled.
                    this.dataSet.get(groupPosition).setEnabled(!languageCheckBox.isChecked());
                    languageCheckBox.setChecked(true);
                    CustomToastBuilder.showToast(this.context, R.string.choose_one_language);
                }

                // Called in both cases with the checkbox's final state.
                listener.onLanguageClicked(groupPosition, languageCheckBox.isChecked());

            });
        }
        return returnView;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return super.getChildType(groupPosition, childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View returnView = convertView;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                returnView = layoutInflater.inflate(R.layout.item_settings_source, null);
            }
        }

        // Null is returned only when no inflater was available.
        if (returnView == null) return null;

        Switch theSwitch = returnView.findViewById(R.id.source_item_switch);
        ImageView logoImageView = returnView.findViewById(R.id.source_item_logo);
        LinearLayout sourceLabel = returnView.findViewById(R.id.source_item_label);

        Source source = getChild(groupPosition, childPosition);

        // the label is shown after the last local source, before the non-local ones
        if (childPosition + 1 < getChildrenCount(groupPosition)) {
            // With sources local A, local B and non-local C, only B's row shows the label, because
            // B is local and C is not. This relies on the locals coming before the non-locals in
            // the list.
            if (source.isLocal() && !this.dataSet.get(groupPosition).getSource_set().get(childPosition + 1).isLocal()) {
                sourceLabel.setVisibility(View.VISIBLE);
                Button button = returnView.findViewById(R.id.source_non_locals_switch);
                // The text starts as all-off and switches to all-on as soon as any non-local
                // source is disabled.
                button.setText(this.context.getResources().getString(R.string.source_all_off));

                for (Source sourceItem : this.getGroup(groupPosition)) {
                    if(!sourceItem.isEnabled() && !sourceItem.isLocal()) button.setText(this.context.getResources().getString(R.string.source_all_on));
                }

                button.setOnClickListener(v -> {

                    // Follows the same rule as the label text: if any non-local source is off,
                    // every non-local source is turned on; otherwise all of them are turned off.
                    // Local sources are left as they are.
                    boolean isChecked = false;

                    for (Source sourceItem : this.getGroup(groupPosition)) {
                        if(!sourceItem.isEnabled() && !sourceItem.isLocal()) isChecked = true;
                    }

                    for (Source sourceItem : this.getGroup(groupPosition)) {
                        if(!sourceItem.isLocal()) sourceItem.setEnabled(isChecked);
                    }
                    notifyDataSetChanged();
                    // The listener gets the position of the row that holds the label, not of any
                    // source that changed.
                    listener.onSourceClicked(groupPosition, childPosition);
                });
            } else {
                sourceLabel.setVisibility(View.GONE);
            }
        } else {
            // The last row has no following source; INVISIBLE hides the label but keeps its space.
            sourceLabel.setVisibility(View.INVISIBLE);
        }


        theSwitch.setText(source.getName());
        // Text, checked state and click handler are set again on every call, which overwrites the
        // state a recycled row had for another source.
        theSwitch.setChecked(source.isEnabled());

        String sourceLogoUrl = source.getLogo();
        if (sourceLogoUrl != null) {
            logoImageView.setVisibility(View.VISIBLE);
            String completeUrl = "";
            // Absolute logo addresses are kept, with http upgraded to https. Anything else is
            // treated as a path under the base address.
            if (sourceLogoUrl.matches("https?://(.*)")) completeUrl = sourceLogoUrl.replace("http://", "https://");
            else completeUrl = "https://news.example/" + sourceLogoUrl;
            if (this.context != null)
                Glide
                        .with(this.context.getApplicationContext())
                        .load(completeUrl)
                        .into(logoImageView);

        } else {
            logoImageView.setVisibility(View.GONE);
        }

        // The listener runs before the flag is flipped, so at that moment the source still reports
        // its previous state, although the switch has already toggled.
        theSwitch.setOnClickListener(view -> {
                listener.onSourceClicked(groupPosition, childPosition);
                source.setEnabled(!source.isEnabled());
        });

        return returnView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

        // Stays true only if no source in the group is enabled.
        boolean expandFirst = true;

        for (Source source : this.getGroup(groupPosition)) {
            if (source.isEnabled()) expandFirst = false;
        }
        // nothing enabled yet: apply the default enabled state
        if (expandFirst) {
            // Sources marked disabled-by-default start off and all others start on. A group that
            // already has an enabled source keeps its choices.
            for (Source source : this.getGroup(groupPosition)) {
                if(source.isDisabledByDefault()) source.setEnabled(false);
                else source.setEnabled(true);
            }
        }
        super.onGroupExpanded(groupPosition);
    }

    public interface ExpandableListListener {
        void onSourceClicked(int groupPosition, int sourcePosition);
        void onLanguageClicked(int groupPosition, boolean isChecked);
    }
}
