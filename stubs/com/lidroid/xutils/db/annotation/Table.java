/*
 * Stand-in for xUtils' DbUtils (com.lidroid.xutils), which no registry here serves: the table
 * name of an entity class, read by the DbUtils stand-in.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();
}
