/*
 * Contract that each white-label variant fulfils: image size fractions for the five main tiles, a
 * fallback school name, tile and shortcut setup, badge refresh, click-to-Intent mapping and
 * filtered-timeline Intents. In the variants shown here, both getFilteredTimeline methods are
 * inherited from DEWhiteLabelBase.
 */
package com.zalrato.parents.whitelabel;

import android.app.Activity;
import android.content.Intent;

import com.zalrato.parents.models.DEMenuUpdates;

public interface DEWhiteLabelInterface {

    String getDefaultSchoolName();
    double getMainMenuCenterImageSizePercentage();
    double getMainMenuTopLeftImageSizePercentage();
    double getMainMenuTopRightImageSizePercentage();
    double getMainMenuBottomLeftImageSizePercentage();
    double getMainMenuBottomRightImageSizePercentage();
    void setupMainMenu(Activity activity, DEMenuUpdates menuUpdates);
    void setupShortcutMenu(Activity activity, DEMenuUpdates menuUpdates);
    void handleMainMenuNotificationUpdate(Activity activity, DEMenuUpdates menuUpdates);
    Intent handleMainMenuClick(Activity activity, int id, DEMenuUpdates menuUpdates);
    Intent getFilteredTimeline(Activity activity, DEMenuUpdates menuUpdate, int filter);
    Intent getFilteredTimeline(Activity activity, DEMenuUpdates menuUpdate, int[] filters);
}
