/*
 * Stands in for the trading server, which can't be had (see stubs/README.md).
 * What the stand-in keeps in memory: accounts, instruments and settings, loaded once per data directory and shared by
 * every server entry started from it in this JVM.
 */
package stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ServerData {
    static final Map<Path, ServerData> LOADED = new ConcurrentHashMap<>();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Instrument> instruments = new ArrayList<>();
    final Environment environment;
    final Exchange exchange;

    private ServerData(Path dir) throws IOException {
        for (Map<String, String> row : Table.read(dir.resolve("accounts.txt"))) {
            Account a = Account.fromRow(row);
            accounts.put(a.id, a);
        }
        for (Map<String, String> row : Table.read(dir.resolve("instruments.txt"))) {
            instruments.add(Instrument.fromRow(row));
        }
        environment = Environment.load(dir.resolve("environment.txt"));
        exchange = new Exchange(this, dir);
    }

    static ServerData of(Path dir) {
        Path key = dir.toAbsolutePath().normalize();
        return LOADED.computeIfAbsent(key, d -> {
            try {
                return new ServerData(d);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    synchronized Account account(String id) {
        return accounts.get(id);
    }

    /** Adds a new account; false when the id is taken. */
    synchronized boolean addAccount(Account a) {
        if (accounts.containsKey(a.id)) {
            return false;
        }
        accounts.put(a.id, a);
        return true;
    }

    /** A fresh account number: 7000- and a serial that grows with the number of accounts. */
    synchronized String newAccountNumber() {
        return String.format("7000-%06d", accounts.size());
    }

    /** The code list as OptionChainRepository.load reads it. */
    void writeCodeList(Wire.Out o) {
        o.i(instruments.size());
        for (Instrument t : instruments) {
            t.write(o);
        }
    }
}
