/*
 * Shows the main menu options, each row with an icon, a name and an update-count badge. The list
 * starts empty. doInitMenu fills it from the context and doUpdateList applies menu updates, and
 * both refresh the view afterwards. setMenuList swaps in a whole list the same way.
 */
package com.zalrato.parents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrato.parents.R;
import com.zalrato.parents.models.DEMenuOption;
import com.zalrato.parents.models.DEMenuOptionList;
import com.zalrato.parents.models.DEMenuUpdates;

public class DEMainMenuAdapter extends BaseAdapter {

    private Context context = null;
    private DEMenuOptionList menuList = new DEMenuOptionList();

    public DEMainMenuAdapter(Context _context) {
        super();
        context = _context;
    }

    @Override
    public int getCount() {
        return menuList.getMenuList().size();
    }

    /**
     * A position at or past the end returns null instead of throwing. getView relies on this to
     * return no row.
     */
    @Override
    public Object getItem(int position) {
        if (position >= getCount()) {
            return null;
        } else {
            return menuList.getMenuList().get(position);
        }
    }

    /**
     * Returns 0 when the list is empty. Otherwise the position must be valid, and the menu id is
     * used as a stable row id.
     */
    @Override
    public long getItemId(int position) {
        if (getCount() == 0) {
            return 0;
        } else {
            return menuList.getMenuList().get(position).getIdMenu();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_main_menu, parent, false);
        }

        DEMenuOption menuOption = (DEMenuOption) getItem(position);
        if (menuOption == null) {
            return null;
        }

        ImageView imageViewMenu = (ImageView) convertView.findViewById(R.id.imageViewMenu);
        imageViewMenu.setImageResource(menuOption.getBitmapResource());

        TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
        textViewName.setText(menuOption.getName());

        TextView textViewUpdateCount = (TextView) convertView.findViewById(R.id.textViewUpdateCount);
        textViewUpdateCount.setText(menuOption.getUpdateCountOutput());
        // The badge is hidden when the update-count text is empty, and shown with that text
        // otherwise.
        textViewUpdateCount.setVisibility(menuOption.getUpdateCountOutput().isEmpty() ? View.GONE : View.VISIBLE);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * If the list update throws, the exception reaches the caller before notifyDataSetChanged
     * runs, so no redraw is requested.
     */
    public final void doUpdateList(DEMenuUpdates menuUpdates) throws Exception {
        menuList.doUpdateList(menuUpdates);
        notifyDataSetChanged();
    }

    /**
     * Fills the menu entries using the adapter's context. As with doUpdateList, a thrown exception
     * skips the refresh.
     */
    public final void doInitMenu() throws Exception {
        menuList.doInitMenuEntries(context);
        notifyDataSetChanged();
    }

    public final DEMenuOptionList getMenuList() {
        return menuList;
    }

    public final void setMenuList(DEMenuOptionList _menuList) {
        menuList = _menuList;
        notifyDataSetChanged();
    }

}
