/*
 * Collects the details of one service order and submits it over the network. A PriceResult passed
 * in through newInstance supplies the service id, name, price range and image. onResume picks the
 * contact address from the AddressProvider each time the page comes to the front, and taps on
 * labels and pickers fill the hospital, clinic, doctor, service place and date-time fields. The
 * submit button checks the required fields, submitOrder joins every filled field into one detail
 * text, and placeOrder sends it, opening OrderInfoActivity on success. Failures come back through
 * two listeners that share the errorMessage field and a Handler that shows that text as a toast.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.activity.AddressActivity;
import com.bratetor.zhongyujiaoyu.activity.OrderInfoActivity;
import com.bratetor.zhongyujiaoyu.manager.AddressProvider;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.d.ApiCallbacks;
import com.bratetor.zhongyujiaoyu.model.Address;
import com.bratetor.zhongyujiaoyu.model.OrderResponseInfo;
import com.bratetor.zhongyujiaoyu.model.PriceResult;
import com.bratetor.zhongyujiaoyu.model.UserInfo;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.bratetor.zhongyujiaoyu.until.ToastUtil;
import com.bratetor.zhongyujiaoyu.until.VolleyUility;
import com.bratetor.zhongyujiaoyu.widget.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class MyorderFragment extends BaseMyFragment{
    private TextView nameView;
    private TextView addressView;
    private TextView phoneView;
    private TextView selectAddressView;
    private TextView selectView;
    private TextView changeView;
    private RelativeLayout addressLayout;

    private TextView hospitalView;
    private TextView doctorView;
    private EditText hospitalInput;
    private EditText doctorInput;

    private TextView clinicView;
    private TextView clinicInput;
    /**
     * Kept between openings of the clinic dialog, so the wheel reopens on the last choice.
     */
    private int clinicIndex = 11;

    private TextView timeView;
    private TextView serviceAddressView;
    private EditText wrInput;
    private Button getButton;
    private TextView serviceNameView;
    private TextView priceView;
    private ImageView headIcon;

    /**
     * Stays null until onResume finds at least one saved address, and the submit check refuses to
     * send while it is null.
     */
    private Address address;
    private TextView addressHint;
    /**
     * Bundle key under which newInstance stores the whole PriceResult and from which onCreateView
     * reads it back.
     */
    public static final String serviceIdKey = "serviceid";
    /**
     * onCreateView casts this argument back without checking it, so the fragment must be created
     * here to have a PriceResult to read.
     */
    public static MyorderFragment newInstance(PriceResult priceResult){
        Bundle args  =new Bundle();
        args.putSerializable(serviceIdKey, priceResult);
        MyorderFragment fragment = new MyorderFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Set in onCreateView before bindViews, which reads its name, price range and image.
     */
    private PriceResult priceResult;
    private AddressProvider addressStore;
    private PreferenceStore cacheStore;
    @ Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: priceResult is read before bindViews fills the header from it, and
        // views are bound before bindListeners attaches handlers to them.
        View view=inflater.inflate(R.layout.fragment_release,container,false);
        addressStore = AppRegistry.getInstance().getAddressProvider();
        cacheStore=AppRegistry.getInstance().getSettingsManager();
         priceResult = (PriceResult) getArguments().getSerializable(serviceIdKey);
        setupToolbar(view,priceResult.getServicename(), R.id.toolbar);
        fillClinicNames();
        bindViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void setupToolbar(View view, String titile, int toolbarId) {
        super.setupToolbar(view,titile,toolbarId);
    }

    /**
     * Shared by all instances and filled again on every onCreateView. The 23 names appear in the
     * clinic wheel in index order.
     */
    static private final String[] clinicNames = new String[23];

    private void fillClinicNames() {
        clinicNames[0] = "耳鼻喉科";
        clinicNames[1] = "风湿免疫";
        clinicNames[2] = "呼吸内科";
        clinicNames[3] = "内分泌科";
        clinicNames[4] = "皮肤病科";
        clinicNames[5] = "神经内科";
        clinicNames[6] = "消化内科";
        clinicNames[7] = "心血管科";
        clinicNames[8] = "血液病科";
        clinicNames[9] = "疑难杂症";
        clinicNames[10] = "针灸推拿";

        clinicNames[11] = "肿瘤内科";
        clinicNames[12] = "治未病科";
        clinicNames[13] = "中医儿科";
        clinicNames[14] = "中医妇科";
        clinicNames[15] = "中医骨科";
        clinicNames[16] = "中医美容";
        clinicNames[17] = "中医内科";
        clinicNames[18] = "中医男科";
        clinicNames[19] = "中医肾科";
        clinicNames[20] = "中医外科";
        clinicNames[21] = "中医眼科";

        clinicNames[22] = "执业护理";
    }

    @Override
    public void onResume() {
        // Runs on every return to the page, including the return from AddressActivity, so a newly
        // added or changed address shows without a reload.
        super.onResume();
        MobclickAgent.onPageStart("MyorderFragment");
        List <Address> addresses=addressStore.getAddressList();
        // With no saved addresses the hint replaces the address block, and address keeps whatever
        // it held before, which is null on first display.
        if (addresses.size()==0){
            addressLayout.setVisibility(View.GONE);
            addressHint.setVisibility(View.VISIBLE);
        }else {
            // A default address with a non-null name is used. Otherwise the last address in the
            // list is taken; with three saved addresses and no named default, that is index 2.
            if (addressStore.getDefaultAddress().getName()!=null){
                address=addressStore.getDefaultAddress();
                showAddress();
            }else if (addressStore.getDefaultAddress().getName()==null){
                address=addresses.get(addresses.size()-1);
                showAddress();
            }

        }

    }

    /**
     * Requires address to be non-null; both callers in onResume assign it first.
     */
    private void showAddress(){
        nameView.setText(address.getName());
        phoneView.setText(address.getPhone());
        // Street and postcode are joined with no separator between them.
        addressView.setText(address.getAddress()+address.getPostcode());
        addressHint.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyorderFragment");
    }

    /**
     * Looks up each view in the inflated layout and fills the service header. With a minimum of
     * 100 and a maximum of 300, the price reads "100-300". The image loads asynchronously through
     * the Volley image loader into headIcon.
     */
    private void bindViews(View view){
        addressHint = (TextView) view.findViewById(R.id.text_choice);
        addressLayout = (RelativeLayout) view.findViewById(R.id.rl_address);
        changeView = (TextView) view.findViewById(R.id.text_change);
        nameView = (TextView) view.findViewById(R.id.name);
        phoneView = (TextView) view.findViewById(R.id.tel);
        addressView = (TextView) view.findViewById(R.id.tv_address);

        wrInput = (EditText) view.findViewById(R.id.et_wr);

        selectView = (TextView) view.findViewById(R.id.tv_select);
        selectAddressView = (TextView) view.findViewById(R.id.select_address);
        hospitalView = (TextView) view.findViewById(R.id.hospital);
        clinicView = (TextView) view.findViewById(R.id.clinic);
        doctorView = (TextView) view.findViewById(R.id.doctor);
        timeView = (TextView) view.findViewById(R.id.et_data);

        hospitalInput = (EditText) view.findViewById(R.id.et_hospital);
        clinicInput = (TextView) view.findViewById(R.id.et_clinic);
        doctorInput = (EditText) view.findViewById(R.id.et_doctor);
        serviceAddressView = (TextView) view.findViewById(R.id.et_service_address);

        getButton = (Button) view.findViewById(R.id.btn_get);

        serviceNameView=(TextView) view.findViewById(R.id.serviceName);
        priceView=(TextView) view.findViewById(R.id.price);
        headIcon=(ImageView) view.findViewById(R.id.head_icon);

        serviceNameView.setText(priceResult.getServicename());
        priceView.setText(priceResult.getMinmoney()+"-"+priceResult.getMaxmoney());
        Zhongyu.getInstance().getImageLoader().get(priceResult.getImage(), VolleyUility.getSimpleImageListener(headIcon));
    }

    /**
     * Each clickable view gets its own ClickHandler, and that handler dispatches on the view id.
     * The two watchers cap the hospital at 15 characters and the doctor at 5.
     */
    private void bindListeners() {
        addressHint.setOnClickListener(new ClickHandler());
        changeView.setOnClickListener(new ClickHandler());
        selectView.setOnClickListener(new ClickHandler());
        selectAddressView.setOnClickListener(new ClickHandler());

        hospitalView.setOnClickListener(new ClickHandler());
        clinicView.setOnClickListener(new ClickHandler());
        doctorView.setOnClickListener(new ClickHandler());

        timeView.setOnClickListener(new ClickHandler());
        serviceAddressView.setOnClickListener(new ClickHandler());
        clinicInput.setOnClickListener(new ClickHandler());

        hospitalInput.addTextChangedListener(new MaxLengthWatcher(
                15, hospitalInput));
        doctorInput.addTextChangedListener(new MaxLengthWatcher(
                5, doctorInput));

        getButton.setOnClickListener(new ClickHandler());
    }

    /**
     * Routes every tap in the form by view id. A label hides itself once its input takes its
     * place.
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the hospital or doctor label swaps it for an empty EditText and toggles
                // the keyboard.
                case R.id.hospital:
                    showInput(hospitalInput);
                    hospitalView.setVisibility(View.GONE);
                    break;
                case R.id.doctor:
                    showInput(doctorInput);
                    doctorView.setVisibility(View.GONE);
                    break;
                case R.id.et_data:
                    showDatePicker();
                    break;
                case R.id.et_service_address:
                    showServiceSourceDialog();
                    break;
                case R.id.select_address:
                    showServiceSourceDialog();
                    break;
                // Both the hint and the change link open AddressActivity, and onResume picks up
                // the chosen address on return.
                case R.id.text_choice:
                    Intent intent0=new Intent(getActivity(), AddressActivity.class);
                    getActivity().startActivity(intent0);
                    break;
                case R.id.text_change:
                    Intent intent=new Intent(getActivity(), AddressActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.tv_select:
                    showDatePicker();
                    break;
                case R.id.clinic:
                case R.id.et_clinic:
                    // A fresh wheel and dialog are built on each tap. The wheel's listener updates
                    // clinicIndex while the user scrolls, before OK is pressed.
                    View popView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.wheel_view, null);
                    final WheelView wheelView = (WheelView) popView.findViewById(R.id.wheel_view_wv);
                    wheelView.setOffset(1);
                    wheelView.setItems(Arrays.asList(clinicNames));
                    // clinicIndex starts at 11, so the first opening selects 0. onSelected stores
                    // selectedIndex + 11, so selectedIndex 5 becomes 16 and the next opening
                    // passes 5.
                    wheelView.setSeletion(clinicIndex - 11);
                    wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(int selectedIndex, String item) {
                            clinicIndex = selectedIndex + 11;

                            Log.e("aaaa", String.valueOf(clinicIndex));
                        }
                    });
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.clinic)
                            .setView(popView)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // On OK, a non-null selection replaces the clinic
                                            // label with the chosen name; otherwise the label
                                            // stays and the input hides.
                                            if (wheelView.getSeletedItem()!= null) {
                                                clinicInput.setVisibility(View.VISIBLE);
                                                clinicInput.setText(wheelView.getSeletedItem());
                                                clinicView.setVisibility(View.GONE);
                                            } else {
                                                clinicView.setVisibility(View.VISIBLE);
                                                clinicInput.setVisibility(View.GONE);
                                            }
                                        }
                                    }).show();
                    break;
                case R.id.btn_get:

                    // Checks run in a fixed order: time, then hospital, then service place, then
                    // the address. Only the first empty field is reported. Clinic and doctor are
                    // optional.
                    if (TextUtils.isEmpty(timeView.getText().toString())) {
                        ToastUtil.showToast(getActivity(), "请填写时间");
                        break;
                    } else if (TextUtils.isEmpty(hospitalInput.getText().toString())) {
                        ToastUtil.showToast(getActivity(), "请填写医院");
                        break;
                    } else if (TextUtils.isEmpty(serviceAddressView.getText().toString())) {
                        ToastUtil.showToast(getActivity(), "请填写服务地点");
                        break;
                    } else if (address == null) {
                        ToastUtil.showToast(getActivity(), "请添加服务地址");
                        break;
                    }
                    // Reached only when all four checks pass, so submitOrder can use address
                    // without its own null check.
                    submitOrder();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears any earlier text on each call. toggleSoftInput flips the keyboard's current state
     * rather than forcing it open.
     */
    private void showInput(EditText editText) {
        editText.setVisibility(View.VISIBLE);
        editText.requestFocus();
        editText.setText("");
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /** Cuts the target's text back to maxLength characters and tells the user. */
    class MaxLengthWatcher implements TextWatcher {

        /**
         * Longest text allowed in target, counted in chars of the Java string.
         */
        private int maxLength;
        private EditText target;

        public MaxLengthWatcher(int maxLength, EditText target) {
            this.maxLength = maxLength;
            this.target = target;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Reads the text from target rather than from s. When the text is longer than maxLength,
         * it keeps the first maxLength characters and puts the cursor back, clamped to the new
         * end. For maxLength 15, pasting up to 18 characters with the cursor at 18 leaves 15
         * characters and the cursor at 15. The setText call fires this method again, but the text
         * is then exactly maxLength long, so that call does nothing.
         */
        @Override
        public void afterTextChanged(Editable s) {
            Editable editable = target.getText();
            int len = editable.length();
            if (len > maxLength) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                String newStr = str.substring(0, maxLength);
                target.setText(newStr);
                // setText replaces the content, so the Editable is fetched again before the
                // selection is placed on it.
                editable = target.getText();
                int newLen = editable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
                ToastUtil.showToast(getActivity(),
                        String.format(getString(R.string.et_maxlenth), maxLength));
            }
        }
    }

    /**
     * Offers the two service places from R.array.service_source. Item 0 shows the home label and
     * sets serviceSource to "2"; item 1 shows the hospital label and sets "3". After any item tap
     * the select prompt gives way to serviceAddressView, and cancel only dismisses the dialog.
     */
    private void showServiceSourceDialog() {
        new AlertDialog.Builder(getActivity())
                .setItems(R.array.service_source, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                serviceAddressView.setText(getString(R.string.home));
                                serviceSource=String.valueOf(2);
                                break;
                            case 1:
                                serviceAddressView.setText(getString(R.string.hospital));
                                serviceSource=String.valueOf(3);
                                break;
                            default:
                                break;
                        }
                        serviceAddressView.setVisibility(View.VISIBLE);
                        selectAddressView.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Null until a place is picked in showServiceSourceDialog. placeOrder sends it as the order
     * source.
     */
    String serviceSource;
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The generic network-error toast shows only while errorMessage is "". Once a password
            // error has stored a message, the network error of the same request shows nothing.
            if (errorMessage.equals("")){
                messageHandler.sendEmptyMessage(8);
                Toast.makeText(Constant.Global_Context,
                        Constant.Global_Context.getString(R.string.http_error), Toast.LENGTH_LONG).show();
                Log.e("volley", error.toString());
            }

        }
    };
    /**
     * Shared by both error listeners and the handler. placeOrder resets it to "" before each
     * request.
     */
    private String errorMessage ="";
    /**
     * Stores the server's message and posts message 1, so the toast is shown through the handler.
     */
    private ApiCallbacks.PasswordErrorListener passwordErrorListener = new ApiCallbacks.PasswordErrorListener() {
        @Override
        public void onPasswordError(String message) {
            Log.e("pwderror",message);
            errorMessage =message;
            messageHandler.sendEmptyMessage(1);
        }
    };
    /**
     * Bound to the looper of the thread that creates the fragment. Only what == 1 is acted on, and
     * it shows errorMessage as a toast.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    Toast.makeText(Constant.Global_Context, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    /**
     * Requires a non-null address and a cached "userinfo" object. Builds detail line by line with
     * "\n" between entries: service type, service place, name, phone, street, postcode and time,
     * then hospital, clinic and doctor only when filled.
     */
    private void submitOrder() {
        String serviceId = priceResult.getServiceid();

        String detail ="服务类型:"+priceResult.getServicename()+"\n";
        detail +="服务地点:" + serviceAddressView.getText().toString() + "\n";
        detail += getString(R.string.sick_name) + nameView.getText().toString() + "\n";
        detail += getString(R.string.phone) + phoneView.getText().toString() + "\n";
        detail +="省:"+address.getAddress()+"\n";
        detail += getString(R.string.address) + address.getPostcode();
        detail += "\n" + getString(R.string.time) + timeView.getText().toString();
        if (!hospitalInput.getText().toString().equals("")){
            detail += "\n" + getString(R.string.hospitals) + hospitalInput.getText().toString();
        }
        if (!clinicInput.getText().toString().equals("")){
            detail += "\n" + getString(R.string.clicnics) + clinicInput.getText().toString();
        }
        if (!doctorInput.getText().toString().equals("")){
            detail += "\n" + getString(R.string.doctors) + doctorInput.getText().toString();
        }

        // The cached user supplies the phone number that is sent with the order.
        UserInfo userInfo = (UserInfo) cacheStore.readObject(getActivity(), "userinfo");
        String udid = Constant.Udid;
        // Sends the user's name without its last six characters, or "" when the name has six or
        // fewer. A ten-character name sends its first four.
        String nickname =Constant.COMM_USER.name.length()>6 ? Constant.COMM_USER.name.substring(0, Constant.COMM_USER.name.length()-6) : "";
        placeOrder(userInfo.getPhone(),serviceSource , serviceId,detail,udid,nickname,wrInput.getText().toString());
    }

    /**
     * Sends the order through the network helper, passing "" as the second argument. errorMessage
     * is cleared first, so a password error from an earlier request does not suppress the
     * network-error toast of this one.
     */
    public void placeOrder(String phone,String source,String serviceId,String detail,String udid,String nickname,String note){
        Response.Listener listener = new Response.Listener<OrderResponseInfo>() {
            @Override
            public void onResponse(OrderResponseInfo response) {
                // The response can arrive after the fragment is detached; without this check,
                // getActivity() would be null in the lines below.
                if (getActivity() == null || !isAdded()) return;
                Intent intent=new Intent(getActivity(), OrderInfoActivity.class);
                intent.putExtra("myorderinfo",response.getResult());
                intent.putExtra("myorderinfolist","2");
                // Opens the order details with the server result and then finishes the hosting
                // activity, so pressing back does not return to the filled form.
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        };
        errorMessage = "";
        AppRegistry.getInstance().getNetworkHelper().createOrder(
                phone,"", source, serviceId, detail,udid,nickname,note, listener, errorListener, passwordErrorListener);
    }

    final DateFormat dateFormat = DateFormat.getDateInstance();
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Created once with the fragment, so the date picker opens on the date the fragment was made,
     * not the date of the tap.
     */
    Calendar calendar = Calendar.getInstance();
    DatePickerDialog datePicker;
    String timeText = "";
    String hourText, minuteText,unusedText;
    /**
     * Opens a date picker and, once a date is set, a 24-hour time picker. Together they write
     * "yyyy-MM-dd HH:mm" into timeView and swap it in for the select prompt.
     */
    private void showDatePicker() {

        datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Shadows the field calendar. Built from the date alone, its time is midnight, so
                // the time picker opens at 00:00. DatePicker months are zero-based like
                // Calendar's, so month passes straight through.
                final Calendar calendar = new GregorianCalendar(year, month, dayOfMonth);
                calendar.set(year, month, dayOfMonth);
                new TimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Pads single digits with a leading zero: hour 9 and minute 5 give
                                // "09:05".
                                hourText = String.valueOf(hourOfDay);
                                minuteText =String.valueOf(minute);
                                if (hourText.length()==1){
                                    Log.e("1111","1111");
                                    hourText="0"+hourText;
                                }else {
                                    Log.e("2222",String.valueOf(hourText.length()));
                                }
                                if (minuteText.length()==1){
                                    minuteText="0"+ minuteText;
                                }
                                timeText = hourText + ":" + minuteText;
                                if (timeText.isEmpty()) {
                                    timeView.setVisibility(View.GONE);
                                    selectView.setVisibility(View.VISIBLE);
                                } else {
                                    timeView.setText(timeFormat.format(calendar.getTime()) + " " + timeText);
                                    timeView.setVisibility(View.VISIBLE);
                                    selectView.setVisibility(View.GONE);
                                }

                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePicker.show();

    }
}
