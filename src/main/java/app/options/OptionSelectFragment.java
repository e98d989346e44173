package app.options;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import recycler.ScrollAction;

import app.common.AppLog;
import app.net.AppUtils;
import app.net.BaseDialogFragment;
import app.core.EnumFromIntException;
import app.code.CodeTable;
import app.code.DerivativeCode;
import app.error.ProtocolMappers;
import app.connection.ConnectionManager;
import trade.order.Position;
import trade.order.OrderOutstanding;
import trade.order.OrderOutstandingList;
import app.trade.adapter.ProfitListAdapter;
import app.trade.decor.BottomSpacingDecoration;
import app.util.TimeUtils;
import app.market.OptionChainRepository;
import app.actions.DelayedAction;
import app.tasks.ScrollTask;

public class OptionSelectFragment extends BaseDialogFragment {
	// 배경 이미지
	public Drawable topBackground     = null;
	public Drawable middleBackground  = null;
	public Drawable bottomBackground  = null;
	public Drawable footerBackground = null;

	public int selectedIndex = -1;

	// Bundle 전달 인자값
	public String currentPrice = null;
	public DerivativeCode selectedItem = null;
	public int marketType = 0;
	public int optionsType = 0;	// 1:all, 2:call, 3:put

	// 콜,풋 옵션 리스트
	public final ArrayList<DerivativeCode> callItems = new ArrayList<>();
	public final ArrayList<DerivativeCode> putItems = new ArrayList<>();

	// 전송 인자값 : 만기년월
	public int year, month;


	public final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 만기년월에 해당하는 콜/풋 리스트가 없거나 개수가 맞지 않으면 null 을 돌려준다.
	 *
	 * @param currentPrice	현재가
	 * @param marketType	현물시장 종류 (2 또는 4)
	 * @param optionsType 옵션타입
	 * @return : OptionSelectFragment pointer
	 */
		public static OptionSelectFragment newInstance(String currentPrice, int marketType, int optionsType, int year, int month) {
			OptionChainRepository repository = OptionChainRepository.getInstance();	// 옵션호가 관리자
			ArrayList<DerivativeCode> callDataList = repository.findGroupA(year, month);
			ArrayList<DerivativeCode> putDataList = repository.findGroupB(year, month);

			// Returns null when either list is missing, there are no calls, call and put counts
			// differ, or marketType is neither 2 nor 4.
			if (callDataList == null || putDataList == null || callDataList.size() == 0
					|| callDataList.size() != putDataList.size()
					|| (marketType != 2 && marketType != 4)) {
				return null;
			}

			OptionSelectFragment frag = new OptionSelectFragment();
			Bundle args = new Bundle();
			args.putString("CurrentPrice", currentPrice);							// 현재가
			args.putInt("MarketType", ProtocolMappers.toZeroBasedIndex(marketType));		// 현물시장 구분
			optionsType = CodeTable.optionKind(optionsType);
			// Stores the kind as a character code, 'C' as 67 and 'P' as 80, or -1 for any other
			// kind; onCreate maps these back to 2, 3 and 1.
			args.putInt("OptionsType", optionsType == 1 ? 'C' : optionsType == 2 ? 'P' : -1);	// 'C': 콜, 'P': 풋, -1: 전체
			args.putInt("Year", year);			// 만기년월
			args.putInt("Month", month);

			frag.setArguments(args);
			return frag;
		}

	/* (non-Javadoc)
	 * @see androidx.fragment.app.DialogFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// requestFeature must run before the dialog content is set, which is why it comes before
		// the inflate.
		Dialog d = getDialog();
		if(d != null && d.getWindow() != null)
			d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View view = inflater.inflate(R.layout.y_option_select_fragment, container);

		topBackground = getDrawableCompat(R.drawable.y_lv_call_unit_header);
		middleBackground = getDrawableCompat(R.drawable.y_lv_call_unit);
		bottomBackground = getDrawableCompat(R.drawable.y_lv_call_unit_bottom);
		footerBackground = getDrawableCompat(R.drawable.y_lv_call_unit_footer);

		// 최초 인덱스 선택값을 검색한다.
		if(this.selectedItem != null) {
			selectedIndex = -1;
			// Only sideType 2 (call) and 3 (put) are searched. Any other side, or an item not in
			// the list, leaves selectedIndex at -1.
			if(selectedItem.sideType == 2) {
				selectedIndex = callItems.indexOf(selectedItem);
			} else if(selectedItem.sideType == 3) {
				selectedIndex = putItems.indexOf(selectedItem);
			}
		}

		// RecyclerView 초기화
		recyclerView = view.findViewById(R.id.listView);

		//  RecyclerView 레이아웃 매니저 설정
		layoutManager = new ListLayoutManager(getContext(), RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		// RecyclerView 어댑터 설정
		ProfitListAdapter adapter = new ProfitListAdapter(this);
		recyclerView.setAdapter(adapter);

		// ItemDecoration 추가 (1dp 의 1.5배 간격)
		Context decorContext = getContext();
		Context metricsContext = getContext();
		// Falls back to the application context when getContext() returns null, so display metrics are
		// always available.
		if(metricsContext == null)
			metricsContext = AppUtils.appContext;
		// Truncates twice. At density 2.0, 1dp is 2px and gives 3. At density 1.5, the 1.5px is
		// cut to 1 and then 1.5 gives 1.
		int spacing = (int) ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				metricsContext.getResources().getDisplayMetrics()) * 1.5f);
		recyclerView.addItemDecoration(new BottomSpacingDecoration(decorContext, spacing));

		// Outside touches do not close the dialog here. onViewCreated turns cancel and outside-touch cancel
		// back on.
		final Dialog dialog = getDialog();
		if(dialog != null)
			dialog.setCanceledOnTouchOutside(false);

		handler.postDelayed(new DelayedAction(18, this), 500);

		return view;
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		Dialog d = getDialog();
		if(d != null) {
			d.setCancelable(true);
			d.setCanceledOnTouchOutside(true);
		}
	}

	/**
	 * 목록에서 항목 선택에 대한 이벤트 처리<br/>
	 * position 은 0부터 시작하며, side 에 따라 callItems 또는 putItems 에서 항목을 찾아
	 * selectedItem 에 할당한 뒤 창을 닫는다.
	 *
	 * @param position	: 목록 위치
	 * @param side	: 선택된 side (2: 콜, 그외: 풋)
	 */
	public final void selectItem(int position, int side) {
		ArrayList<DerivativeCode> opts;
		if(side == 2) {	// 콜 item 이면
			opts = callItems;
		} else {
			opts = putItems;
		}
		// 찾는 항목의 인덱스 범위에 해당하지 않는다면 에러
		boolean retCode = true;
		// An out-of-range position leaves selectedItem unchanged and reports false, but the dialog
		// still closes.
		if(position >= 0 && position < opts.size()) {
			selectedItem = opts.get(position);
		} else
			retCode = false;

		dispatchDismiss(retCode);
		dismiss();
	}

	/**
	 * 스크롤로 인덱스에 해당하는 위치에 보여주도록 동작
	 *
	 * @param index
	 */
	public final void scrollToIndex(int index) {
		int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
		int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
		// Inside the range, the scroller is started directly. Otherwise the list jumps first and a
		// ScrollTask follows 100 ms later.
		if (index >= firstVisiblePosition && index <= lastVisiblePosition) {
			// 뷰가 이미 화면에 보이는 경우
			ScrollAction scroller = new ScrollAction(getContext(), 1);
			scroller.setTargetPosition(index);
			layoutManager.startSmoothScroll(scroller);
		} else {
			// 뷰가 화면에 보이지 않는 경우
			layoutManager.scrollToPosition(index);
			handler.postDelayed(new ScrollTask(index, 4, this), 100);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args == null)
			return;

		// 인자값 주입하기
		try {
			year	= args.getInt("Year");		// 만기년월
			month	= args.getInt("Month");

			OptionChainRepository repository = OptionChainRepository.getInstance();	// 옵션호가 관리자
			ArrayList<DerivativeCode> callDataList = repository.findGroupA(year, month);
			ArrayList<DerivativeCode> putDataList = repository.findGroupB(year, month);

			// Copies and then reverses the repository lists, so positions here run opposite to
			// repository order. A null list throws here, and the catch below leaves the remaining
			// fields unset.
			callItems.addAll(callDataList);
			Collections.reverse(callItems);

			putItems.addAll(putDataList);
			Collections.reverse(putItems);
			updateTotals();	// 이 List에 전달될 집계 데이터

			// 현물시장 구분
			marketType = ProtocolMappers.lookupCode4Next(args.getInt("MarketType"));

			// type : 옵션타입
			int type = args.getInt("OptionsType"); //  -1 : 전체, 67 : CALL(C), 80 : PUT(P)
			if(type == -1)
				type = 1;
			else {
				if(type == 67) type = 2;
				else if(type == 80) type = 3;
				else throw new EnumFromIntException("not found", type);				// 값 에러
			}
			optionsType = type;

			// Clears any selection made by updateTotals above. A selection is kept only if the
			// closest-price search below sets one.
			selectedItem = null;
			currentPrice = args.getString("CurrentPrice");

			// 현재가 값이 있다면 그 가격에 가장 근접한 종목을 선택한다.
			if (currentPrice != null && currentPrice.length() > 0) {
				long targetPrice = TimeUtils.parse(currentPrice); // 현재가 가격
				ArrayList<DerivativeCode> optionList = null;

				// With optionsType 1 (all), no list is searched and selectedItem stays null.
				if(optionsType == 2) optionList = callItems;
				else if(optionsType == 3) optionList = putItems;

				if (optionList != null) {
					// 가장 근접한 값을 찾음
					long closestTime = Long.MAX_VALUE;
					// Stops at the first item whose distance is not smaller than the best so far,
					// so this relies on the list being ordered by expiryTime. A tie keeps the
					// earlier item. With target 100 and values 90, 98, 103, the distances are 10,
					// 2 and 3, so 98 is selected.
					for (DerivativeCode item : optionList) {
						long diff = Math.abs(item.expiryTime - targetPrice);
						if (diff < closestTime) {
							closestTime = diff;
							selectedItem = item;
						} else {
							// diff 가 더 이상 줄어들지 않으면, 다음 처리를 진행할 필요 없음.
							break;
						}
					}
				}
			}
		} catch(Exception e) {
			AppLog.logError(this, e);
		}
	}

	// 만기별 콜/풋 수량 집계
	public final LinkedHashMap<String, RangePair> callTotals = new LinkedHashMap<>();
	public final LinkedHashMap<String, RangePair> putTotals = new LinkedHashMap<>();

	/**
	 * 주문 접수 및 미체결 옵션종목의 수량을 만기별로 콜/풋 맵에 집계하고,
	 * 가장 먼저 집계된 만기에 해당하는 콜 종목을 선택한다.
	 */
	public final void updateTotals() {
		// Step1) 지금 현재, 주문 접수된 종목 중 옵션종목만 추린다.
		ArrayList<Position> lstInit = new ArrayList<>();
		{
			ConnectionManager connection = ConnectionManager.getInstance();
			lstInit.clear();
			// Copies under the lock so that the totals below are built without holding it.
			synchronized (connection.itemList) {
				for (Position order : (java.util.List<Position>) connection.itemList) {
					// 옵션종목만 나오도록 필터링
					if (order.symbolInfo instanceof DerivativeCode) {
						lstInit.add(order);
					}
				}
			}
		}

		ArrayList<OrderOutstanding> lstAcked = new ArrayList<>();
		// Step2) 미체결 옵션종목 정보도 리스트업
		{
			ConnectionManager connection = ConnectionManager.getInstance();
			lstAcked.clear();
			synchronized (connection.itemsByKey) {
				for (OrderOutstandingList outstandingList : (java.util.Collection<OrderOutstandingList>) connection.itemsByKey.values()) {
					// Only the first entry's type is checked, so a whole list is taken or skipped
					// on that basis. Empty lists are skipped.
					if (outstandingList.size() == 0
							|| !(((OrderOutstanding) outstandingList.get(0)).symbolInfo instanceof DerivativeCode)) {
						continue;
					}
					for (OrderOutstanding outstanding : (ArrayList<OrderOutstanding>) outstandingList) {
						// 잔량이 0 인 것은 제외한다.
						if (outstanding.volumeRemain == 0) {
							continue;
						}
						lstAcked.add(outstanding);
					}
				}
			}
		}

		// Step3) 앞선 두 옵션 리스트에서 만기년월을 기준으로해서 맵에 집계하기
		String first = null;
		callTotals.clear(); putTotals.clear(); // 초기화
		for (Position order : lstInit) {
			DerivativeCode option = (DerivativeCode)order.symbolInfo;
			RangePair v;
			if(option.sideType == 2) {
				v = callTotals.get(option.expiry);
				if(v == null) {
					callTotals.put(option.expiry, v = new RangePair()); // 초기값 셋팅
					// first is the earliest expiry added to either map, calls or puts.
					// LinkedHashMap keeps that insertion order.
					if(first == null) first = option.expiry;
				}
			} else {
				v = putTotals.get(option.expiry);
				if(v == null) {
					putTotals.put(option.expiry, v = new RangePair());
					if(first == null) first = option.expiry;
				}
			}

			v.first += order.volume;
		}

		for (OrderOutstanding outstanding : lstAcked) {
			DerivativeCode option = (DerivativeCode)outstanding.symbolInfo;
			RangePair v;
			if(option.sideType == 2) {
				v = callTotals.get(option.expiry);
				if(v == null) {
					callTotals.put(option.expiry, v = new RangePair()); // 초기값 셋팅
					if(first == null) first = option.expiry;
				}
			} else {
				v = putTotals.get(option.expiry);
				if(v == null) {
					putTotals.put(option.expiry, v = new RangePair());
					if(first == null) first = option.expiry;
				}
			}

			v.second += outstanding.volumeRemain;
		}

		// Step4) 가장 먼저 집계된 만기년월에 해당하는 콜 종목을 선택
		if(first != null && callItems.size() > 0) {
			for (DerivativeCode item : callItems)
				if(item.expiry.equals(first)) {
					selectedItem = item;
					break;
				}
		}
	}

	public RecyclerView recyclerView;
	public ListLayoutManager layoutManager;
}
