/*
 * Chooses the menu variant from the build flavor string in BuildConfig.FLAVOR and answers flavor
 * checks for other code. Each getWhiteLabel call returns a new instance, and any flavor not
 * matched in its chain, "favodemel" included, gets DEWhiteLabelDefault.
 */
package com.zalrato.parents.whitelabel;

import com.zalrato.parents.BuildConfig;

public final class DEWhiteLabelFactory {

    private static String FLAVOR_ESTRELA_DO_SABER = "estreladosaber";
    private static String FLAVOR_NOSSO_FRUTO = "nossofruto";
    private static String FLAVOR_SOLEIL = "soleil";
    private static String FLAVOR_UNIFICADO = "unificado";
    private static String FLAVOR_FAVODEMEL = "favodemel";
    private static String FLAVOR_FUNDAMENTAL = "fundamental";

    public static DEWhiteLabelInterface getWhiteLabel() {

        if (FLAVOR_FUNDAMENTAL.equals(BuildConfig.FLAVOR))
            return new DEWhiteLabelFundamental();
        else if (FLAVOR_UNIFICADO.equals(BuildConfig.FLAVOR))
            return new DEWhiteLabelUnificado();
        else if (FLAVOR_SOLEIL.equals(BuildConfig.FLAVOR))
            return new DEWhiteLabelSoleil();
        else if (FLAVOR_ESTRELA_DO_SABER.equals(BuildConfig.FLAVOR))
            return new DEWhiteLabelEstrelaDoSaber();
        else if (FLAVOR_NOSSO_FRUTO.equals(BuildConfig.FLAVOR))
            return new DEWhiteLabelNossoFruto();
        else
            return new DEWhiteLabelDefault();
    }

    public static boolean isCustomBundleApp() {
        return FLAVOR_FAVODEMEL.equals(BuildConfig.FLAVOR);
    }

    public static boolean isUnificado() {
        return FLAVOR_UNIFICADO.equals(BuildConfig.FLAVOR) ;
    }

    /**
     * True only for the "fundamental" flavor, which maps to DEWhiteLabelFundamental, not for
     * builds that fall through to DEWhiteLabelDefault.
     */
    public static boolean isDefault() {
        return FLAVOR_FUNDAMENTAL.equals(BuildConfig.FLAVOR);
    }

    /* package */ static DEWhiteLabelInterface getWhiteLabelDefault() { return new DEWhiteLabelDefault(); }
}
