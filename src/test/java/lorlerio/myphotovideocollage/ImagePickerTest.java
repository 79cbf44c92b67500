package lorlerio.myphotovideocollage;

import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import biznified.myphotovideocollage.R;
import lorlerio.myphotovideocollage.Activity.LorlerioMainActivity;
import lorlerio.myphotovideocollage.utils.AlbumItem;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void albumsAreOneRowPerFolderNewestFirstAndOpenTheirImages() throws Exception {
        TestSupport.image("Camera", 0xffff0000, 100);
        File b = TestSupport.image("Camera", 0xff00ff00, 300);
        TestSupport.image("Trips", 0xff0000ff, 200);
        LorlerioMainActivity activity = Robolectric.buildActivity(LorlerioMainActivity.class).setup().get();
        ListView albums = activity.findViewById(R.id.list_album);
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Camera", ((AlbumItem) albums.getAdapter().getItem(0)).bucketName);
        assertEquals("Trips", ((AlbumItem) albums.getAdapter().getItem(1)).bucketName);
        albums.performItemClick(null, 0, 0);
        GridView grid = activity.findViewById(R.id.grid_images);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(b.getAbsolutePath(), grid.getAdapter().getItem(0));
    }
}
