/*
 * An empty public event class: only the implicit default constructor exists.
 */
package app.event;

public class BannerEvent {}
