package app.model;

import app.io.BinaryReader;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * One notice: from the server (NOTIFY 9 and 14) or made by the app. Types 2 and 3 must be read.
 * publish() fills the display texts (header, date, time) from dateTime.
 */
public final class Notice implements Comparable<Notice> {
    public int id;
    public int type;
    public String title = "";
    public String text = "";
    public LocalDateTime dateTime;
    public String header;
    public String date;
    public String time;

    /** Wire: i id, i type, s title, s text, d time. False when the record cannot be read. */
    public boolean read(BinaryReader reader) {
        try {
            this.id = reader.buffer.getInt();
            this.type = reader.buffer.getInt();
            this.title = reader.readString();
            this.text = reader.readString();
            this.dateTime = reader.readDateTime();
            publish();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void publish() {
        if (this.dateTime == null) {
            this.dateTime = LocalDateTime.now();
        }
        this.date = this.dateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        this.time = this.dateTime.format(DateTimeFormatter.ofPattern("HH:mm"));
        this.header = this.date + " " + this.time;
    }

    /** Newest first; equal times by id. */
    @Override
    public int compareTo(Notice other) {
        int c = other.dateTime.compareTo(this.dateTime);
        return c != 0 ? c : Integer.compare(other.id, this.id);
    }
}
