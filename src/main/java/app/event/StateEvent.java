/*
 * Declares an empty public class carrying no fields and no methods.
 */
package app.event;

public class StateEvent {}
