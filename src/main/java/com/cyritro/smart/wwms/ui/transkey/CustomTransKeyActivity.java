package com.cyritro.smart.wwms.ui.transkey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.common.util.AppInstallChecker;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.data.TransKeyParam;
import com.cyritro.smart.wwms.common.data.TransKeyResult;
import com.cyritro.smart.wwms.common.util.CommonUtil;
import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.ui.BaseActivity;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyController;
import com.quarira.transkey.TransKeyInputListener;
import com.quarira.transkey.TransKeyResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row is built per TransKeyParam, and each "P" row gets its own keypad instance. keypads,
 * editBoxes, focusViews, lengthLabels, inputParams, results and currentIndex all use the
 * secure-field index, not the row index in params.
 */
public class CustomTransKeyActivity extends BaseActivity implements View.OnClickListener,
		TransKeyResultListener, TransKeyInputListener {
	// 루트 스크롤 뷰
	ScrollView scrollView;
	// 루트 콘텐츠 컨테이너
	LinearLayout contentLayout;
	// 키패드 스페이서
	View dummyView;
	// 키패드 삽입 컨테이너
	FrameLayout keypadContainer;
	// 보안 키패드 인스턴스 — 보안 입력 필드 수만큼 인스턴스 생성
	private List<TransKeyController> keypads;
	// 입력 상자 View — 스크롤 동기화용
	List<View> editBoxes;
	// 포커스를 잡아 키패드를 여는 View
	private List<View> focusViews;
	// 각 필드의 입력 길이 표시
	private List<TextView> lengthLabels;
	// PIN 입력용 View
	TextView[] pinViews;
	// PIN 자리수
	private int pinLength;


	// 입력 필드 정보
	private ArrayList<TransKeyParam> params;
	// 보안 키패드로 입력한 필드 정보
	private ArrayList<TransKeyParam> inputParams;
	// 보안 키패드 입력 결과 — 인덱스별 보관 (최종 완료 처리 시 목록으로 리턴함)
	@SuppressLint("UseSparseArrays")
	private Map<Integer, TransKeyResult> results = new HashMap<>();

	// 요청 JSON
	private String requestJson;
	// 보안 키패드 비밀 키
	private byte[] secureKey;

	// 현재 포커스 중인 입력 필드 인덱스
	int currentIndex;
	// 이전 필드 키패드를 닫는 중인지 여부 (스페이서 복원 생략용)
	private boolean suppressCallback;
	// 완료 처리 요청 여부
	private boolean confirmRequested;
	// 사용자 입력창 터치에 의한 처리중 여부 (응답결과의 명시적 처리를 위함)
	private boolean userTapping;
	// 현재 보안 키패드 인스턴스
	private TransKeyController currentKeypad;

	// 일반 / PIN 입력 구분
	private int inputType;
	// 결과로 전달할 보안 키 문자열
	private String secureKeyText;
	/**
	 * Created lazily on the first PIN digit. pendingClearTask holds the last posted PinFillTask
	 * and is removed before every update, so a queued fill cannot run after a delete.
	 */
	private Handler uiHandler;
	private Runnable pendingClearTask;
	// 키패드 표시 전 스크롤 위치
	int scrollOffset;



	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_transkey);

		Intent intent = getIntent();

		requestJson        = intent.getStringExtra("extra_transkey_request_json");
		secureKey          = intent.getByteArrayExtra("extra_transkey_secure_key");
		// This extra must be present: the list is sorted and sized without a null check, so a
		// missing array throws before any view exists.
		params             = intent.getParcelableArrayListExtra("extra_transkey_param_array");
		// Stays 0 unless the extra is sent. Only 32 switches to the PIN layout.
		inputType          = 0;
		if (intent.hasExtra("extra_cert_list_type")) {
			inputType = intent.getIntExtra("extra_cert_list_type", 0);
		}


		// 입력 필드 정렬
		Collections.sort(params);
		// View 초기화
		initViews();
	}

	// 화면 초기화
	@SuppressLint({"UseSparseArrays", "InflateParams"})
	private void initViews() {
		// Both flags start false so the first completion callback goes straight to finishOrWarn.
		suppressCallback = false;
		userTapping = false;

		scrollView       = findViewById(R.id.sv_scroll_view);
		contentLayout    = findViewById(R.id.ll_content_view);
		dummyView        = findViewById(R.id.dummy_view);
		keypadContainer  = findViewById(R.id.keypadContainer);
		RelativeLayout balloonContainer = findViewById(R.id.keypadBallon);

		Button mConfirmBtn = findViewById(R.id.btn_confirm);
		Button mCancelBtn = findViewById(R.id.btn_cancel);
		Button mCloseBtn = findViewById(R.id.btn_close);
		mConfirmBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);

		keypads      = new ArrayList<>();
		editBoxes    = new ArrayList<>();
		focusViews   = new ArrayList<>();
		lengthLabels = new ArrayList<>();

		ViewGroup llTransKeyContainer = findViewById(R.id.ll_transkey_container);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inputParams = new ArrayList<>();

		int size = this.params.size();

		try {
			// Counts only "P" rows, so tags, keypads and inputParams share one index. For example,
			// params [text, P, P] give tags 0 and 1.
			int idxAdd = 0;
			// LinearLayout에 Row View(입력창) 추가
			for (int i = 0; i < size; i++) {
				final View row = inflater.inflate(R.layout.item_transkey, null);
				// The position argument keeps rows in the sorted order of params.
				llTransKeyContainer.addView(row, i);

				TransKeyParam param = this.params.get(i);

				// 입력자리수 저장
				pinLength = param.maxLength;

				((TextView) row.findViewById(R.id.tv_label_name)).setText(param.label);

				// 숫자 입력인 경우 최소 길이 힌트 설정
				if(param.keypadType == 1) {
					// The hint is written into the shared param object before createKeypadIntent
					// reads it, so this must stay ahead of intent creation.
					param.hint = String.format(getString(R.string.alert_formatted_number_input_hint), param.minLength);
				}


				TextView readOnlyValue = row.findViewById(R.id.tv_label_value); // 단순 출력용 텍스트 (P타입인 경우 사용하지 않음)
				View secureBox = row.findViewById(R.id.transkey_editbox); // 보안키패드 사용시 해당 뷰를 붙여서 처리함

				// 보안 입력 타입인 경우
				if (param.type.equals("P")) {

					secureBox.setVisibility(View.VISIBLE);
					readOnlyValue.setVisibility(View.GONE);

					editBoxes.add(secureBox);

					// 입력된 개수 표시
					TextView inputCount = secureBox.findViewById(R.id.tv_input_length);
					if(param.showLengthLabel) {
						inputCount.setVisibility(View.VISIBLE);
						// 최초엔 0개 고정
						inputCount.setText(String.format(getString(R.string.transkey_format_input_length), 0));
					} else {
						inputCount.setVisibility(View.GONE);
					}
					lengthLabels.add(inputCount);

					// 포커싱을 잡는데 사용되는 빈 포커스 뷰
					View focusableView = secureBox.findViewById(R.id.focusable_view);
					focusViews.add(focusableView);

					// 보안 키패드용 뷰
					EditText encryptField = secureBox.findViewById(R.id.editText);
					LinearLayout stickerAnchor = secureBox.findViewById(R.id.keylayout);
					HorizontalScrollView scrollAnchor = secureBox.findViewById(R.id.keyscroll);
					ImageButton deleteButton = secureBox.findViewById(R.id.clearall);


					// 각 뷰에 입력 필드 인덱스 설정함
					encryptField.setTag(idxAdd);
					stickerAnchor.setTag(idxAdd);
					scrollAnchor.setTag(idxAdd);


					// 어느 뷰를 클릭해도 해당 필드를 선택하도록 처리함
					encryptField.setOnClickListener(this);
					stickerAnchor.setOnClickListener(this);
					scrollAnchor.setOnClickListener(this);



					// 1) 인스턴스 준비
					currentKeypad = new TransKeyController(context);
					// The activity listens to every instance, so the callbacks below rely on
					// currentIndex to know which field they belong to.
					currentKeypad.setResultListener(CustomTransKeyActivity.this);
					currentKeypad.setInputListener(CustomTransKeyActivity.this);
					keypads.add(currentKeypad);

					// 2) Intent 준비
					final Intent kbIntent = createKeypadIntent(param);

					// 3) 키패드 초기화 — 컨테이너와 입력 뷰 연결
					currentKeypad.init(kbIntent,
							keypadContainer, encryptField,
							scrollAnchor, stickerAnchor, deleteButton,balloonContainer);

					idxAdd++;
					inputParams.add(param);
				}
				// 단순 텍스트 출력인 경우
				else {
					secureBox.setVisibility(View.GONE);
					readOnlyValue.setVisibility(View.VISIBLE);
					readOnlyValue.setText(param.labelValue);
				}
			}

			LogUtil.debug(TAG, "mInputType - " + inputType);
			// There are always six PIN slots. Slots after pinLength are hidden; a pinLength of 0
			// or 6+ hides none.
			if(inputType == SecurityCardTransKeyActivity.CertListType.CERT_PIN_SET_CHECK) {

				LogUtil.debug(TAG, "Constants.REQ_PIN_LOGIN - 32");
				pinViews = new TextView[6];
				pinViews[0] = findViewById(R.id.tv_pin_number_1);
				pinViews[1] = findViewById(R.id.tv_pin_number_2);
				pinViews[2] = findViewById(R.id.tv_pin_number_3);
				pinViews[3] = findViewById(R.id.tv_pin_number_4);
				pinViews[4] = findViewById(R.id.tv_pin_number_5);
				pinViews[5] = findViewById(R.id.tv_pin_number_6);

				if(pinLength == 1){
					findViewById(R.id.rl_pin_number_2).setVisibility(View.GONE);
					findViewById(R.id.rl_pin_number_3).setVisibility(View.GONE);
					findViewById(R.id.rl_pin_number_4).setVisibility(View.GONE);
					findViewById(R.id.rl_pin_number_5).setVisibility(View.GONE);
					findViewById(R.id.rl_pin_number_6).setVisibility(View.GONE);
				}else if(pinLength == 2){
					findViewById(R.id.rl_pin_number_3).setVisibility(View.GONE);
					findViewById(R.id.rl_pin_number_4).setVisibility(View.GONE);
					findViewById(R.id.rl_pin_number_5).setVisibility(View.GONE);
					findViewById(R.id.rl_pin_number_6).setVisibility(View.GONE);
				}else if(pinLength == 3){
					findViewById(R.id.rl_pin_number_4).setVisibility(View.GONE);
					findViewById(R.id.rl_pin_number_5).setVisibility(View.GONE);
					findViewById(R.id.rl_pin_number_6).setVisibility(View.GONE);
				}else if(pinLength == 4){
					findViewById(R.id.rl_pin_number_5).setVisibility(View.GONE);
					findViewById(R.id.rl_pin_number_6).setVisibility(View.GONE);
				}else if(pinLength == 5){
					findViewById(R.id.rl_pin_number_6).setVisibility(View.GONE);
				}
				findViewById(R.id.rl_activity_transkey).setBackgroundResource(android.R.color.white);
				findViewById(R.id.rl_cert_key_general).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_title_view_cert_login).setVisibility(View.GONE);
				findViewById(R.id.ll_tab_select_login).setVisibility(View.GONE);
				findViewById(R.id.tv_pin_number_set).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_ok_cancel_set).setVisibility(View.GONE);
				findViewById(R.id.btn_login_select).setVisibility(View.GONE);
				findViewById(R.id.btn_login_select_pin).setVisibility(View.VISIBLE);
				llTransKeyContainer.setVisibility(View.GONE);
			}

			// 입력 필드가 한 개인 경우, 최초 실행 시 즉시 보안 키패드를 열도록
			if (this.inputParams.size() == 1) {
				selectField(0, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The numeric mode (inputMode 1) gets keypad type 4 and every other mode gets 5. Tablets get
	 * reduce rate 25 and margin 6. Phones get margin 2 above width 480, otherwise 4.
	 */
	private Intent createKeypadIntent(TransKeyParam param) {
		Intent intent = new Intent(context, TransKeyActivity.class);

		// 1. 필수 기본 설정
		intent.putExtra("mTK_keypadType", keypadType(param));
		intent.putExtra("mTK_inputType", 2);
		intent.putExtra("mTK_maxLength", param.maxLength); // 최대 입력 길이

		intent.putExtra("mTK_setHint", param.hint); // 입력창 힌트 텍스트
		intent.putExtra("mTK_setHintTextSize", 18); // 입력창 힌트 텍스트 크기

		// 2. 입력 데이터 보호 옵션(리턴 값 관련)
		intent.putExtra("mTK_cryptType", 1); // 암호화 방식
		intent.putExtra("mTK_secureKey", secureKey); // 암호/복호용 키

		// 입력창 글자 축소 비율
		if(AppInstallChecker.isTablet(context)) {
			intent.putExtra("mTK_SetEditCharReduceRate", 25);
		}else{
			intent.putExtra("mTK_SetEditCharReduceRate", 0);
		}
		intent.putExtra("mTK_UseTalkBack", true); // TalkBack 사용여부
		intent.putExtra("mTK_Prevent_Capture", true); // 화면 캡쳐 방지 사용여부
		intent.putExtra("mTK_showCursor", true);  //입력창에 커서 표시

		// 3. 사용자 요구 설정
		intent.putExtra("mTK_UseShiftOption", false); // 쉬프트 아이콘 표시 여부

		// 4. 키패드 여백 설정
		if(AppInstallChecker.isTablet(context)) {
			intent.putExtra("mTK_SetKeypadMargin", 6);
		}else{
			if(AppInstallChecker.getScreenWidth(context)>480){
				intent.putExtra("mTK_SetKeypadMargin", 2);
			}else{
				intent.putExtra("mTK_SetKeypadMargin", 4);
			}
		}

		return intent;
	}

	/**
	 * PIN 입력 표시 갱신.
	 *
	 * @param length    현재 입력 길이
	 * @param inputType 키 유형 (1: 삭제, 0: 입력)
	 */
	private void updatePinDisplay(final int length, int inputType) {

		// 대기 중인 표시 작업 취소
		if (uiHandler != null) {
			// length is the count after the key. Deleting from 3 to 2 clears pinViews[2]. Typing
			// the third digit marks pinViews[1] full now, and the posted task fills pinViews[2].
			uiHandler.removeCallbacks(pendingClearTask);
		}

		// 1. 삭제 시 동작 (기존 입력된 자리수 처리만 함)
		if ((inputType == 1) && ((length >= 0) && (length <= pinLength - 1))) {
			pinViews[length].setText("");
			pinViews[length].setBackgroundResource(R.drawable.a_pin_empty);
		}
		// 2. 입력 시 동작
		else if ((inputType == 0) && ((length >= 1) && (length <= pinLength))) {

			// 동일 위치 기존 노출 처리 초기화
			pinViews[length - 1].setText("");

			// 이전 자리는 채워진 이미지로 교체함
			if (length > 1) {
				pinViews[length - 2].setText("");
				pinViews[length - 2].setBackgroundResource(R.drawable.a_pin_full);
			}

			// 새로 입력된 자리를 채워진 이미지로 교체
			if (uiHandler == null) {
				uiHandler = new Handler();
			}
			pendingClearTask = new PinFillTask(this, length);

			uiHandler.postDelayed(pendingClearTask, 0L);

			// 모두 채워지면 확인
			if (length == Math.min(pinLength, pinViews.length)) {
				// Auto-submit fires when the last shown slot is filled.
				submitCurrentField();
			}
		}
	}

	/**
	 * 필드 전환 (키패드 타입 설정 포함)
	 */
	void selectField(int index, boolean deferScroll) {

		// Always resets keypad type and length label, unlike the rotation path.
		switchField(index, deferScroll, true);
	}

	/**
	 * 필드 전환.
	 *
	 * @param fieldIndex 전환할 필드 인덱스
	 * @param deferScroll 이전 필드 키패드 종료 시 전달할 값
	 * @param setKeypadType 키패드 타입 설정 여부
	 */
	private void switchField(final int fieldIndex, boolean deferScroll, boolean setKeypadType) {

		// The previous keypad is closed only when the target differs and it is showing.
		// suppressCallback is true only around that close call, so only a completion delivered
		// during it skips the spacer reset.
		int prevIdx      = currentIndex;
		TransKeyController prevKeypad = keypads.get(currentIndex);

		// 다른 필드로 이동하면서 이전 필드 값을 제출함
		if (fieldIndex != prevIdx && prevKeypad.isShowing()) {
			suppressCallback = true;
			// 이전 필드 키패드 종료
			prevKeypad.finishInput(deferScroll);
		}

		// 이동할 필드 설정
		suppressCallback = false;
		currentIndex     = fieldIndex;

		// 포커스 이동
		View focusTarget      = focusViews.get(currentIndex);
		focusTarget.requestFocus();

		TransKeyController keypad = keypads.get(currentIndex);
		TransKeyParam param    = inputParams.get(currentIndex);
		if(setKeypadType) {
			keypad.showKeypad(keypadType(param));
		}

		if(param.showLengthLabel) {

			TextView inputCount = lengthLabels.get(currentIndex);
			// 최초엔 0개 고정
			if(setKeypadType) {
				inputCount.setText(String.format(getString(R.string.transkey_format_input_length), 0));
			}

		}

		// 입력 필드가 키패드에 가려지지 않도록 지연 후 스크롤
		new Handler().postDelayed(new ScrollToFieldTask(CustomTransKeyActivity.this, focusTarget), 100);

		// PIN 입력모드일때만 dot 초기화
		if (inputType == SecurityCardTransKeyActivity.CertListType.CERT_PIN_SET_CHECK) {
			// Dots are cleared on every switch, including the rotation restore.
			clearPinDisplay();
		}
	}

	/**
	 * The same mapping is used at creation and on every field switch.
	 */
	private int keypadType(TransKeyParam param) {
		return (param.keypadType == 1) ? 4 : 5;

	}


	// 해당 인덱스가 현재 필드이고 그 키패드 상태가 참인지 확인함
	private boolean isActiveFieldComplete(int fieldIndex) {
		// The size check keeps a stray tag from indexing past keypads.
		if ((fieldIndex == currentIndex) && (fieldIndex < keypads.size()) && keypads.get(fieldIndex).isShowing()) {
			return true;
		}
		return false;
	}


	// 키패드용 스페이서 제거 후 스크롤 복귀
	private void collapseSpacer() {
		// 1) 스페이서 높이 초기화
		ViewGroup.LayoutParams dummyParams = dummyView.getLayoutParams();
		// scrollOffset is the position captured before the spacer grew; it is 0 if no scroll task
		// has run yet.
		dummyParams.height = 0;
		dummyView.setLayoutParams(dummyParams);

		// 2) 원래 스크롤 위치 복귀
		scrollView.smoothScrollTo(0, scrollOffset);
	}

	// 현재 필드 입력 완료 처리
	private void submitCurrentField() {
		// The flag must be set before the call so the completion callback ends in finishOrWarn.
		confirmRequested = true;
		keypads.get(currentIndex).finishInput(true);
	}

	// 취소 종료
	private void finishWithCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}


	// 필수 항목 확인 : 입력이 부족한 필드 인덱스, 없으면 -1
	private int findNextIncompleteField() {
		// The current field is checked first so the user stays on it. Otherwise the lowest
		// incomplete index is returned. A missing result counts as incomplete even with minLength
		// 0, and dataLength 3 against minLength 4 is incomplete.
		if (currentIndex < inputParams.size()  && currentIndex >= 0) {

			TransKeyParam param = inputParams.get(currentIndex);
			TransKeyResult result = results.get(currentIndex);

			// 아직 입력되지 않았거나 최소 입력 길이에 미달하면
			if (result == null || result.dataLength < param.minLength) {
				return currentIndex;
			}
		}

		int index = -1;
		for (int i = 0; i < inputParams.size(); i++) {

			TransKeyParam  param  = inputParams.get(i);
			TransKeyResult result = results.get(i);

			// 아직 입력되지 않았거나 최소 입력 길이에 미달하면
			if (result == null || result.dataLength < param.minLength) {
				index = i;
				break;
			}
		}
		return index;
	}


	/**
	 * With no secure fields this succeeds at once with an empty list and a null key text.
	 */
	private void finishOrWarn() {
		confirmRequested = false;

		int lackIndex = findNextIncompleteField();

		// 작성이 되지 않은 필드가 없다면 성공
		if (lackIndex == -1) {

			// 인덱스 순 정렬
			final ArrayList<TransKeyResult> resultList = new ArrayList<>();
			Object[] keys = results.keySet().toArray();
			// Keys are Integers, so the order is numeric and matches inputParams.
			Arrays.sort(keys);

			for (Object k : keys) {
				resultList.add(results.get(k));
			}

			// 요청 JSON, 보안 키, 최종 결과 전달
			final Intent   result = getIntent();
			result.putExtra("extra_transkey_request_json", requestJson);
			result.putExtra("extra_transkey_secure_key", secureKeyText);
			result.putParcelableArrayListExtra("extra_transkey_result_array", resultList);
			setResult(RESULT_OK, result);
			finish();

		} else {

			TransKeyParam  param   = inputParams.get(lackIndex);
			TransKeyResult result  = results.get(lackIndex);

			// 아예 미입력된 경우 다른 출력메시지 처리
			String alertMessage = (result == null || result.dataLength == 0) ?
					// 미입력
					String.format(getString(R.string.alert_formatted_none_input_msg), param.label)
					// 최소 길이 미달
					: String.format(getString(R.string.alert_formatted_min_input_msg), param.label, param.minLength);

			// 메시지 출력하고 해당 필드로 이동 시도함
			new AlertDialogHelper(context).show(alertMessage, new FieldAdvanceCallback(CustomTransKeyActivity.this, lackIndex));
		}
	}

	// 키패드 종료(취소) 콜백
	@Override
	public void onCancel(Intent intent) {

        // With a single keypad, cancelling the keypad cancels the whole screen. Otherwise only the
        // current field is reset.
        if (keypads.size() == 1) {
		    finishWithCancel();
		} else {

			collapseSpacer();
			keypads.get(currentIndex).clear();

			// 입력 길이 표시 0으로 초기화
			if(inputParams.get(currentIndex).showLengthLabel) {
				lengthLabels.get(currentIndex).setText(String.format(getString(R.string.transkey_format_input_length), 0));
			}

		}
	}

	// 키패드 입력 완료 콜백
	@Override
	public void onDone(Intent intent) {

		// The result is stored under currentIndex, so currentIndex must still name the field being
		// closed.
		LogUtil.debug(TAG, "done, idx=" + currentIndex);


		// 1. 결과 변환
		final TransKeyResult result = new TransKeyResult();
		TransKeyParam param  = inputParams.get(currentIndex);

		// Overwritten on every completion, so the last completed field's key is returned.
		secureKeyText     = CommonUtil.toHex(intent.getByteArrayExtra("mTK_secureKey"));

		result.seqNo         = param.seqNo;
		result.cipherData    = intent.getStringExtra("mTK_cipherData");
		result.dataLength    = intent.getIntExtra("mTK_dataLength", 0);
		result.dummyData     = intent.getStringExtra("mTK_dummyData");
		// Defaults to 1 when the extra is absent, and dataLength defaults to 0.
		result.error         = intent.getIntExtra("mTK_error", 1);
		result.errorMessage  = intent.getStringExtra("mTK_errorMessage");

		// 2. 결과 보관
		results.put(currentIndex, result);

		if (!suppressCallback) {
			// 다른 필드로 전환 중이 아니면 스페이서 복원
			collapseSpacer();
		}

		// The only case that stores a result without finishing is a tap switch with no confirm
		// pending.
		if (confirmRequested) { // 완료 버튼 또는 PIN 입력 완료에 의한 경우
			finishOrWarn();
		} else if (!userTapping) { // 사용자가 다른 필드를 직접 탭한 경우가 아니면 완료 처리
			finishOrWarn();
		}

	}

	// 키 입력/삭제 콜백
	@Override
	public void onKeyInput(int countTotal) {
		// The count shown comes from getInputLength() on the current keypad, not from the argument.
		// The argument is passed on as the key kind (1 delete, 0 input).
		TransKeyParam param = inputParams.get(currentIndex);
		int curCount = keypads.get(currentIndex).getInputLength();
		if(param.showLengthLabel) {
			// 입력 길이 표시 갱신
			lengthLabels.get(currentIndex).setText(String.format(getString(R.string.transkey_format_input_length), curCount));
		}

		if (inputType == SecurityCardTransKeyActivity.CertListType.CERT_PIN_SET_CHECK) {

			updatePinDisplay(curCount, countTotal);
		}
	}

	/**
	 * PIN 입력 표시 초기화
	 */
	private void clearPinDisplay() {
		// Requires pinViews, which exists only in PIN mode (inputType 32).
		for (int i = 0; i < pinViews.length; i++) {
			pinViews[i].setText("");
			pinViews[i].setBackgroundResource(R.drawable.a_pin_empty);
		}
	}

	@Override
	public void onBackPressed() {
		finishWithCancel();
	}


	/**
	 * Only secure-field views carry Integer tags; other views with these ids would fail to unbox.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.btn_confirm: {
				submitCurrentField();
				break;
			}
			case R.id.btn_cancel:
			case R.id.btn_close: {
				finishWithCancel();
				break;
			}
			case R.id.editText:
			case R.id.keyscroll:
			case R.id.keylayout: {

				int tappedIndex = (Integer) view.getTag();

				// 현재 열린 필드를 다시 탭한 경우는 무시함
				if (!isActiveFieldComplete(tappedIndex)) {
					// 탭에 의한 전환 중임을 표시
					userTapping = true;
					// userTapping is true only during this call, so a completion fired by the
					// switch is stored without finishing.
					selectField(tappedIndex, true);
					userTapping = false;
				}
				break;
			}
		}
	}


	/**
	 * keypads is null only before initViews. The field is restored without resetting keypad type
	 * or length label.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (keypads != null) {
			// 1) 일단 스페이서 공간 회복처리
			collapseSpacer();

			// 2) 화면 가로 세로 변경 이벤트에 따른 키패드 컨트롤러 일괄 처리
			for(int i = 0; i<keypads.size(); i++){
				keypads.get(i).relayout();
			}

			// 3) 현재 필드 복원
			if( (currentIndex >= 0) && (currentIndex < keypads.size())
					&& (keypads.get(currentIndex).isShowing()) ) {
				switchField(currentIndex, false, false);

			}

		}
	}

}
