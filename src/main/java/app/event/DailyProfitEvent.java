/*
 * Declares an empty public event class with no members of its own.
 */
package app.event;

public class DailyProfitEvent {}
