/*
 * An empty public event class; it adds nothing beyond Object's members.
 */
package app.event;

public class NoticeEvent {}
