/*
 * Declares an empty public class; instances carry no state or behaviour.
 */
package app.event;

public class BankingHistoryResponse {}
