/*
 * An empty public event class with only the implicit default constructor.
 */
package app.event;

public class PositionEvent {}
