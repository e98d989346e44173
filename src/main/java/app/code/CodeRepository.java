/*
 * Holds the lookup tables for instrument codes and assembles the list of entries offered for
 * selection. The constructor creates one CodeMap per slot in outstandingLists, counted by
 * ProtocolMappers.toZeroBasedValue(7); getByName, getFirstCode and buildCodeList read fixed slots
 * from it. buildCodeList caches its result in cachedCodes, so the maps and ServerConfig flags must
 * be set before its first call. findByInternalCode fills codeMapByName lazily, either from the
 * bindings in outstandingMap or by taking over a slot map.
 */
package app.code;

import android.util.SparseArray;

import app.config.ServerConfig;
import app.connection.ConnectionManager;
import app.error.ProtocolMappers;

import app.model.EnvKey;

import lock.SharedLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class CodeRepository {

	public static final SharedLock SHARED_LOCK = new SharedLock(1);

	/**
	 * Not final because findByInternalCode may replace it with the slot map read by getByName.
	 */
	public CodeMap codeMapByName;

	public final CodeMap codeMapByKey;

	public final CodeMap codeMapByIndex;

	public final SparseArray<StockCode> codeMapById;

	public final ArrayList<RangeGroup> groupsA;

	public final ArrayList<RangeGroup> groupsB;

	public final OutstandingMap outstandingMap;

	public final ArrayList outstandingLists;

	public final String[] specialCodes;

	public final ArrayList cachedCodes;

	public final ArrayList cachedItems;

	public CodeRepository() {
		// The capacity and the loop below use the same count, so every slot index used elsewhere
		// has a CodeMap to return.
		outstandingLists = new ArrayList<CodeMap>(ProtocolMappers.toZeroBasedValue(7));
		codeMapByName = new CodeMap();
		new CodeMap();
		codeMapByKey = new CodeMap();
		codeMapByIndex = new CodeMap();

		codeMapById = new SparseArray();
		groupsA = new ArrayList();
		groupsB = new ArrayList();
		outstandingMap = new OutstandingMap(0);
		new OutstandingMap(1);
		new OutstandingMap(2);

		new ArrayList();
		// The order of this array, not the order in the configured string, decides the order in
		// which matching codes are added by buildCodeList.
		specialCodes = new String[]{"CLO", "GLD", "URO", "SNP", "HSI", "CNA", "NAD", "USTN10", "JPY", "BRP", "CDO", "ADO", "NKD", "NAG", "SIV", "CPR", "DOW", "CRN", "SYB", "WHT", "FESX", "SNX", "FDAX", "SIN"};
		cachedCodes = new ArrayList<CodeEntry>(100);
		cachedItems = new ArrayList<CodeEntry>(20);

		for (int index = 0; index < ProtocolMappers.toZeroBasedValue(7); ++index) {
			CodeMap outstandingList = new CodeMap();
			outstandingLists.add(outstandingList);
		}

	}

	/**
	 * Linear scan that returns the items of the first group whose first and second both match, or
	 * null when none does; findGroupB works the same on groupsB.
	 */
	public final ArrayList findGroupA(int range1, int range2) {

		for (Object obj : groupsA) {
			RangeGroup rangeGroup = (RangeGroup) obj;
			if (range1 == rangeGroup.first && range2 == rangeGroup.second)
				return rangeGroup.items;
		}

		return null;
	}

	public final ArrayList findGroupB(int range1, int range2) {

		for (Object obj : groupsB) {
			RangeGroup rangeGroup = (RangeGroup) obj;
			if (range1 == rangeGroup.first && range2 == rangeGroup.second) {
				return rangeGroup.items;
			}
		}

		return null;
	}

	public final StockCode getByName(String code) {
		// Null or empty text returns null; other names are looked up in a slot of
		// outstandingLists, not in codeMapByName.
		if (code == null || code.length() == 0)
			return null;

		CodeMap map = (CodeMap) outstandingLists.get(ProtocolMappers.toZeroBasedValue(4));
		return (StockCode) map.get(code);
	}

	public final StockCode getByKey(String code) {
		if (code == null || code.length() == 0)
			return null;

		CodeMap map = codeMapByKey;
		return (StockCode) map.get(code);
	}

	public final StockCode getById(int id) {
		SparseArray<StockCode> idMap = codeMapById;
		// A negative id returns null without a lookup.
		if (idMap != null && id >= 0) {
			return idMap.get(id);
		} else {
			return null;
		}
	}

	/** 종목 코드 목록 생성 */
	public final ArrayList buildCodeList() {
		ArrayList codeList = cachedCodes;
		// Once filled, the same list is returned on every call even if config or maps change; only
		// emptying cachedCodes makes it rebuild.
		if (codeList.size() > 0)
			return codeList;

		StockCode firstCode = getFirstCode();

		// The first entry is added even when getFirstCode returns null, giving an entry with a
		// null code.
		CodeEntry firstEntry = new CodeEntry(firstCode, 2);
		codeList.add(firstEntry);

		// With the second market shown the order is: type 2 for the first code, type 2 for the
		// second, type 4 for the first unless hidden, then type 4 for the second if enabled.
		if (ServerConfig.showSecondMarket) {
			StockCode firstCodeB = null;
			CodeMap secondMap = (CodeMap) outstandingLists.get(ProtocolMappers.toZeroBasedValue(3));

			// An empty second-market map still adds an entry, with a null code.
			if (secondMap != null && secondMap.isEmpty() == false) {
				firstCodeB = (StockCode) secondMap.values().iterator().next();
			}

			CodeEntry secondEntry = new CodeEntry(firstCodeB, 2);
			codeList.add(secondEntry);

			if (!ServerConfig.hideNightEntry) {
				codeList.add(new CodeEntry(firstCode, 4));
			}

			if (ServerConfig.showSecondNightEntry) {
				codeList.add(new CodeEntry(firstCodeB, 4));
			}
		} else if (!ServerConfig.hideNightEntry) {
			codeList.add(new CodeEntry(firstCode, 4));
		}

		// Add internal codes
		String internalCodes = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_SERVICE_FOREIGN_FUTURES_INTERNAL_CODES);
		// The configured value is split on ";". For "GLD;XYZ;CLO" the first pass walks
		// specialCodes and adds CLO then GLD, and the second pass adds XYZ; codes that
		// findByInternalCode cannot resolve are left out.
		if (internalCodes != null && internalCodes.length() > 0) {
			String comma = ";";
			String[] arrayFutCodes = internalCodes.split(comma);
			new ArrayList<>();

			String[] spCodes = specialCodes;
			for (String specialCode : specialCodes) {

				int len2 = arrayFutCodes.length;
				for (int i = 0; i < len2; i++) {
					String codeOfCodes = arrayFutCodes[i];
					if (specialCode.equals(codeOfCodes)) {
						StockCode find = findByInternalCode(specialCode);
						if (find != null)
							codeList.add(new CodeEntry(find, 2));
						// Stops at the first match, so a special code listed twice in the
						// configured string is added once.
						break;
					}
				}
			}

			int len = arrayFutCodes.length;
			for (int i = 0; i < len; i++) {
				String codeOfCodes = arrayFutCodes[i];

				// Add codes that do not exist in specialCodes
				int len2 = spCodes.length;
				boolean isAlreadySend = false;
				for (int j = 0; j < len2; j++) {
					String specialCode = spCodes[j];
					if (specialCode.equals(codeOfCodes)) {
						isAlreadySend = true;
						break;
					}
				}

				// Codes not in specialCodes are added once per occurrence, so a repeated one
				// appears more than once.
				if (!isAlreadySend) {
					StockCode find = findByInternalCode(codeOfCodes);
					if (find != null)
						codeList.add(new CodeEntry(find, 2));
				}
			}
		}

		return codeList;
	}

	public final StockCode getFirstCode() {
		// Returns the earliest inserted value of that slot's map, or null when the map is empty.
		CodeMap codeMap = (CodeMap) outstandingLists.get(ProtocolMappers.toZeroBasedValue(2));
		if (codeMap != null && codeMap.isEmpty() == false) {
			return (StockCode) codeMap.values().iterator().next();
		} else {
			return null;
		}
	}

	public final StockCode findByInternalCode(String internalCode) {
		if (internalCode == null || internalCode.length() == 0)
			return null;

		CodeMap codeMap = codeMapByName;
		// The rebuild runs only while codeMapByName is empty, so bindings added after the first
		// fill are not picked up.
		if (codeMap.size() == 0) {
			OutstandingMap outstandingMap = this.outstandingMap;
			if (outstandingMap.size() > 0) {
				Collection values = outstandingMap.values();
				Iterator iterator = values.iterator();
				while (iterator.hasNext()) {
					Object next = iterator.next();
					CodeBinding binding = (CodeBinding) next;
					// Each binding's code is resolved through getByName and stored under the
					// StockCode's own code; bindings that resolve to null are dropped.
					StockCode code = getByName(binding.code);
					if (code != null) {
						codeMap = codeMapByName;
						String key = code.code;
						codeMap.put(key, code);
					}
				}
			} else {
				// Assigns the slot map itself, so later puts into codeMapByName also change that
				// slot.
				codeMapByName = (CodeMap) outstandingLists.get(ProtocolMappers.toZeroBasedValue(4));
			}
		}

		Collection stockCodes = codeMapByName.values();
		Iterator iterator1 = stockCodes.iterator();
		while (iterator1.hasNext()) {
			Object entry = iterator1.next();
			StockCode code = (StockCode) entry;
			String internalCodeFiltered = code.internalCode;
			// Codes without an internal code are skipped; the first match in map order wins.
			if (internalCodeFiltered != null && internalCode.equals(internalCodeFiltered)) {
				return code;
			}
		}

		return null;
	}
}
