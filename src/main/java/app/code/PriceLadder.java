/*
 * Order-book snapshot holding ask and bid rows of LevelEntry along with the instrument's codes and
 * names.
 */
package app.code;

import java.util.ArrayList;

public final class PriceLadder {
	public ArrayList<app.code.LevelEntry> asks;
	public ArrayList<app.code.LevelEntry> bids;
	public String code;
	public String korCode;
	public String name;
	public String korName;
	public int size;

	// 지정한 개수만큼 빈 항목으로 두 리스트를 채운다
	public final void initSize(int capacity) {
		// Replaces both lists with capacity fresh entries each, so size matches each list's
		// length; initSize(5) gives five asks and five bids with all fields null, and a negative
		// capacity makes the ArrayList constructor throw.
		size = capacity;
		bids = new ArrayList<>(capacity);
		for (int i = 0; i < capacity; i++) {
			bids.add(new app.code.LevelEntry());
		}
		asks = new ArrayList<>(capacity);
		for (int j = 0; j < capacity; j++) {
			app.code.LevelEntry bid = new app.code.LevelEntry();
			asks.add(bid);
		}
	}
}
