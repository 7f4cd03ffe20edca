// Stand-in for Luban's OnCompressListener (top.zibin.luban): the result of one compression,
// delivered on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    /** Called before the compression of a file starts. */
    void onStart();

    /** The compressed file, or the original one when it needed no compression. */
    void onSuccess(File file);

    void onError(Throwable e);
}
