/*
 * Declares an empty public event class with no fields or methods.
 */
package app.event;

public class BalanceEvent {}
