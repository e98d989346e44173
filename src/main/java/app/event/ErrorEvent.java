/*
 * Declares an empty public event class carrying no fields or methods.
 */
package app.event;

public class ErrorEvent {}
