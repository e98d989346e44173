/*
 * Declares an empty public class holding no state and defining nothing.
 */
package app.event;

public class TradingHistoryResponse {}
