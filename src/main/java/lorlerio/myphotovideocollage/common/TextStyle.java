package lorlerio.myphotovideocollage.common;

/**
 * The style of one text sticker, found again by its tag ("T" + number) when the text is edited.
 * fillType is "color", "gradient" or "pattern"; the indexes point into Assets.fontPaths,
 * Assets.gradientIds and Assets.textPatternIds.
 */
public class TextStyle {
    public String text;
    public String tag;
    public String fillType;
    public int textColor;
    public int shadowColor;
    public int fontIndex;
    public int gradientIndex;
    public int patternIndex;
    public int textSize;
    public float alpha;
    public float shadowOffset;
}
