/*
 * An empty public event class with no data and no behaviour.
 */
package app.event;

public class StatusEvent {}
