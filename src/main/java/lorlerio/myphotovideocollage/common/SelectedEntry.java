package lorlerio.myphotovideocollage.common;

/**
 * One picked image: its path and how many times it was picked.
 */
public class SelectedEntry {
    public String path;
    public int count;
}
