/*
 * Single-method predicate over a value of type T that returns a boolean.
 */
package cn.seltazo.assis.album.bean;

public interface Filter<T> {

    boolean filter(T attributes);
}
