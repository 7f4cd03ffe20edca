/*
 * Empty class with no fields, methods or behaviour of its own.
 */
package cn.seltazo.assis.album.bean;

public class ErrorBean {
}
