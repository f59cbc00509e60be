// Stand-in for the maker's flow library: describes one port of an operator.
package org.gardavan.flowx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Port {
    String name();

    String flowDataType();

    boolean option() default false;

    boolean extendable() default false;
}
