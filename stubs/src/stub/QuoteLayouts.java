/*
 * Stands in for the trading server, which can't be had (see stubs/README.md).
 * The fixed-layout ASCII quote blocks (stubs/quotefields.txt): each field is length characters at offset, followed by one
 * attribute byte; a block is filled field by field from a name-to-text map and sent as int length + bytes.
 */
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class QuoteLayouts {
    /** One field of a layout. */
    static final class Field {
        final String name;
        final int offset;
        final int length;

        Field(String name, int offset, int length) {
            this.name = name;
            this.offset = offset;
            this.length = length;
        }
    }

    private final Map<String, List<Field>> layouts = new HashMap<>();

    static QuoteLayouts load(Path file) throws IOException {
        QuoteLayouts q = new QuoteLayouts();
        for (Map<String, String> row : Table.read(file)) {
            q.layouts.computeIfAbsent(Table.text(row, "layout"), k -> new ArrayList<>())
                    .add(new Field(Table.text(row, "field"), Table.integer(row, "offset", 0),
                            Table.integer(row, "length", 0)));
        }
        return q;
    }

    /**
     * The layout of quote-notify category n (1 price snapshot, 2 trade, 3 book snapshot, 4 book update) for decoder kind
     * (0 foreign futures, 1 futures day, 2 futures night, 3 options).
     */
    static String layoutName(int category, int kind) {
        switch (category) {
            case 1:
                return kind == 0 ? "FuturesQuoteFields" : kind == 2 ? "IndexQuoteFieldsB" : "IndexQuoteFields";
            case 2:
                return kind == 0 ? "ForeignTradeTickFields" : kind == 1 ? "TradeTickFields"
                        : kind == 2 ? "TradeTickFieldsA" : "TradeTickFieldsB";
            case 3:
                return kind == 0 ? "OrderBookFieldsJ" : kind == 2 ? "NightBookSnapshotFields" : "IndexBookSnapshotFields";
            default:
                return kind == 0 ? "OrderBookFieldsH" : kind == 1 ? "OrderBookFieldsD"
                        : kind == 2 ? "OrderBookFieldsB" : "OrderBookFieldsF";
        }
    }

    /**
     * The block of a layout: blanks, every field the map names right-aligned in its width (longer text keeps its first
     * characters), each followed by its blank attribute byte.
     */
    byte[] block(String layout, Map<String, String> values) {
        List<Field> fields = layouts.get(layout);
        if (fields == null) {
            throw new IllegalStateException("no quote layout " + layout);
        }
        int size = 0;
        for (Field f : fields) {
            size = Math.max(size, f.offset + f.length + 1);
        }
        byte[] b = new byte[size];
        Arrays.fill(b, (byte) ' ');
        for (Field f : fields) {
            String v = values.get(f.name);
            if (v == null) {
                continue;
            }
            byte[] text = v.getBytes(StandardCharsets.US_ASCII);
            int n = Math.min(text.length, f.length);
            System.arraycopy(text, 0, b, f.offset + f.length - n, n);
        }
        return b;
    }
}
