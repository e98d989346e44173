/*
 * Shows a dialog for picking a ScheduleTimeline entry and order quantities, then records an order
 * choice in orderType, orderQuantity and isMarketOrder. onCreate reads "DataListIndex" into
 * selectedLot and derives minLot, which onCreateView then uses to fill the picker. Four buttons
 * adjust two counters, and four order buttons either close with success at once or open a
 * MessageDialog whose successful dismissal closes this picker through onDialogDismiss.
 */
package app.options;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.brilaria.R;

import app.common.AppLog;

import java.util.LinkedList;

import app.net.BaseDialogFragment;
import app.net.DialogDismissListener;
import app.timeline.ScheduleTimeline;

public class QuantityPickerFragment extends BaseDialogFragment
implements View.OnClickListener, DialogDismissListener, NumberPicker.OnValueChangeListener {
	// 종료값
	public int orderType = 1;
	/**
	 * Taken from callCountText for buyMC and sellMC, or from putCountText for sellPL_1 and
	 * sellPL_3; any other order id leaves it unchanged.
	 */
	public int orderQuantity = 0;
	/**
	 * Set to true only by buyMC and sellPL_1.
	 */
	public boolean isMarketOrder = false;
	/**
	 * Absolute index into ScheduleTimeline entries, not a picker position; onValueChange adds
	 * minLot back.
	 */
	public int selectedLot;	// 선택된 항목 위치

	public NumberPicker quantityPicker; // 연월 선택을 위한 NumberPicker
	/**
	 * Absolute timeline index shown at picker position 0.
	 */
	public int minLot; // 최소값 위치
	public TextView callCountText;	// 수량 표기
	public TextView putCountText;	// 수량 표기

	/* (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the custom layout
		View view = inflater.inflate(R.layout.y_quantity_picker_fragment, container);

		// All nine buttons share this fragment as click listener, and onClick dispatches on the
		// view id.
		int[] vRes = {
				R.id.buyMC, R.id.sellMC, R.id.buyLI, R.id.sellLI,
				R.id.sellPL_1, R.id.sellPL_3, R.id.buyPL_1, R.id.buyPL_2, R.id.closeB
		};

		for (int id : vRes) {
			view.findViewById(id).setOnClickListener(this);
		}

		quantityPicker = view.findViewById(R.id.quantityPicker);
		callCountText = view.findViewById(R.id.callCount);
		putCountText = view.findViewById(R.id.putCount);

		// minLot 위치부터 40개 항목의 표시 문자열을 구성
		final ScheduleTimeline schedule = ScheduleTimeline.getInstance();
		LinkedList<String> dateList = new LinkedList<>();

		// Stops after 40 entries or at the end of the timeline; with minLot 10 and 30 entries, 20
		// values are shown.
		for (int pos = 0; pos < 40 && minLot + pos < schedule.entries.size(); pos += 1) {
			dateList.add(schedule.getEntry(minLot + pos).priceText);
		}

		// 리스트를 배열로 변환
		String[] displayedValues = dateList.toArray(new String[0]);

		// NumberPicker 설정
		quantityPicker.setDisplayedValues(displayedValues);
		quantityPicker.setMinValue(0);
		quantityPicker.setMaxValue(displayedValues.length - 1);
		// The picker works in relative positions, so selectedLot 30 with minLot 10 shows position
		// 20.
		quantityPicker.setValue(selectedLot - minLot); // 초기 선택값
		quantityPicker.setWrapSelectorWheel(false); // 첫 번째와 마지막 항목이 붙어 순환되지 않도록 설정
		quantityPicker.setOnValueChangedListener(this);

		// 초기화
		callCountText.setText("1"); putCountText.setText("1");

		return view;
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		Dialog d = getDialog();
		if(d != null && d.getWindow() != null) {
			d.getWindow().setBackgroundDrawable(getDrawableCompat(R.drawable.y_custom_dialog));
		}
	}

	@Override
	public final void onDialogDismiss(BaseDialogFragment dialogFragment, boolean retCode) {
		// Only a successful confirmation closes this picker as well; a cancelled confirmation
		// leaves it open for another choice.
		if(retCode) {
			dispatchDismiss(true);
			dismiss();
		}
	}

	@Override
	public final void onClick(View v) {
		int cmd = v.getId();
		// Closing reports a failed result to the dismiss listener.
		if(cmd == R.id.closeB) {
			dispatchDismiss(false);
			dismiss();
			return;
		}

		// 수량 증감 버튼 (divide 이면 감소)
		TextView countText;
		boolean divide;
		if (cmd == R.id.buyLI) {
			countText = callCountText;
			divide = true;
		} else if (cmd == R.id.sellLI) {
			countText = callCountText;
			divide = false;
		} else if (cmd == R.id.buyPL_1) {
			countText = putCountText;
			divide = true;
		} else if (cmd == R.id.buyPL_2) {
			countText = putCountText;
			divide = false;
		} else {
			countText = null;
			divide = false;
		}
		if(countText != null) {
			String text = countText.getText().toString();
			// The counters start at "1" and are only ever set from integers here, so parsing them
			// succeeds.
			int value = Integer.parseInt(text);
			if (!divide) value += 1;
			else if (value > 1) value -= 1;	// 1 미만으로 안내려가게 한다.
			countText.setText(String.valueOf(value));
			return;
		}

		// 그외일때는, 더블로 컨펌해야한다.
		orderType = 1;
		isMarketOrder = false;
		if (cmd == R.id.buyMC) {
			orderType = 3;
			orderQuantity = Integer.parseInt(callCountText.getText().toString());
			isMarketOrder = true;
		} else if (cmd == R.id.sellMC) {
			orderType = 3;
			orderQuantity = Integer.parseInt(callCountText.getText().toString());
		} else if (cmd == R.id.sellPL_1) {
			orderType = 2;
			orderQuantity = Integer.parseInt(putCountText.getText().toString());
			isMarketOrder = true;
		} else if (cmd == R.id.sellPL_3) {
			orderType = 2;
			orderQuantity = Integer.parseInt(putCountText.getText().toString());
		}

		// 알림 메시지
		String info = (isMarketOrder ? getString(R.string.noti_message1)
				: getString(R.string.noti_message2,
						ScheduleTimeline.getInstance().getEntry(selectedLot).priceText, orderQuantity))
				+ "\n" + getString(R.string.noti_message3);

		// 메시지상자를 보여준다
		String format = getString(R.string.modif_message2);
		int height = getResources().getDisplayMetrics().heightPixels;
		// Divides before multiplying, so a height of 1920 gives 1280.
		height = height / 3 * 2;	// 화면 높이의 2/3

		// 옵션 주문
		if(AppLog.isEnabled("L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS")) {
			// When this AppLog check passes, no confirmation is shown and the picker reports
			// success directly.
			dispatchDismiss(true);
			dismiss();

		} else {
			FragmentManager fm = getParentFragmentManager();
			MessageDialog dlg = MessageDialog.newInstance(info, format, height);
			if(dlg != null) {
				dlg.listener = this;
				dlg.show(fm, "CustomDialogFragment");
			}
		}

	}

	/* (non-Javadoc)
	 * @see android.widget.NumberPicker.OnValueChangeListener#onValueChange(android.widget.NumberPicker, int, int)
	 */
	@Override
	public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Converts back to an absolute index: newVal 5 with minLot 10 gives selectedLot 15.
		selectedLot = newVal + minLot;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		// 인자값 주입하기
		if (args != null) {
			selectedLot = args.getInt("DataListIndex");
			// Centres the window 20 entries before the chosen index, clamped at 0: index 7 gives
			// 0, and index 25 gives 5. Without arguments, both fields stay 0.
			minLot = selectedLot - 20;
			if(minLot < 0) minLot = 0;
		}

		setStyle(STYLE_NO_TITLE, 0);
		setStyle(STYLE_NO_FRAME, 0);
	}

}
