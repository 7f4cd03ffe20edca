package cn.seltazo.assis.album.bean;

public class FunctionImageBean extends FunctionBean {

    /**
     * Marks this configuration as image selection.
     */
    public FunctionImageBean() {
        MediaType = "image";
    }
}
