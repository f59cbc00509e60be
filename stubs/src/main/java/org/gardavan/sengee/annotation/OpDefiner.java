// Stand-in for the maker's engine library: describes an operator class and its ports.
package org.gardavan.sengee.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.gardavan.flowx.annotation.Port;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OpDefiner {
    String name();

    String type();

    String version();

    String computionFramework();

    Port[] inputPorts();

    Port[] outputPorts();
}
