/*
 * Lists the kinds of mark a page can carry, each pairing a string resource for its label with a
 * drawable resource for its icon.
 */
package app.pagemark.storage;

import uk.nimbl.plt.R;

public enum PageMarkType {
    KNOW(R.string.pagemark_iknowthis, R.drawable.maticon_wb_incandescent_black_24dp),
    NEEDSWORK(R.string.pagemark_needswork, R.drawable.maticon_replay_black_24dp),
    IMPORTANT(R.string.pagemark_important, R.drawable.maticon_star_black_24dp),
    IGNORE(R.string.pagemark_ignore, R.drawable.maticon_close_black_24dp),
    TEST(R.string.pagemark_test, R.drawable.maticon_done_all_black_24dp),
    ASKHELP(R.string.pagemark_askforhelp, R.drawable.maticon_question_answer_black_24dp);

    public int labelRes;
    public int iconRes;

    private PageMarkType(int labelRes, int iconRes) {
        this.labelRes = labelRes;
        this.iconRes = iconRes;
    }

    /**
     * Turns an ordinal back into a type and returns null for any value outside 0 to 5, such as 6
     * or -1; reordering the constants changes which type each ordinal maps to.
     */
    public static PageMarkType fromOrdinal(int ordinal) {
        if (ordinal >= 0 && ordinal < values().length) {
            return values()[ordinal];
        }
        else {
            return null;
        }
    }

    public int getIconRes() {
        return iconRes;
    }
}
