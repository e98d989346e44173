package app.task;

import app.chart.ChartPage;
import app.code.CodeEntry;
import app.common.AppLog;
import app.market.OptionChainRepository;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the chart page's queryAllSymbols (kind 14): the symbols the chart can show (day entries
 * outside the option market, as ChartPage.onResume loads them) go to the page as the event
 * "responseQueryAllSymbols", shaped like the candle answer: {"count:": n, "nodeArray": [{code, name}]}.
 */
public final class SymbolListTask implements Runnable {
    public final int kind;
    public final ChartPage page;

    public SymbolListTask(int kind, ChartPage page) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public void run() {
        try {
            JSONArray nodeArray = new JSONArray();
            for (CodeEntry entry : (List<CodeEntry>) OptionChainRepository.getInstance().buildCodeList()) {
                if (entry.code == null || entry.type != 2 || entry.code.market == 3) {
                    continue;
                }
                JSONObject node = new JSONObject();
                node.put("code", entry.code.code);
                node.put("name", entry.code.korName);
                nodeArray.put(node);
            }
            JSONObject result = new JSONObject();
            result.put("count:", nodeArray.length());
            result.put("nodeArray", nodeArray);
            page.dispatchJsEvent("symbolEvent", "responseQueryAllSymbols", result.toString());
        } catch (JSONException e) {
            AppLog.logError(e);
        }
    }
}
