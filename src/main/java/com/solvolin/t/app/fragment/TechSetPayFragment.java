/*
 * Binds four text fields to payout fields of a Technician object that TechHomePageActivity holds
 * statically, so the activity sees every edit without asking the fragment. The fields are filled
 * from that object once, when the view is created. Each field then gets a watcher that copies its
 * whole text back after every change. The fragment neither checks nor saves the values, and it
 * needs the activity to have set the shared technician before this view is created.
 */
package com.solvolin.t.app.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solvolin.t.app.R;
import com.solvolin.t.app.TechHomePageActivity;
import com.solvolin.t.app.model.Technician;

/**
 * 支付信息: the payout account, an Alipay number or a bank card (number, bank, payee). Every edit
 * is written at once into the technician shared through TechHomePageActivity, which checks and
 * saves it.
 */
public class TechSetPayFragment extends BasePageFragment {

	public static BasePageFragment newInstance() {
		TechSetPayFragment fragment = new TechSetPayFragment();
		return fragment;
	}

	private Technician technician;
	private EditText editZfb;
	private EditText editBankNumber;
	private EditText editBankName;
	private EditText editBankPayee;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_set_pay, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The shared object, not a copy.
		technician = TechHomePageActivity.technician;

		editZfb = (EditText) view.findViewById(R.id.editZfb);
		editBankNumber = (EditText) view.findViewById(R.id.editBankNumber);
		editBankName = (EditText) view.findViewById(R.id.editBankName);
		editBankPayee = (EditText) view.findViewById(R.id.editBankPayee);

		initView();
	}

	private void initView() {
		// The fields are filled before the watchers are added, so showing them changes nothing.
		editZfb.setText(technician.zfb_number);
		editBankNumber.setText(technician.bank_number);
		editBankName.setText(technician.bank_name);
		editBankPayee.setText(technician.bank_payee);

		// Each watcher writes the full current text, so clearing a field stores an empty string
		// rather than null.
		editZfb.addTextChangedListener(new FieldWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				technician.zfb_number = s.toString();
			}
		});
		editBankNumber.addTextChangedListener(new FieldWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				technician.bank_number = s.toString();
			}
		});
		editBankName.addTextChangedListener(new FieldWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				technician.bank_name = s.toString();
			}
		});
		editBankPayee.addTextChangedListener(new FieldWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				technician.bank_payee = s.toString();
			}
		});
	}

	/**
	 * Writes a field's text into the technician after each edit.
	 */
	private abstract static class FieldWatcher implements TextWatcher {
		/**
		 * Empty before and during callbacks let each watcher override only afterTextChanged.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
