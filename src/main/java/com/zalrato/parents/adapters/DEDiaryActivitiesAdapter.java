/*
 * Adapts a DEDiary to an ExpandableListView, with one header row per diary group and one child row
 * per activity in that group. setDiary supplies the data and must be called before rows can
 * appear; until then every count is 0. Each child row shows the activity's name, optionally
 * followed by its time, and then a status area. That area is built from the activity's status
 * type, which may be several types joined by "|", each adding its own view in order. Group headers
 * force their group open whenever they are drawn.
 */
package com.zalrato.parents.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrato.common.views.DEFontUtil;
import com.zalrato.common.views.DETextView;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEDiary;
import com.zalrato.parents.models.DEDiaryActivity;
import com.zalrato.parents.models.DEDiaryGroup;
import com.zalrato.parents.views.DEDiaryEditText;

public class DEDiaryActivitiesAdapter extends BaseExpandableListAdapter {

    /**
     * Null until setDiary is called, and every count, lookup and view method checks for that
     * first. No list refresh is triggered when it changes.
     */
    private DEDiary diary = null;
    private Context context = null;

    public DEDiaryActivitiesAdapter(Context _context) {
        super();
        context = _context;
    }

    @Override
    public int getGroupCount() {
        if (diary != null) {
            return diary.getDiaryGroups().size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the size of the group's activity list, or 0 when there is no diary, no groups, or
     * the group entry is null. groupPosition must be within range whenever groups exist.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int number = 0;
        if (diary != null) {
            if (diary.getDiaryGroups().size() > 0) {
                DEDiaryGroup diaryGroup = diary.getDiaryGroups().get(groupPosition);
                if (diaryGroup != null) {
                    number = diary.getDiaryGroups().get(groupPosition).getActivityList().size();
                }
            }
        }
        return number;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (diary != null) {
            if (diary.getDiaryGroups().size() > 0) {
                return diary.getDiaryGroups().get(groupPosition);
            }
        }
        return null;
    }

    /**
     * Returns null when the diary, its group list or the group's activity list is empty. Otherwise
     * both positions must be valid indexes.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (diary != null) {
            if (diary.getDiaryGroups().size() > 0) {
                DEDiaryGroup diaryGroup = diary.getDiaryGroups().get(groupPosition);
                if (diaryGroup.getActivityList().size() > 0) {
                    return diaryGroup.getActivityList().get(childPosition);
                }
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids are only the position inside the group, so children of different groups share ids.
     * This is consistent with hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Builds a new row on every call and ignores convertView. Because of that, a name hidden for a
     * LargeText row never carries over into another row. Returns null when there is no diary or
     * the group has no activities.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (diary != null && diary.getDiaryGroups().size() > 0) {
            DEDiaryGroup diaryGroup = diary.getDiaryGroups().get(groupPosition);
            if (diaryGroup.getActivityList().size() > 0) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_diary_item, parent, false);

                if (convertView instanceof LinearLayout) {
                    ((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
                }

                DETextView diaryItemName = (DETextView) convertView.findViewById(R.id.diary_item_name);

                LinearLayout layoutItemStatus = (LinearLayout) convertView.findViewById(R.id.diary_item_status);
                // Empties the status container so it holds only the views added below for this
                // activity.
                layoutItemStatus.removeAllViews();

                DEDiaryActivity diaryActivity = (DEDiaryActivity) getChild(groupPosition, childPosition);
                if (diaryActivity != null) {
                    //item name and time
                    if (diaryActivity.getTime() == null || diaryActivity.getTime().isEmpty()) {
                        diaryItemName.setText(diaryActivity.getName());
                    } else {
                        // With name "Lunch" and time "12:00", the label reads "Lunch", then the
                        // diary_at string, then "12:00". A null or empty time leaves the name
                        // alone.
                        diaryItemName.setText(diaryActivity.getName() + " " + context.getString(R.string.diary_at) + " " + diaryActivity.getTime());
                    }

                    // Activities flagged as new are drawn in bold. The else branch resets the row
                    // to normal weight.
                    if (diaryActivity.isNew()) {
                        diaryItemName.setTypeface(null, Typeface.BOLD);
                    } else {
                        diaryItemName.setTypeface(null, Typeface.NORMAL);
                    }

                    //item status and value
                    if (diaryActivity.isEmpty()){
                        // An empty activity has no status to show. For the LargeText type the name
                        // label is hidden. If the activity is filled by the responsible, an edit
                        // field bound to the activity is shown; otherwise a "not available" label
                        // is added.
                        if (diaryActivity.getStatusType().equals("LargeText")){
                            diaryItemName.setVisibility(View.GONE);
                        }
                        if (diaryActivity.isFilledByResponsible()){
                            // Because inflate is given a root, the edit layout is attached to
                            // layoutItemStatus, and the container is returned and searched for the
                            // edit field.
                            LinearLayout itemStringEdit = (LinearLayout) inflater.inflate(R.layout.row_diary_item_edit, layoutItemStatus);
                            DEDiaryEditText diaryEditText = (DEDiaryEditText) itemStringEdit.findViewById(R.id.itemTextEdit);
                            diaryEditText.setDiaryActivity(diaryActivity);
                        } else {
                            layoutItemStatus.addView(getNotAvailableView());
                        }
                     } else {

                        String[] typeArray = null;
                        // The "|" is escaped because split takes a regular expression. A type such
                        // as "Icon|Text" becomes ["Icon", "Text"], so an icon is added and then a
                        // text. A type without "|" becomes a one-element array.
                        if (diaryActivity.getStatusType().contains("|")){
                            //is a composed type
                            typeArray = diaryActivity.getStatusType().split("\\|");
                        } else {
                            typeArray = new String[1];
                            typeArray[0] = diaryActivity.getStatusType();
                        }

                        for (int i=0;i<typeArray.length;i++){
                            if (typeArray[i].equals("Icon")){
                                // A null icon name, or the name "question", adds no icon. Any
                                // other name is turned into a drawable id and the image is
                                // appended with a small left padding.
                                if (diaryActivity.getStatusIcon() != null && !diaryActivity.getStatusIcon().equals("question")){
                                    //check if is a named icon
                                    ImageView imgIcon = new ImageView(context);
                                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), getResourceIdFromIconName(diaryActivity.getStatusIcon()));
                                    imgIcon.setImageBitmap(bitmap);
                                    imgIcon.setPadding(5,0,0,0);
                                    layoutItemStatus.addView(imgIcon);
                                }
                            }
                            if (typeArray[i].equals("Text")) {
                                // Attaches a text layout to the status container. An empty or null
                                // status name falls back to the diary_not_available string.
                                LinearLayout itemStringText = (LinearLayout) inflater.inflate(R.layout.row_diary_item_text, layoutItemStatus);
                                DETextView diaryTextView = (DETextView) itemStringText.findViewById(R.id.itemTextView);
                                String sName = diaryActivity.getStatusName();
                                if (sName == null || sName.isEmpty()) {
                                    sName = context.getString(R.string.diary_not_available);
                                }
                                diaryTextView.setText(sName);
                            }
                            // LargeText hides the name label and shows only the status. The text
                            // is editable when the responsible fills it, and read-only otherwise.
                            if (typeArray[i].equals("LargeText")) {
                                diaryItemName.setVisibility(View.GONE);
                                if (diaryActivity.isFilledByResponsible()){
                                    LinearLayout itemStringEdit = (LinearLayout) inflater.inflate(R.layout.row_diary_item_edit, layoutItemStatus);
                                    DEDiaryEditText diaryEditText = (DEDiaryEditText) itemStringEdit.findViewById(R.id.itemTextEdit);
                                    diaryEditText.setDiaryActivity(diaryActivity);
                                } else {
                                    LinearLayout itemStringText = (LinearLayout) inflater.inflate(R.layout.row_diary_item_text, layoutItemStatus);
                                    DETextView diaryTextView = (DETextView) itemStringText.findViewById(R.id.itemTextView);
                                    diaryTextView.setText(diaryActivity.getStatusName());
                                }

                            }
                            // Number shows the status value rather than the status name.
                            if (typeArray[i].equals("Number")) {
                                LinearLayout itemStringText = (LinearLayout) inflater.inflate(R.layout.row_diary_item_text, layoutItemStatus);
                                DETextView diaryTextView = (DETextView) itemStringText.findViewById(R.id.itemTextView);
                                diaryTextView.setText(diaryActivity.getStatusValue());
                            }
                        }

                    }

                }

            } else {
                convertView = null;
            }
        } else {
            convertView = null;
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Draws a header only for a group index inside the list, and returns null otherwise. It
        // then calls expandGroup, so every drawn group is kept open. The cast requires the parent
        // to be an ExpandableListView.
        if (diary != null && diary.getDiaryGroups().size() > 0 && groupPosition < diary.getDiaryGroups().size()) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_diary_group, parent, false);
            }

            if (convertView != null) {
                DETextView mGroupText = (DETextView) convertView.findViewById(R.id.diary_group_text_view);
                DEDiaryGroup diaryGroup = diary.getDiaryGroups().get(groupPosition);
                mGroupText.setText(diaryGroup.getName());
            }

            ((ExpandableListView)parent).expandGroup(groupPosition);

        } else {
            convertView = null;
        }

        return convertView;
    }

    /**
     * Builds "ic_" plus the icon name and looks it up among the app's drawables. For example,
     * "happy" becomes "ic_happy".
     */
    private int getResourceIdFromIconName(String IconName){
        String name = "ic_"+IconName;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Builds the label used when an empty activity is not filled by the responsible. It uses the
     * book font and the diary_not_available text.
     */
    private TextView getNotAvailableView(){
        TextView textView = new DETextView(context);
        DEFontUtil.applyFont(textView, context.getString(R.string.font_book));
        textView.setText(context.getString(R.string.diary_not_available));
        return textView;
    }

    public DEDiary getDiary() {
        return diary;
    }

    public void setDiary(DEDiary diary) {
        this.diary = diary;
    }

}
