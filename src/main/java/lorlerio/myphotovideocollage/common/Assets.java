package lorlerio.myphotovideocollage.common;

import java.util.ArrayList;

import biznified.myphotovideocollage.R;

/**
 * Shared state between the screens and the resource id tables of the editors.
 */
public class Assets {

    /** Picked photos with their pick counts, and the flattened picks read by the collage maker. */
    public static ArrayList<SelectedEntry> selectedImages = new ArrayList<SelectedEntry>();
    public static ArrayList<String> selectedFiles = new ArrayList<String>();

    /** Collage paths: the collage list's items and the selection read by the video maker. */
    public static ArrayList<String> collageItems = new ArrayList<String>();
    public static ArrayList<String> selectedCollages = new ArrayList<String>();

    /** Loaded photos of the video maker, and the text styles of the text stickers. */
    public static ArrayList<PhotoItem> loadedPhotos = new ArrayList<PhotoItem>();
    public static ArrayList<TextStyle> layers = new ArrayList<TextStyle>();

    /** The audio choice: set by the audio picker, read by the video maker on resume. */
    public static boolean audioChosen;
    public static String currentPath;
    public static int selectedIndex;

    /** Collage layouts per photo count; index = layout chosen in the layout strip. */
    public static int[] twoPhotoLayouts = {R.layout.collage_two_a, R.layout.collage_two_b};
    public static int[] threePhotoLayouts = {R.layout.collage_three_a, R.layout.collage_three_b};
    public static int[] fourPhotoLayouts = {R.layout.collage_four_a, R.layout.collage_four_b};
    public static int[] fivePhotoLayouts = {R.layout.collage_five_a, R.layout.collage_five_b};
    public static int[] sixPhotoLayouts = {R.layout.collage_six_a, R.layout.collage_six_b};
    public static int[] sevenPhotoLayouts = {R.layout.collage_seven_a, R.layout.collage_seven_b};
    public static int[] eightPhotoLayouts = {R.layout.collage_eight_a, R.layout.collage_eight_b};

    /** Thumbnails of the collage layouts above, same order and length. */
    public static int[] twoPhotoSelectors = {R.drawable.thumb_two_a, R.drawable.thumb_two_b};
    public static int[] threePhotoSelectors = {R.drawable.thumb_three_a, R.drawable.thumb_three_b};
    public static int[] fourPhotoSelectors = {R.drawable.thumb_four_a, R.drawable.thumb_four_b};
    public static int[] fivePhotoSelectors = {R.drawable.thumb_five_a, R.drawable.thumb_five_b};
    public static int[] sixPhotoSelectors = {R.drawable.thumb_six_a, R.drawable.thumb_six_b};
    public static int[] sevenPhotoSelectors = {R.drawable.thumb_seven_a, R.drawable.thumb_seven_b};
    public static int[] eightPhotoSelectors = {R.drawable.thumb_eight_a, R.drawable.thumb_eight_b};

    /** Collage backgrounds; index 0 is the colour picker entry, the others are tiled patterns. */
    public static int[] patternIds = {R.drawable.bg_color, R.drawable.pattern_1, R.drawable.pattern_2, R.drawable.pattern_3};

    /** Canvas ratios, index = ratio code of setCanvasRatio: 1:1, 1:2, 2:1, 2:3, 3:2, 4:3, 3:4. */
    public static int[] ratioSelectorIds = {R.drawable.ratio_1_1, R.drawable.ratio_1_2, R.drawable.ratio_2_1,
            R.drawable.ratio_2_3, R.drawable.ratio_3_2, R.drawable.ratio_4_3, R.drawable.ratio_3_4};

    /** Frames; index 0 is the "no frame" thumbnail. */
    public static int[] frameIds = {R.drawable.frame_none, R.drawable.frame_1, R.drawable.frame_2};

    /** Stickers: one preview per category, the categories, and all stickers for the video maker. */
    public static int[] stickerPreviewIds = {R.drawable.sticker_emoji_1, R.drawable.sticker_heart_1, R.drawable.sticker_candy_1,
            R.drawable.sticker_message_1, R.drawable.sticker_toy_1, R.drawable.sticker_monster_1};
    public static int[] emojiIds = {R.drawable.sticker_emoji_1, R.drawable.sticker_emoji_2};
    public static int[] heartIds = {R.drawable.sticker_heart_1, R.drawable.sticker_heart_2};
    public static int[] candyIds = {R.drawable.sticker_candy_1, R.drawable.sticker_candy_2};
    public static int[] messageIds = {R.drawable.sticker_message_1, R.drawable.sticker_message_2};
    public static int[] toyIds = {R.drawable.sticker_toy_1, R.drawable.sticker_toy_2};
    public static int[] monsterIds = {R.drawable.sticker_monster_1, R.drawable.sticker_monster_2};
    public static int[] stickerIds = {R.drawable.sticker_emoji_1, R.drawable.sticker_emoji_2,
            R.drawable.sticker_heart_1, R.drawable.sticker_heart_2, R.drawable.sticker_candy_1, R.drawable.sticker_candy_2,
            R.drawable.sticker_message_1, R.drawable.sticker_message_2, R.drawable.sticker_toy_1, R.drawable.sticker_toy_2,
            R.drawable.sticker_monster_1, R.drawable.sticker_monster_2};

    /** Text and shadow colours (ARGB), in grid order. */
    public static int[] colorPalette = {0xFF000000, 0xFFFFFFFF, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548};

    /** Text fonts, as asset paths. */
    public static String[] fontPaths = {"fonts/DejaVuSans.ttf", "fonts/DejaVuSerif.ttf", "fonts/DejaVuSansMono.ttf"};

    /** Text fills: gradients and patterns. */
    public static int[] gradientIds = {R.drawable.gradient_1, R.drawable.gradient_2, R.drawable.gradient_3};
    public static int[] textPatternIds = {R.drawable.pattern_1, R.drawable.pattern_2, R.drawable.pattern_3};

    /** Video filters; index 0 is the "no filter" thumbnail. */
    public static int[] overlayIds = {R.drawable.filter_none, R.drawable.filter_1, R.drawable.filter_2};
}
