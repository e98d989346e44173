/*
 * Declares an empty public event class; instances hold no data at all.
 */
package app.event;

public class PriceEvent {}
