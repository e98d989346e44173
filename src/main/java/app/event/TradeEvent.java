/*
 * An empty public event class with no fields, methods or constructors.
 */
package app.event;

public class TradeEvent {}
