/*
 * Stands in for the trading server, which can't be had (see stubs/README.md).
 * Reads the stand-in's small data files: the first line that is not blank and not a '#' comment names the columns
 * (separated by '|'); every later such line is one row with the same columns.
 */
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Table {
    private Table() {
    }

    static List<Map<String, String>> read(Path file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] columns = null;
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\\|", -1);
            if (columns == null) {
                columns = cells;
                for (int k = 0; k < columns.length; k++) {
                    columns[k] = columns[k].trim();
                }
                continue;
            }
            if (cells.length != columns.length) {
                throw new IOException(file + ":" + lineNo + ": " + cells.length + " cells, header has " + columns.length);
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int k = 0; k < columns.length; k++) {
                row.put(columns[k], cells[k].trim());
            }
            rows.add(row);
        }
        return rows;
    }

    static int integer(Map<String, String> row, String column, int missing) {
        String v = row.get(column);
        return v == null || v.isEmpty() ? missing : Integer.parseInt(v);
    }

    static long number(Map<String, String> row, String column, long missing) {
        String v = row.get(column);
        return v == null || v.isEmpty() ? missing : Long.parseLong(v);
    }

    static String text(Map<String, String> row, String column) {
        String v = row.get(column);
        return v == null ? "" : v;
    }
}
