package lorlerio.myphotovideocollage.common;

/**
 * How many images the picker allows (maxCount) and how many are picked so far (selectedCount).
 */
public class SelectionLimit {
    public static int maxCount;
    public static int selectedCount;

    public static void setMaxCount(int count) {
        maxCount = count;
    }
}
