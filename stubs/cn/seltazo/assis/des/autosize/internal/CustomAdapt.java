// Stand-in for AndroidAutoSize's CustomAdapt (me.jessyan.autosize.internal): an Activity or
// Fragment that gives its own design size instead of the global one. Java, so Kotlin callers can
// read getSizeInDp() as the property sizeInDp.
package cn.seltazo.assis.des.autosize.internal;

public interface CustomAdapt {

    /** True: the design size is a width; false: a height. */
    boolean isBaseOnWidth();

    /** The design width (or height) in dp that the whole screen maps onto. */
    float getSizeInDp();
}
