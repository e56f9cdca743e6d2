package io.channel.plugin.android.deserializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the enum constant that Gson reads when the JSON holds a value that no constant names
 * (see {@link DefaultEnumTypeAdapterFactory}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DefaultEnumValue {
}
