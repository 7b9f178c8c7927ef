/*
 * Feeds a list with two titled sections: post-type filters first, then followed timelines, each
 * preceded by a header row. Positions are recomputed on every call from the current sizes of the
 * holder's two lists, and getItem, getItemViewType and getView all rely on the same arithmetic.
 * Tapping a filter or timeline row flips that model's selected flag and asks the hosting
 * DETimelineView to react through onFilterChange. The adapter keeps no selection state of its own.
 */
package com.zalrato.parents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrato.common.views.DETextView;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEPostTypeFilter;
import com.zalrato.parents.models.DETimeline;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DETimelineHolder;
import com.zalrato.parents.views.DETimelineView;

/**
 * Adaptador para a listagem de timelines e filtros por tipo de post.
 *
 */
public class DETimelineAdapter extends BaseAdapter {

    /**
     * There are three row kinds: both headers share VIEW_TYPE_GROUP, while filters and timelines
     * get separate types even though they inflate the same layout.
     */
    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_POST_FILTER = 1;
    private static final int VIEW_TYPE_TIMELINE = 2;

    /**
     * This is the source of both lists. They are read on every call and not copied, so counts and
     * positions follow whatever the holder contains at that moment.
     */
    DETimelineHolder timelineHolder;

    public DETimelineAdapter(DETimelineHolder timelineHolder) {
        this.timelineHolder = timelineHolder;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values getItemViewType returns, so that a
        // recycled view is only handed back to a row of the same kind.
        return 3;
    }

    @Override
    public int getCount() {
        // The two extra slots are the two header rows. For example, 3 post filters and 2 followed
        // timelines give 7 rows.
        return timelineHolder.getFollowedTimelines().size() + timelineHolder.getPostFilters().size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // With P filters, position 0 is the filter header, 1..P are filters at index position-1,
        // P+1 is the followed header, and the rest are timelines at index position-P-2. With P=3,
        // position 5 maps to timeline 0.
        int sizePostFilters = timelineHolder.getPostFilters().size();
        if (position == 0) {
            // A header is returned as the decimal text of a string resource id. getView recognises
            // header rows by the String type, and prepareGroupView parses the text back into the
            // id.
            return Integer.toString(R.string.filterByPostTypeTitle);
        } else if (position == (sizePostFilters + 1)) {
            return Integer.toString(R.string.filterFollowTitle);
        } else if (position < (sizePostFilters + 1)) {
            return timelineHolder.getPostFilters().get(position - 1);
        } else {
            return timelineHolder.getFollowedTimelines().get(position - sizePostFilters - 2);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever a list above the row grows or shrinks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        Context context = parent.getContext();
        Object item = getItem(position);

        // A layout is inflated only for fresh rows. A recycled view is reused as it is, which
        // works because getItemViewType makes the list hand back a view of the same kind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (item instanceof String) {
                convertView = inflater.inflate(R.layout.row_timeline_filter_group, parent, false);
            } else if (item instanceof DETimeline) {
                convertView = inflater.inflate(R.layout.row_timeline_select, parent, false);
            } else if (item instanceof DEPostTypeFilter) {
                convertView = inflater.inflate(R.layout.row_timeline_select, parent, false);
            }
        }

        // Binding is skipped when no view could be inflated or when the list element is null.
        if (convertView != null && item != null) {

            if (item instanceof DETimeline) {
                DETimeline timeline = (DETimeline)item;
                prepareTimelineView(convertView, timeline);

            } else if (item instanceof DEPostTypeFilter) {
                DEPostTypeFilter postFilter = (DEPostTypeFilter)item;
                preparePostFilterView(convertView, postFilter);
            } else {
                // Anything that is neither a timeline nor a filter is taken to be a header string.
                String group = (String)item;
                prepareGroupView(convertView, group);
            }
        }

        return convertView;
    }

    /**
     * Binds the description, image and selection marker from the timeline. The image and the
     * marker are optional in the layout and are skipped when absent.
     */
    private void prepareTimelineView(View convertView, DETimeline timeline) {
        DETextView desc = (DETextView) convertView.findViewById(R.id.timeline_desc);
        desc.setSelected(timeline.isSelected());
        desc.setText(timeline.getDescription());

        final ImageView image = (ImageView) convertView.findViewById((R.id.timeline_image));
        if (image != null) {
            timeline.putTimelineImageInView(image);
        }

        final View selected = convertView.findViewById(R.id.selected);
        if (selected != null) {
            selected.setVisibility(timeline.isSelected() ? View.VISIBLE : View.INVISIBLE);
        }

        // The model is kept in the tag and read back on click, so a recycled row toggles the item
        // it currently shows. The view's context must be a DETimelineView, or the cast in the
        // listener fails.
        LinearLayout layout = (LinearLayout) convertView.findViewById((R.id.main_layout));
        layout.setTag(timeline);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DETimeline timeline = (DETimeline) v.getTag();
                timeline.setSelected(!timeline.isSelected());

                final DETimelineView timelineView = ((DETimelineView) v.getContext());
                timelineView.onFilterChange();

            }
        });
    }

    /**
     * Turns the header string back into a resource id. A string that is not an integer makes
     * parseInt throw.
     */
    private void prepareGroupView(View convertView, String group) {
        int resource = Integer.parseInt(group);
        TextView title = (TextView) convertView.findViewById((R.id.timeline_filter_group_name));
        title.setText(convertView.getContext().getResources().getText(resource));
    }

    private void preparePostFilterView(View convertView, DEPostTypeFilter postFilter) {
        Context context = convertView.getContext();

        DETextView desc = (DETextView) convertView.findViewById(R.id.timeline_desc);
        desc.setSelected(postFilter.isSelected());

        String text = "";
        // Maps each known post type to its label. An id that is not listed leaves the label empty.
        switch(postFilter.getIdPostType()) {
            case DEPost.POST_TYPE_TEXT: text = context.getResources().getString(R.string.filter_post_text); break;
            case DEPost.POST_TYPE_DIARY: text = context.getResources().getString(R.string.filter_post_diary); break;
            case DEPost.POST_TYPE_FINANCE: text = context.getResources().getString(R.string.filter_post_finance); break;
            case DEPost.POST_TYPE_ALBUM: text = context.getResources().getString(R.string.filter_post_album); break;
            case DEPost.POST_TYPE_SURVEY: text = context.getResources().getString(R.string.filter_post_survey); break;
            case DEPost.POST_TYPE_MEAL: text = context.getResources().getString(R.string.filter_post_meal); break;
            case DEPost.POST_TYPE_MEDICINE_RECORD: text = context.getResources().getString(R.string.filter_post_medicine); break;
            case DEPost.POST_TYPE_ACCESS: text = context.getResources().getString(R.string.access_control); break;
            case DEPost.POST_TYPE_CLASSROOM: text = context.getResources().getString(R.string.filter_post_classroom); break;
        }
        desc.setText(text);

        final ImageView image = (ImageView) convertView.findViewById((R.id.timeline_image));
        if (image != null) {
            // Filters have no picture of their own, so every filter row shows the same filter
            // icon.
            image.setImageResource(R.drawable.ic_filter_white);
        }

        final View selected = convertView.findViewById(R.id.selected);
        if (selected != null) {
            // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
            // shift when the selection changes.
            selected.setVisibility(postFilter.isSelected() ? View.VISIBLE : View.INVISIBLE);
        }

        LinearLayout layout = (LinearLayout) convertView.findViewById((R.id.main_layout));
        layout.setTag(postFilter);
        // This follows the same toggle-then-notify pattern as timeline rows: it flips the filter
        // stored in the tag, then calls onFilterChange on the hosting DETimelineView.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DEPostTypeFilter postFilter = (DEPostTypeFilter) v.getTag();
                postFilter.setSelected(!postFilter.isSelected());

                final DETimelineView timelineView = ((DETimelineView) v.getContext());
                timelineView.onFilterChange();

            }
        });
    }


    @Override
    public int getItemViewType(int position) {

        // These branches must mirror getItem exactly. A mismatch would hand a recycled view of the
        // wrong layout to an item.
        int sizePostFilters = timelineHolder.getPostFilters().size();
        if (position == 0) {
            return VIEW_TYPE_GROUP;
        } else if (position == (sizePostFilters + 1)) {
            return VIEW_TYPE_GROUP;
        } else if (position < (sizePostFilters + 1)) {
            return VIEW_TYPE_POST_FILTER;
        } else {
            return VIEW_TYPE_TIMELINE;
        }

    }
}
