/*
 * Shows a form for creating or editing an address. newInstance stores an optional Address in the
 * arguments; fillForm copies it into the fields, and whether it is present later decides between
 * updateAddress and addAddress. The toolbar's menu text acts as the save button. saveAddress
 * checks the fields in order and stops at the first failure with a toast. Each field has a
 * MaxLengthWatcher that cuts its text back to a fixed limit.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.callback.TextCallback;
import com.bratetor.zhongyujiaoyu.model.Address;
import com.bratetor.zhongyujiaoyu.manager.AddressProvider;
import com.bratetor.zhongyujiaoyu.until.ToastUtil;
import com.bratetor.zhongyujiaoyu.until.ValidateUtil;
import com.umeng.analytics.MobclickAgent;

public class NewAddressFragment extends BaseMyFragment {
        private EditText nameEdit, provEdit, phoneEdit, detailEdit;
        private AddressProvider addressService;
        private Address address;
        public static final String ADDRESS_INFO_KEY = "addressinfo";

        /**
         * A null address gives an empty form, and saving then adds a new address instead of
         * updating one.
         */
        public static NewAddressFragment newInstance(Address address) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(ADDRESS_INFO_KEY, address);
            NewAddressFragment fragment = new NewAddressFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_newadress, container, false);
            setupToolbar(rootView, getString(R.string.newaddress), R.id.toolbar);
            // The click handler reads the edit fields only when tapped, so it can be bound before
            // bindViews assigns them.
            bindSaveButton();
            bindViews(rootView);
            // Needs the fields from bindViews. The watchers are attached afterwards, so prefilled
            // text longer than a limit is not cut until the user edits it.
            fillForm();
            bindTextWatchers();
            return rootView;
        }

        private void bindTextWatchers() {
            // Limits are 5 characters for the name, 11 for the phone, 10 for the province and 40
            // for the detail.
            nameEdit.addTextChangedListener(new MaxLengthWatcher(5, nameEdit));
            phoneEdit.addTextChangedListener(new MaxLengthWatcher(11, phoneEdit));
            provEdit.addTextChangedListener(new MaxLengthWatcher(10, provEdit));
            detailEdit.addTextChangedListener(new MaxLengthWatcher(40, detailEdit));
        }

        private void bindSaveButton() {
            getMenuText().setText(getString(R.string.save));
            getMenuText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAddress();
                }
            });
        }

        @Override
        public void setupToolbar(View rootView, String title, int toolbarId) {
            super.setupToolbar(rootView, title, toolbarId);
        }

        private void bindViews(View rootView) {
            addressService = AppRegistry.getInstance().getAddressProvider();
            nameEdit = (EditText) rootView.findViewById(R.id.et_name);
            phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
            provEdit = (EditText) rootView.findViewById(R.id.et_prov);
            detailEdit = (EditText) rootView.findViewById(R.id.et_detal);
        }

        private void fillForm() {
            // With no argument the fields stay empty and address stays null until saveAddress
            // creates one.
            if (getArguments().getSerializable(ADDRESS_INFO_KEY) == null) return;
            address = (Address) getArguments().getSerializable(ADDRESS_INFO_KEY);
            nameEdit.setText(address.getName());
            phoneEdit.setText(address.getPhone());
            // provEdit holds the Address's address value and detailEdit holds its postcode;
            // saveAddress writes them back the same way.
            provEdit.setText(address.getAddress());
            detailEdit.setText(address.getPostcode());
        }

        /**
         * Checks in order: empty name, empty phone, phone format from ValidateUtil, empty
         * province, empty detail. The first failure shows its own message and nothing is saved.
         */
        private void saveAddress() {
            if (nameEdit.getText().toString().equals("")) {
                ToastUtil.showToast(getActivity(), getString(R.string.empty_name));
                return;
            }
            if (phoneEdit.getText().toString().equals("")) {
                ToastUtil.showToast(getActivity(), getString(R.string.phone_empty));
                return;
            }
            if (!ValidateUtil.isPhoneNumber(phoneEdit.getText().toString())) {
                ToastUtil.showToast(getActivity(), getString(R.string.phone_right));
                return;
            }
            if (provEdit.getText().toString().equals("")) {
                ToastUtil.showToast(getActivity(), getString(R.string.empty_prov));
                return;
            }
            if (detailEdit.getText().toString().equals("")) {
                ToastUtil.showToast(getActivity(), getString(R.string.empty_address));
                return;
            }
            // Editing reuses the Address read in fillForm; only a new entry gets a fresh object.
            if (getArguments().getSerializable(ADDRESS_INFO_KEY) == null) {
                address = new Address();
            }
            address.setName(nameEdit.getText().toString());
            address.setPhone(phoneEdit.getText().toString());
            address.setAddress(provEdit.getText().toString());
            address.setPostcode(detailEdit.getText().toString());
            // The same argument test as above picks update for an existing address and add for a
            // new one.
            if (getArguments().getSerializable(ADDRESS_INFO_KEY) != null) {
                addressService.updateAddress(address, new TextCallback() {
                    @Override
                    public void onSuccess() {
                        // Only onSuccess closes the screen; onError leaves the form open with its
                        // input.
                        getActivity().finish();
                    }
                    @Override
                    public void onError(String msg) {
                        ToastUtil.showToast(getActivity(), msg);
                    }
                });
            } else {
                addressService.addAddress(address, new TextCallback() {
                    @Override
                    public void onSuccess() {
                        getActivity().finish();
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.showToast(getActivity(), msg);
                    }
                });
            }
        }

        /**
         * Cuts an EditText back to maxLength characters after each change. For example, with
         * maxLength 5 and a paste that leaves 7 characters and the cursor at 7, the text becomes
         * the first 5 characters, the cursor moves to 5, and a toast states the limit.
         */
        class MaxLengthWatcher implements TextWatcher {

            private int maxLength;
            private EditText editText;

            public MaxLengthWatcher(int maxLength, EditText editText) {
                this.maxLength = maxLength;
                this.editText = editText;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field's text itself instead of s.
                Editable editable = editText.getText();
                int len = editable.length();
                if (len > maxLength) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, maxLength);
                    // setText fires afterTextChanged again, but the text is now exactly maxLength
                    // long, so that second pass changes nothing.
                    editText.setText(newStr);
                    // Fetched again because setText replaced the field's text.
                    editable = editText.getText();
                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                    // The et_maxlenth format string receives maxLength as its argument.
                    ToastUtil.showToast(getActivity(),String.format(getString(R.string.et_maxlenth),maxLength));
                }
            }
        }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics page time matches the resumed period.
        MobclickAgent.onPageStart("NewAddressFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewAddressFragment");
    }

}
