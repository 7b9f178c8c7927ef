/*
 * Reproduces the default menu by forwarding every call to a new DEWhiteLabelDefault from
 * DEWhiteLabelFactory.getWhiteLabelDefault, so image sizes, tile setup, badges and click targets
 * match it. It differs in two places: the classroom shortcut and its separator are hidden after
 * the default shortcut setup, and the school name is an empty string rather than the default's
 * fallback. The getFilteredTimeline methods come unchanged from DEWhiteLabelBase.
 */
package com.zalrato.parents.whitelabel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalrato.parents.R;
import com.zalrato.parents.models.DEMenuUpdates;

public final class DEWhiteLabelEstrelaDoSaber extends DEWhiteLabelBase implements DEWhiteLabelInterface {

    /**
     * Each call builds a fresh default instance, which is harmless because the default holds no
     * fields.
     */
    public double getMainMenuCenterImageSizePercentage() { return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuCenterImageSizePercentage(); }
    public double getMainMenuTopLeftImageSizePercentage() { return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuTopLeftImageSizePercentage(); }
    public double getMainMenuTopRightImageSizePercentage() { return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuTopRightImageSizePercentage(); }
    public double getMainMenuBottomLeftImageSizePercentage() { return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuBottomLeftImageSizePercentage(); }
    public double getMainMenuBottomRightImageSizePercentage() { return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuBottomRightImageSizePercentage(); }

    public void setupMainMenu(Activity activity, DEMenuUpdates menuUpdates) {
        DEWhiteLabelFactory.getWhiteLabelDefault().setupMainMenu(activity, menuUpdates);
    }

    public void setupShortcutMenu(Activity activity, DEMenuUpdates menuUpdates) {
        DEWhiteLabelFactory.getWhiteLabelDefault().setupShortcutMenu(activity, menuUpdates);
        // The default setup never touches the classroom entries, so these two lines leave them
        // hidden for every login type.
        activity.findViewById(R.id.shortcut_classroom).setVisibility(View.GONE);
        activity.findViewById(R.id.shortcut_classroom_separator).setVisibility(View.GONE);
    }

    @SuppressWarnings("WeakerAccess")
    public void handleMainMenuNotificationUpdate(Activity activity, DEMenuUpdates menuUpdates) {
        DEWhiteLabelFactory.getWhiteLabelDefault().handleMainMenuNotificationUpdate(activity, menuUpdates);
    }

    @SuppressWarnings("ConstantConditions")
    public Intent handleMainMenuClick(Activity activity, int id, DEMenuUpdates menuUpdates) {
        return DEWhiteLabelFactory.getWhiteLabelDefault().handleMainMenuClick(activity, id, menuUpdates);
    }

    public String getDefaultSchoolName() { return ""; }
}
