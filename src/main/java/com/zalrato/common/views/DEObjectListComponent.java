/*
 * Displays one row per object of type T and lets subclasses supply new objects (getNewInstance),
 * build a row's content (getView) and update it (refreshView). The objects list is the model; each
 * row root and its delete button carry the object's index as a tag, which removeViewForIndex
 * matches and refreshViews rewrites. Adding appends to objects and builds a row; removing drops
 * the object and its row, then refreshViews either retags rows by position or rebuilds them all
 * when the counts differ. dataChanged is set by adds and removals and cleared by setValues.
 */
package com.zalrato.common.views;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalrato.common.R;
import com.zalrato.common.bug.DEBug;

import java.util.ArrayList;

public abstract class DEObjectListComponent<T> extends LinearLayout
{
    /**
     * While counts match, child i of itemsContainer shows objects.get(i); getObjects returns this
     * list itself, getValues a copy.
     */
    protected ArrayList<T> objects = new ArrayList<>();
    protected LinearLayout itemsContainer;
    protected Button addButton;
    private String fontName = null;
    protected Boolean dataChanged = false;
    /**
     * Gates delete clicks only; the add button is disabled directly in setEnabled.
     */
    protected boolean isEnabled = true;

    public DEObjectListComponent(Context context)
    {
        super(context);
    }

    public DEObjectListComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        fontName = DEFontUtil.getFontAttribute(context, attrs);
    }

    public DEObjectListComponent(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        fontName = DEFontUtil.getFontAttribute(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        try
        {
            Context context = getContext();

            if (context != null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (inflater != null)
                {
                    inflater.inflate(R.layout.view_object_list_component, this);
                    doInitControls();
                }
            }
        }
        catch (Exception e)
        {
            new DEBug(getClass().getSimpleName(), "onFinishInflate", e).doReportBug();
        }

    }

    /**
     * Returning null cancels the add: no row is built and dataChanged is left as it was.
     */
    protected abstract T getNewInstance();

    private void doInitControls()
    {
        itemsContainer = (LinearLayout) findViewById(R.id.items_container);
        addButton = (Button) findViewById(R.id.add);
        DEFontUtil.applyFont(addButton, fontName);
        addButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                T object = getNewInstance();

                if (object != null)
                {
                    objects.add(object);

                    addViewForObject(object);
                    dataChanged = true;
                }
            }
        });
    }

    /**
     * indexOf gives the first position equal to the object, and that position becomes the row's
     * tag.
     */
    protected void addViewForObject(T object)
    {
        View v = getCustomRemovableView(object);
        if (v != null)
        {
            v.setTag(objects.indexOf(object));
        }
    }

    /**
     * The row is attached to itemsContainer before getView fills its holder; the delete button is
     * tagged with the same index as the row.
     */
    private View getCustomRemovableView(T object)
    {
        View newRow = null;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        newRow = inflater.inflate(R.layout.row_custom_removable, null);
        itemsContainer.addView(newRow);

        LinearLayout customRowContainer = (LinearLayout) newRow.findViewById(R.id.custom_holder);
        getView(object, customRowContainer);

        ImageButton imgButton = (ImageButton) newRow.findViewById(R.id.delete);

        imgButton.setTag(objects.indexOf(object));
        imgButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isEnabled)
                {
                    // The index is read when clicked, so it reflects any retagging done by
                    // refreshViews after earlier removals.
                    final Integer index = (Integer) v.getTag();

                    String msg = getResources().getString(R.string.msg_confirm_delete);

                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            removeIndex(index);
                        }
                    };

                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    };

                    DEWindowHelper.showDialogConfirm(getContext(), msg, okListener, cancelListener);
                }
            }
        });

        return newRow;
    }

    /**
     * The finally block marks the data changed and refreshes even when removal throws; with three
     * rows, removing index 1 leaves two objects and two rows, which refreshViews retags 0 and 1.
     */
    public void removeIndex(Integer index){
        try {
            // intValue selects remove(int); passing the Integer would call remove(Object) instead.
            objects.remove(index.intValue());
            removeViewForIndex(index);
        }
        catch (Exception e){
            //TODO: Implementar!
        }
        finally {
            //Forca o refresh da lista
            dataChanged = true;
            refreshViews();
        }
    }

    /**
     * An absent object gives index -1, so the removal throws inside removeIndex, which still sets
     * dataChanged and refreshes.
     */
    public void removeObject(Object object){
        removeIndex(objects.indexOf(object));
    }

    /**
     * Walks backwards so removeViewAt does not shift children not yet checked; every child whose
     * tag equals index is removed, and a child with a null tag throws.
     */
    private void removeViewForIndex(Integer index){
        for (int i = itemsContainer.getChildCount() - 1; i >= 0; i--)
        {
            Integer tag = (Integer) itemsContainer.getChildAt(i).getTag();
            if(index.compareTo(tag) == 0){
                itemsContainer.removeViewAt(i);
            }
        }
    }

    /**
     * Copies the elements into the existing list rather than keeping the argument, rebuilds the
     * rows and clears dataChanged.
     */
    public void setValues(ArrayList<T> objects)
    {
        this.dataChanged = false;
        itemsContainer.removeAllViews();
        this.objects.clear();
        for (T object : objects)
        {
            this.objects.add(object);
            addViewForObject(object);
        }
    }

    /**
     * Values are taken in key order and the keys are dropped, so the objects end up at positions 0
     * to n-1.
     */
    public void setValues(SparseArray<T> objects)
    {
        this.dataChanged = false;
        itemsContainer.removeAllViews();
        this.objects.clear();
        for (int i = 0, l = objects.size(); i < l; i++)
        {
            T object = objects.valueAt(i);
            this.objects.add(object);
            addViewForObject(object);
        }
    }

    /**
     * Compares by reference, not equals: a list of equal but distinct objects counts as changed,
     * as does any size difference.
     */
    public boolean isChanged(ArrayList<T> objects){
        if(objects.size() != this.objects.size()){
            return true;
        }

        for (int i = 0, objectsLength = objects.size(); i < objectsLength; i++)
        {
            T item = objects.get(i);
            if(item != this.objects.get(i)){
                return true;
            }
        }

        return false;
    }

    /**
     * Compares the values in key order against positions 0 to n-1, by reference.
     */
    public boolean isChanged(SparseArray<T> objects){
        if(objects.size() != this.objects.size()){
            return true;
        }

        for (int i = 0, objectsLength = objects.size(); i < objectsLength; i++)
        {
            T item = objects.valueAt(i);
            if(item != this.objects.get(i)){
                return true;
            }
        }

        return false;
    }

    /**
     * Must fill rowContainer; the returned view is not used by this class.
     */
    protected abstract View getView(T object, ViewGroup rowContainer);

    protected abstract void refreshView(T object, View view);

    /**
     * Assumes each row contains the delete button; when counts differ, every row is rebuilt from
     * objects.
     */
    public void refreshViews(){

        int childCount = itemsContainer.getChildCount();
        if(childCount == objects.size()){
            for (Integer index = 0; index < childCount; index++)
            {
                View aChild = itemsContainer.getChildAt(index);
                aChild.setTag(index);
                ImageButton btnDel = (ImageButton) aChild.findViewById(R.id.delete);
                btnDel.setTag(index);

                refreshView(objects.get(index), aChild);
            }
        } else {
            //Reconstrucao completa da lista
            itemsContainer.removeAllViews();

            for (T object : objects)
            {
                addViewForObject(object);
            }
        }
    }

    /**
     * A new list holding the same element references, so changes to the returned list do not
     * affect objects.
     */
    public ArrayList<T> getValues()
    {
        ArrayList<T> objects = new ArrayList<>();
        objects.addAll(this.objects);
        return objects;
    }

    public Boolean isDataChanged()
    {
        return dataChanged;
    }

    public void setAddButtonText(int resourceId){
        if(this.addButton != null) {
            this.addButton.setText(getContext().getResources().getString(resourceId));
        }
    }

    /**
     * Adding to this list creates no row until refreshViews finds that the counts differ and
     * rebuilds.
     */
    public ArrayList<T> getObjects(){
        return this.objects;
    }

    public void setDataChanged(Boolean dataChanged){
        this.dataChanged = dataChanged;
    }

    /**
     * Delete clicks are blocked through isEnabled rather than by disabling the buttons.
     */
    @Override
    public void setEnabled(boolean enabled){
        // addButton must already be set by inflation, since it is dereferenced on the next line.
        isEnabled = enabled;
        this.addButton.setEnabled(enabled);
        super.setEnabled(enabled);
        refreshViews();
    }
}
