/*
 * An empty public event class; nothing is declared inside its body.
 */
package app.event;

public class ResponseEvent {}
