/*
 * An empty public class with no fields, methods or explicit constructors.
 */
package app.event;

public class ReconnectEvent {}
