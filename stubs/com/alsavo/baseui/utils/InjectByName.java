/* Stand-in for the maker's platform annotation com.alsavo.baseui.utils.InjectByName, written from the module's
 * callers: marks a View field that Injection.init fills with the view whose id has the field's name. */
package com.alsavo.baseui.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectByName {
}
