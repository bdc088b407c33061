// Stand-in for the host server's API.
package javax.annotation;

/**
 * Tells the static analysis which warnings are meant.
 */
public @interface SuppressFBWarnings
{
    String[] value() default {};

    String justification() default "";
}
