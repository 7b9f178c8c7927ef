/*
 * Configures the main menu for one white-label variant. Most hooks are passed on to the default
 * configuration from DEWhiteLabelFactory, with the same arguments. Two hooks add their own
 * behaviour on top of that default. setupShortcutMenu lets the default build the shortcut menu and
 * then changes the title and icon of the bottom right entry. handleMainMenuClick sends a click on
 * that entry to a filtered timeline and passes every other click to the default handler.
 */
package com.zalrato.parents.whitelabel;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.zalrato.common.views.DETextView;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEMenuUpdates;

/**
 * Nosso Fruto
 * <p/>
 * In this configuration, the bottom right menu entry shows the diary (report card) and opens
 * a timeline filtered by type.
 */
final public class DEWhiteLabelNossoFruto extends DEWhiteLabelBase implements DEWhiteLabelInterface {

    /**
     * The four corner image sizes all come from the default configuration, so changing the default
     * changes them here too.
     */
    @Override
    public double getMainMenuTopLeftImageSizePercentage() {
        return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuTopLeftImageSizePercentage();
    }

    @Override
    public double getMainMenuTopRightImageSizePercentage() {
        return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuTopRightImageSizePercentage();
    }

    @Override
    public double getMainMenuBottomLeftImageSizePercentage() {
        return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuBottomLeftImageSizePercentage();
    }

    @Override
    public double getMainMenuBottomRightImageSizePercentage() {
        return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuBottomRightImageSizePercentage();
    }

    /**
     * The center size is fixed at 0.45 rather than taken from the default, so later changes to the
     * default's center size do not reach this variant.
     */
    @Override
    public double getMainMenuCenterImageSizePercentage() {
        return 0.45;
    }

    @Override
    public void setupMainMenu(Activity activity, DEMenuUpdates menuUpdates) {
        DEWhiteLabelFactory.getWhiteLabelDefault().setupMainMenu(activity, menuUpdates);
    }

    @Override
    public void setupShortcutMenu(Activity activity, DEMenuUpdates menuUpdates) {
        // The default setup runs first, so the title and icon set below replace whatever it put on
        // the same views.
        DEWhiteLabelFactory.getWhiteLabelDefault().setupShortcutMenu(activity, menuUpdates);

        // Show the diary (report card) on the bottom right entry
        DETextView titleView = (DETextView) activity.findViewById(R.id.titleBottomRight);
        // The current layout must hold titleBottomRight as a DETextView and imageBottomRight as an
        // ImageView; otherwise the cast fails, or findViewById yields null and the setter throws.
        titleView.setText(R.string.title_diary);

        ImageView iconBottomRight = (ImageView) activity.findViewById(R.id.imageBottomRight);
        iconBottomRight.setImageResource(R.drawable.ic_main_report_card);
    }

    @Override
    public void handleMainMenuNotificationUpdate(Activity activity, DEMenuUpdates menuUpdates) {
        DEWhiteLabelFactory.getWhiteLabelDefault().handleMainMenuNotificationUpdate(activity, menuUpdates);
    }

    @Override
    public Intent handleMainMenuClick(Activity activity, int idMenu, DEMenuUpdates menuUpdates) {
        Intent intent;
        // Only menuBottomRight is handled here; any other id, including ones this class does not
        // know, goes to the default handler, and that handler's Intent is returned as is.
        switch(idMenu) {
            case R.id.menuBottomRight:
                // Timeline filtered to type 2 only
                int[] types = {2};
                // The intent is built by the default configuration's getFilteredTimeline from the
                // activity, the menu updates and a one-element array, so this entry opens the
                // timeline limited to that single type.
                intent = DEWhiteLabelFactory.getWhiteLabelDefault().getFilteredTimeline(activity, menuUpdates, types);
                break;
            default:
                intent = DEWhiteLabelFactory.getWhiteLabelDefault().handleMainMenuClick(activity, idMenu, menuUpdates);
                break;
        }
        return intent;
    }

    @Override
    public String getDefaultSchoolName() {
        return "";
    }
}
