package com.bridato.makeup.plus.camera.photo.editor.ad;

/**
 * Where the album's ad cells go; the settings and the gallery loader share these modes.
 */
public class ImageAdUtil {

    /**
     * Only the first three modes are acted on in insertAdIfNeeded. The three header modes are
     * placed in addItem, once per new section.
     */
    public enum AdMode {
        ADD_WITH_UNIT,
        ADD_WITH_ARRAY_UNIT,
        ADD_WITH_LINE,
        ADD_WITH_CELL,
        ADD_WITH_LINE_FRONT_OF_HEADER,
        ADD_WITH_LINE_END_OF_SECTION,
        ADD_WITH_LINE_BEHIND_OF_HEADER;

        /**
         * Any ordinal outside the enum falls back to ADD_WITH_UNIT. For example, fromOrdinal(1)
         * gives ADD_WITH_ARRAY_UNIT and fromOrdinal(99) gives ADD_WITH_UNIT.
         */
        public static AdMode fromOrdinal(int ordinal) {
            for (AdMode mode : AdMode.values()) {
                if (mode.ordinal() == ordinal) {
                    return mode;
                }
            }

            return ADD_WITH_UNIT;
        }
    }
}
