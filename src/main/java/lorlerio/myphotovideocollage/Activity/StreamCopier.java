/*
 * Copies an input stream into a file. Construct it with both, then call copy once; copy reads 8 KB
 * chunks until read returns -1.
 */
package lorlerio.myphotovideocollage.Activity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a stream into a file, then closes both.
 */
public class StreamCopier {
    InputStream in;
    String path;

    public StreamCopier(InputStream in, String path) {
        this.in = in;
        this.path = path;
    }

    public void copy() throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
