/*
 * Declares an empty public event class that defines no members itself.
 */
package app.event;

public class RefreshEvent {}
