/*
 * Behaves like the default menu except for a larger center tile image: it returns 0.6 where the
 * default returns 0.4, and forwards every other method to a new DEWhiteLabelDefault from the
 * factory. Because the corner sizes are forwarded, they follow the default's top-left value of
 * 0.2. Unlike the Estrela do Saber variant it adds nothing to the shortcut setup, and it keeps the
 * default's fallback school name.
 */
package com.zalrato.parents.whitelabel;

import android.app.Activity;
import android.content.Intent;

import com.zalrato.parents.models.DEMenuUpdates;

public final class DEWhiteLabelFundamental extends DEWhiteLabelBase implements DEWhiteLabelInterface {

    public String getDefaultSchoolName() {
        return DEWhiteLabelFactory.getWhiteLabelDefault().getDefaultSchoolName();
    }

    /**
     * This is the one value this variant sets itself instead of forwarding.
     */
    public double getMainMenuCenterImageSizePercentage() {
        return 0.6;
    }
    public double getMainMenuTopLeftImageSizePercentage() {
        return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuTopLeftImageSizePercentage();
    }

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

    public void setupMainMenu(Activity activity, DEMenuUpdates menuUpdates) {
        DEWhiteLabelFactory.getWhiteLabelDefault().setupMainMenu(activity, menuUpdates);
    }

    public void setupShortcutMenu(Activity activity, DEMenuUpdates menuUpdates) {
        DEWhiteLabelFactory.getWhiteLabelDefault().setupShortcutMenu(activity, menuUpdates);
    }


    @SuppressWarnings("WeakerAccess")
    public void handleMainMenuNotificationUpdate(Activity activity, DEMenuUpdates menuUpdates) {
        DEWhiteLabelFactory.getWhiteLabelDefault().handleMainMenuNotificationUpdate(activity, menuUpdates);
    }

    @SuppressWarnings("ConstantConditions")
    public Intent handleMainMenuClick(Activity activity, int id, DEMenuUpdates menuUpdates) {
        return DEWhiteLabelFactory.getWhiteLabelDefault().handleMainMenuClick(activity, id, menuUpdates);
    }
}
