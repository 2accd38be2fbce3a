/*
 * Declares an adapter class that has no fields or methods.
 */
package co.belririx.tick.Adapters;

public class TSOSpinnerAdapter {
}
