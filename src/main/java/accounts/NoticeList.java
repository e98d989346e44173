package accounts;

import java.util.ArrayList;

/**
 * A list of app.model.Notice.
 */
public final class NoticeList extends ArrayList {
    public NoticeList(int capacity) {
        super(capacity);
    }
}
