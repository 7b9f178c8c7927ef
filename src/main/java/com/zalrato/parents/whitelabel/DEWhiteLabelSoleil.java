/*
 * Defines a white-label variant that adds no menu behaviour of its own. Every menu hook forwards
 * to the default configuration from DEWhiteLabelFactory with the same arguments and returns its
 * result unchanged. Only the center image size and the school name are set in this class. Any
 * change to the default configuration therefore also changes this variant, except for those two
 * values.
 */
package com.zalrato.parents.whitelabel;

import android.app.Activity;
import android.content.Intent;

import com.zalrato.parents.models.DEMenuUpdates;

final public class DEWhiteLabelSoleil extends DEWhiteLabelBase implements DEWhiteLabelInterface {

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
     * This size is not delegated, so it stays at 0.45 even if the default's center size changes.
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
        // Nothing is changed after the default setup, so the shortcut menu appears exactly as the
        // default builds it.
        DEWhiteLabelFactory.getWhiteLabelDefault().setupShortcutMenu(activity, menuUpdates);
    }

    @Override
    public void handleMainMenuNotificationUpdate(Activity activity, DEMenuUpdates menuUpdates) {
        DEWhiteLabelFactory.getWhiteLabelDefault().handleMainMenuNotificationUpdate(activity, menuUpdates);
    }

    @Override
    public Intent handleMainMenuClick(Activity activity, int idMenu, DEMenuUpdates menuUpdates) {
        // Every menu id, including the bottom right one, is handled by the default configuration,
        // and its Intent is passed back without change.
        return DEWhiteLabelFactory.getWhiteLabelDefault().handleMainMenuClick(activity, idMenu, menuUpdates);
    }

    @Override
    public String getDefaultSchoolName() {
        return "";
    }

}
