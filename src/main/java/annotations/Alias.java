/*
 * A runtime field annotation whose non-empty value GameSdk's shared Gson uses as the field's JSON
 * name.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the JSON field of a server model field; an empty name leaves the Java name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Alias {
    String value();
}
