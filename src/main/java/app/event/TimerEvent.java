/*
 * Declares an empty public class; its body declares no members whatsoever.
 */
package app.event;

public class TimerEvent {}
