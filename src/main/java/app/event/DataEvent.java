/*
 * An empty public class: no fields, no methods, only Object's behaviour.
 */
package app.event;

public class DataEvent {}
