package app.market;

import android.os.Handler;

import app.code.CodeEntry;
import app.code.CandleList;
import app.code.TradeTick;
import app.code.PriceLadder;
import app.code.Quote;
import app.code.Candle;
import app.common.AppLog;
import app.config.ServerConfig;
import app.connection.ConnectionManager;
import app.io.BinaryReader;
import app.io.RequestWriter;
import app.session.ConnectTask;
import app.session.ListenerList;
import app.session.SessionManager;

import com.brilaria.ui.speed.SpeedMainFragment;

import handlers.SessionListener;

import quote.PriceData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Quote controller of one instrument (the entry). It registers itself for the current-notify
 * records of the quote connection (SessionManager when ServerConfig.flagCc, else ConnectionManager),
 * decodes them into orderBook and quote, and tells each listening SpeedMainFragment through its
 * handler: 21 price snapshot, 22 trade, 23 book snapshot, 24 book update, 25 candles.
 */
public abstract class OrderListener extends PriceData implements SessionListener {

    /** The controller of the speed-order screen. */
    public static OrderListener current;

    public final CodeEntry entry;

    /** Number of decimals of the instrument's prices. */
    public final int decimals;

    /** The SpeedMainFragments to tell about new data. */
    public final ArrayList listeners = new ArrayList();

    /** The latest trades (TradeTick), newest first, at most 8. */
    public final LinkedList entries = new LinkedList();

    /** Candle replies (CandleList of Candle) not yet taken by the chart. */
    public final LinkedList candleQueue = new LinkedList();

    public OrderListener(CodeEntry entry) {
        this.entry = entry;
        this.decimals = entry.code.nDotPos;
        orderBook = new PriceLadder();
        orderBook.initSize(5);
        quote = new Quote();

        HashMap registry;
        if (ServerConfig.flagCc) {
            registry = SessionManager.getInstance().listenersByType;
        } else {
            registry = ConnectionManager.getInstance().handlersByType;
        }
        synchronized (registry) {
            ArrayList list = (ArrayList) registry.get(OrderListener.class);
            if (list == null) {
                list = new ListenerList();
                registry.put(OrderListener.class, list);
            }
            if (!list.contains(this)) {
                list.add(this);
            }
        }
    }

    /** True while the connection that carries the quotes is logged in. */
    public static boolean isActive() {
        if (ServerConfig.flagCc) {
            ConnectTask connection = SessionManager.getInstance().connection;
            return connection != null;
        }
        return ConnectionManager.getInstance().isConnected();
    }

    public void decodeQuote(BinaryReader reader) {
    }

    public void decodeTick(BinaryReader reader) {
    }

    public void decodeDepth(BinaryReader reader) {
    }

    public void decodeHoga(BinaryReader reader) {
    }

    public void release() {
    }

    public void refresh() {
    }

    /**
     * One current-notify record: category 1 price snapshot, 2 trade, 3 book snapshot, 4 book
     * update, 6 candles (5 is an order reply and never comes here). 1 to 4 start with the code as
     * the request sent it (text when flagCc, else the id) and the market wire; records of another
     * instrument are skipped. The quote block follows.
     */
    public final void handle(int category, BinaryReader reader) {
        try {
            if (category == 6) {
                readCandles(reader);
                post(25);
                return;
            }
            ByteBuffer buffer = reader.buffer;
            boolean mine;
            if (ServerConfig.flagCc) {
                mine = entry.code.code.equals(reader.readString());
            } else {
                mine = buffer.getInt() == entry.code.nCodeId;
            }
            if (!mine || buffer.getInt() != entry.type - 2) {
                return;
            }
            switch (category) {
                case 1:
                    decodeQuote(reader);
                    post(21);
                    break;
                case 2:
                    decodeTick(reader);
                    break;
                case 3:
                    decodeDepth(reader);
                    post(23);
                    break;
                case 4:
                    decodeHoga(reader);
                    post(24);
                    break;
            }
        } catch (Exception e) {
            AppLog.logException(this, e);
        }
    }

    public final void onOrderMessage(int category, BinaryReader reader) {
        handle(category, reader);
    }

    /** After a trade: keeps it among the latest trades and tells the listeners (22). */
    public final void notifyQuote() {
        TradeTick tick = new TradeTick();
        tick.code = quote.time;
        tick.name = quote.price;
        tick.korName = quote.tradeVolume;
        // 3 (rise colour) for a trade at the ask, 6 for one at the bid
        tick.count = "+".equals(quote.tradeType) ? 3 : 6;
        synchronized (entries) {
            entries.addFirst(tick);
            while (entries.size() > 8) {
                entries.removeLast();
            }
        }
        post(22);
    }

    /**
     * Candle reply: int code id, int market wire, long query id, int period wire, int period unit,
     * string date, string time of the query, int count, then count Candles.
     */
    public final void readCandles(BinaryReader reader) throws Exception {
        ByteBuffer buffer = reader.buffer;
        CandleList candles = new CandleList();
        int codeId = buffer.getInt();
        int type = buffer.getInt() + 2;
        candles.group = new CodeEntry(OptionChainRepository.getInstance().getById(codeId), type);
        candles.timestamp = buffer.getLong();
        candles.startIndex = buffer.getInt() + 1;
        candles.endIndex = buffer.getInt();
        candles.label = reader.readString();
        candles.description = reader.readString();
        int count = buffer.getInt();
        for (int i = 0; i < count; i++) {
            Candle record = new Candle();
            record.readFrom(reader);
            candles.add(record);
        }
        synchronized (candleQueue) {
            candleQueue.add(candles);
        }
    }

    /** Real-time trades of the entry: subscribe (false) or release (true). */
    public final void setLive(boolean release) {
        try {
            RequestWriter w = new RequestWriter();
            w.sendCurrent(entry, release);
            send(w);
        } catch (Exception e) {
            AppLog.logException(this, e);
        }
    }

    /** Real-time order book of the entry: subscribe (false) or release (true). */
    public final void setPaused(boolean release) {
        try {
            RequestWriter w = new RequestWriter();
            w.sendHoga(entry, release);
            send(w);
        } catch (Exception e) {
            AppLog.logException(this, e);
        }
    }

    public final void send(RequestWriter w) {
        if (ServerConfig.flagCc) {
            ConnectTask connection = SessionManager.getInstance().connection;
            if (connection != null) {
                connection.send(w);
            }
        } else {
            ConnectionManager.getInstance().sendRequest(w);
        }
    }

    public final void post(int what) {
        Object[] targets;
        synchronized (listeners) {
            targets = listeners.toArray();
        }
        for (Object target : targets) {
            if (target instanceof SpeedMainFragment) {
                Handler handler = ((SpeedMainFragment) target).handler;
                handler.sendEmptyMessage(what);
            }
        }
    }
}
