/*
 * Enumerates the kinds of content screens, each tied to a fixed integer code used when content is
 * identified or restored by number.
 */
package com.privania.android.ui.content;

public enum ContentType {
    UNKNOWN(0),
    EVENT(1),
    NEWS_ITEM(2),
    PLAYER(3),
    LOADING(4),
    NEWS(5),
    EVENTS(6),
    TOURNAMENT(7),
    TEAM(8),
    EVENTS_TODAY(9),
    PRO_ANAL_TOURNAMENT(10);

    private final int code;

    private ContentType(final int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    /**
     * Maps a stored code back to its constant. Any code outside 1 to 10, including 0 and
     * negatives, yields UNKNOWN rather than failing, so createFromId always gets a usable type.
     * Example: fromCode(7) returns TOURNAMENT, while fromCode(42) returns UNKNOWN.
     */
    public static ContentType fromCode(final int code) {
        final ContentType retVal;
        switch (code) {
            case 1:
                retVal = EVENT;
                break;
            case 2:
                retVal = NEWS_ITEM;
                break;
            case 3:
                retVal = PLAYER;
                break;
            case 4:
                retVal = LOADING;
                break;
            case 5:
                retVal = NEWS;
                break;
            case 6:
                retVal = EVENTS;
                break;
            case 7:
                retVal = TOURNAMENT;
                break;
            case 8:
                retVal = TEAM;
                break;
            case 9:
                retVal = EVENTS_TODAY;
                break;
            case 10:
                retVal = PRO_ANAL_TOURNAMENT;
                break;
            default:
                retVal = UNKNOWN;
                break;
        }

        return retVal;
    }
}
