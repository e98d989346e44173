/*
 * An empty public event class; it holds no data and defines nothing.
 */
package app.event;

public class CodeListEvent {}
