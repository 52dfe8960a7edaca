/*
 * Converts a string item id into an integer feature code by comparing it, ignoring case, against a
 * fixed set of ids. Feature ids map into the 100s and the two filter ids map to 200 and 201. A
 * null or unrecognised id yields -1.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

public class FeatureCodeMapper {
    /**
     * Each branch tests a distinct string, so branch order does not change the result. For
     * example, "item_feature_leg" matches ITEM_FEATURE_LEG and returns 103, while "LEG" falls
     * through to -1.
     */
    public static int toFeatureCode(String adId) {
        int feature;
        if (adId == null) {
            return -1;
        }
        if (adId.equalsIgnoreCase("ITEM_FEATURE_FACELIFT")) {
            feature = 101;
        } else if (adId.equalsIgnoreCase("ITEM_FEATURE_BLEMISHES")) {
            feature = 102;
        } else if (adId.equalsIgnoreCase("ITEM_FEATURE_LEG")) {
            feature = 103;
        } else if (adId.equalsIgnoreCase("ITEM_FEATURE_FABS")) {
            feature = 104;
        } else if (adId.equalsIgnoreCase("ITEM_FEATURE_MABS")) {
            feature = 105;
        } else if (adId.equalsIgnoreCase("ITEM_FEATURE_WAIST")) {
            feature = 106;
        } else if (adId.equalsIgnoreCase("ITEM_FEATURE_SOFTENING")) {
            feature = 107;
        } else if (adId.equalsIgnoreCase("ITEM_FEATURE_LIQUIFY")) {
            feature = 108;
        } else if (adId.equalsIgnoreCase("ITEM_FEATURE_PELVIS")) {
            feature = 109;
        } else if (adId.equalsIgnoreCase("ITEM_FEATURE_NOSE")) {
            feature = 110;
        } else if (adId.equalsIgnoreCase("ITEM_FEATURE_WHITENING")) {
            feature = 111;
        } else if (adId.equalsIgnoreCase("ITEM_FILTER_NEWYORK")) {
            feature = 201;
        } else if (adId.equalsIgnoreCase("ITEM_FEATURE_BREAST")) {
            feature = 113;
        } else if (adId.equalsIgnoreCase("ITEM_FEATURE_PECS")) {
            feature = 114;
        } else if (adId.equalsIgnoreCase("ITEM_FEATURE_TANNING")) {
            feature = 115;
        } else if (adId.equalsIgnoreCase("ITEM_EDIT_FILTER")) {
            feature = 200;
        } else if (adId.equalsIgnoreCase("ITEM_FEATURE_WHITE_TANNING")) {
            feature = 116;
        } else {
            feature = -1;
        }
        return feature;
    }
}
