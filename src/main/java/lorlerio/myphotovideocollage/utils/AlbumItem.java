package lorlerio.myphotovideocollage.utils;

/**
 * One album (media bucket) of the picker with the path of an image in it, used as the cover.
 * Two items are equal when they are the same bucket.
 */
public class AlbumItem {
    public int bucketId;
    public String bucketName;
    public String path;

    public AlbumItem(int bucketId, String bucketName, String path) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AlbumItem && ((AlbumItem) o).bucketId == bucketId;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }
}
