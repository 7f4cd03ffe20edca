// Stand-in for Luban's CompressionPredicate (top.zibin.luban): the filter{} of Luban.Builder;
// a path it refuses is handed back uncompressed.
package top.zibin.luban;

public interface CompressionPredicate {

    /** True when the image at this path should be compressed. */
    boolean apply(String path);
}
