// Stand-in for SmartTable's column annotation (des.form): marks a field of a row class as a
// table column with its id (the order, and the id callers test, e.g. Column.id) and title.
// Without any @SmartColumn in the row class every instance field becomes a column, ids 0, 1, 2...
// in declaration order (see SmartTable.setData).
package cn.seltazo.assis.des.form.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SmartColumn {
    int id();

    /** The column title; the field name when empty. */
    String name() default "";
}
