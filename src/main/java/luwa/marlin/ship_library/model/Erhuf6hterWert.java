/*
 * Function raising a value by a fixed step; lambdas implement von.
 */
package luwa.marlin.ship_library.model;

public interface Erhuf6hterWert<T> {

  T von(T wert);
}
