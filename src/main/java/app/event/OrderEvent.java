/*
 * Declares an empty public class with no state and no methods.
 */
package app.event;

public class OrderEvent {}
