package app.report;

/**
 * One result report of a client event: its title, its summary (the base index) and its rows
 * (an EventEntryList of records.EventEntry), as MessageDispatcher reads them and
 * ClientEventFragment.buildReportHtml shows them.
 */
public final class ReportData {
    public final int kind;
    public Object rows;
    public String title;
    public String summary;

    public ReportData(int kind) {
        this.kind = kind;
    }
}
