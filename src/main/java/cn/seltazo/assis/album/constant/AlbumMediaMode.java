package cn.seltazo.assis.album.constant;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 媒体类型注解
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface AlbumMediaMode {}
