/*
 * Shows one doctor's profile screen: name, hospital, notice, fee, a 7-day by 3-slot visiting
 * timetable, a follow toggle and a booking flow. onCreateView unpacks the DoctorInfo from the
 * arguments, loads the signed-in UserInfo from PreferenceStore, then binds views, parses the visit
 * schedule, fills the UI and asks the community SDK for follow status, in that order because each
 * step reads fields the previous one sets. Booking opens a dialog that reloads the doctor by
 * username and, on confirmation, calls placeOrder, which opens OrderInfoActivity and finishes the
 * host activity on success. Network failures reach the user through errorListener,
 * passwordErrorListener, the shared errorMessage field and a main-thread Handler.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.adapter.WorkInfoAdapter;
import com.bratetor.zhongyujiaoyu.activity.OrderInfoActivity;
import com.bratetor.zhongyujiaoyu.constant.BitmapCache;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.d.ApiCallbacks;
import com.bratetor.zhongyujiaoyu.callback.DocPicCallback;
import com.bratetor.zhongyujiaoyu.callback.DoctorOperationCallback;
import com.bratetor.zhongyujiaoyu.callback.ImageCallback;
import com.bratetor.zhongyujiaoyu.callback.PositionCallback;
import com.bratetor.zhongyujiaoyu.model.DocCmPic;
import com.bratetor.zhongyujiaoyu.model.DoctorInfo;
import com.bratetor.zhongyujiaoyu.model.HomeListResult;
import com.bratetor.zhongyujiaoyu.model.OrderResponseInfo;
import com.bratetor.zhongyujiaoyu.model.UserInfo;
import com.bratetor.zhongyujiaoyu.until.ToastUtil;
import com.bratetor.zhongyujiaoyu.until.VolleyUility;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.until.ToolbarHelper;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.bratetor.zhongyujiaoyu.widget.CircleImageView;
import com.bratetor.zhongyujiaoyu.widget.LoadingView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FansResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorDetailFragment extends BaseMyFragment {

    private TextView clinicView;
    private TextView noticeView;
    private TextView priceView;
    /**
     * Set once in onCreateView from the "userInfo" argument; every later method reads this copy,
     * except the booking dialog, which uses its own freshly loaded doctor.
     */
    private DoctorInfo doctorInfo;
    /**
     * The signed-in user read from PreferenceStore under "userinfo"; its umid drives the follow
     * lookup and its phone and nickname go into the order request.
     */
    private UserInfo userInfo;
    private PreferenceStore cacheStore;
    /**
     * Holds the last picture record returned by fetchUserPicture; it is overwritten on each icon
     * load.
     */
    DocCmPic docCmPic;

    private TextView headerCell1;
    private TextView headerCell2;
    private TextView headerCell3;
    /**
     * Both are set in bindViews to one eighth of the screen width, so grid cells are square, and
     * both are handed to WorkInfoAdapter in bindData.
     */
    int cellSize;
    int cellWidth;
    private TextView detailTimeView;
    private TextView openView;
    private TextView closeView;
    private LinearLayout detailLayout;
    private LinearLayout doctorDetailLayout;
    private TextView focusView;
    /**
     * Filler list for the timetable grid: 21 references to the same placeholder, one per weekday
     * and slot cell.
     */
    private List<DoctorInfo> doctorList;
    private GridView workGrid;
    private Button beginButton;
    //dialog
    private AlertDialog dialog;
    /**
     * These dialog fields are reassigned each time showBookingDialog runs, so they always point at
     * the most recently opened dialog.
     */
    private Window dialogWindow;
    private TextView dialogNameView;
    private TextView dialogClinicView;
    private TextView dialogHospitalView;
    private TextView dialogPriceView;
    private Button cancelButton;
    private Button okButton;
    private CircleImageView doctorIcon;
    private TextView nameView;
    private TextView hospitalView;
    private TextView jobView;
    private RelativeLayout dialogRoot;
    private LoadingView loadingView;
    /**
     * Stands in for the doctor in follow and unfollow calls; only its id (the doctor's umid) and
     * isFollowed are set here.
     */
    private CommUser commUser;
    /**
     * The map shared through ChatDataManager, keyed by username, so icons loaded here are found by
     * bindData on the next visit without a new download.
     */
    private Map<String, Bitmap> bitmapCache;
    private RelativeLayout consultLayout;
    private TextView lineView;
    /**
     * Parsed schedule results passed to WorkInfoAdapter; parseHomeVisit appends one entry per
     * parse, so entry 0 is the one from the first view creation.
     */
    private List<HomeListResult> homeLists = new ArrayList<>();
    /**
     * Weekday (1 = Monday to 7 = Sunday) mapped to slot (1 = morning, 2 = afternoon, 3 = night)
     * mapped to the doctor's text for that slot; days or slots absent from the JSON have no key.
     */
    private Map<Integer,Map<Integer,String>> scheduleMap = new HashMap<>();


    /**
     * The "userInfo" key must match the one onCreateView reads back; the DoctorInfo is stored as a
     * Serializable, so it arrives as a copy inside the arguments bundle.
     */
    public static DoctorDetailFragment newInstance(DoctorInfo doctorInfo){
        Bundle bundle    = new Bundle();
        bundle.putSerializable("userInfo", doctorInfo);
        DoctorDetailFragment fragment= new DoctorDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * getArguments() must carry a DoctorInfo, so the fragment is meant to be built through
     * newInstance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_doctor_detail, container, false);

        doctorInfo  = (DoctorInfo) getArguments().getSerializable("userInfo");
        setupToolbar(view, doctorInfo.getNickname(), R.id.toolbar);

        // Taken before bindData so icon downloads started there can store into the shared map.
        bitmapCache =  ChatDataManager.getInstance().getBitmapCache();
        //init cacheData
        cacheStore=PreferenceStore.getInstance();
        userInfo   = (UserInfo)cacheStore.readObject(getActivity(),"userinfo");
        commUser = new CommUser();
        commUser.id = doctorInfo.getUmid();

        Log.e("-commUsers-","userInfo:"+userInfo.getUmid()+"---doctorInfo:"+doctorInfo.getUmid());
        Log.e("-commUsers.id-","doctorInfo:"+doctorInfo.getUmid());

        // bindViews must run first because it computes cellSize and cellWidth, and parseHomeVisit
        // must run before bindData because the adapter receives homeLists and its callback reads
        // scheduleMap.
        bindViews(view);
        parseHomeVisit();
        bindData();
        setClickListeners();
        fetchFollowStatus();
        return view;
    }

    /**
     * Turns the doctor's homevisitlist JSON into scheduleMap and homeLists; parse errors are
     * logged and swallowed, so the screen still builds, with an empty or partly filled timetable.
     */
    private void parseHomeVisit() {

        String homeVisit = doctorInfo.getHomevisitlist();
        Log.e("homevisit",homeVisit);
        // An empty string skips parsing entirely, leaving scheduleMap and homeLists empty.
        if (homeVisit.length() > 0){
            // Backslashes are stripped first so escaped JSON, e.g. {\"monday\":...}, becomes plain
            // JSON Gson can read.
            String jsonStr = homeVisit.replace("\\", "");
            try {
                // Each day present in the result gets its own slot map below, and only non-null
                // slots are stored, so a lookup for a missing slot returns null instead of an
                // empty string.
                HomeListResult result = new Gson().fromJson(jsonStr,HomeListResult.class);
                 if (result!=null){
                     if (result.getMonday()!=null){
                         Map<Integer,String> mapMonday = new HashMap<>();
                         if (result.getMonday().getMorning()!=null)mapMonday.put(1,result.getMonday().getMorning());
                         if (result.getMonday().getAfternoon()!=null)mapMonday.put(2,result.getMonday().getAfternoon());
                         if (result.getMonday().getNight()!=null)mapMonday.put(3,result.getMonday().getNight());
                         scheduleMap.put(1,mapMonday);
                     }
                     if (result.getTuesday()!=null){
                         Map<Integer,String> mapTuesday = new HashMap<>();
                         if (result.getTuesday().getMorning()!=null)mapTuesday.put(1,result.getTuesday().getMorning());
                         if (result.getTuesday().getAfternoon()!=null)mapTuesday.put(2,result.getTuesday().getAfternoon());
                         if (result.getTuesday().getNight()!=null)mapTuesday.put(3,result.getTuesday().getNight());
                        scheduleMap.put(2,mapTuesday);
                     }
                     if (result.getWednesday()!=null){
                         Map<Integer,String> mapWednesday = new HashMap<>();
                         if (result.getWednesday().getMorning()!=null)mapWednesday.put(1,result.getWednesday().getMorning());
                         if (result.getWednesday().getAfternoon()!=null)mapWednesday.put(2,result.getWednesday().getAfternoon());
                         if (result.getWednesday().getNight()!=null)mapWednesday.put(3,result.getWednesday().getNight());
                        scheduleMap.put(3,mapWednesday);
                     }
                     if (result.getThursday()!=null){
                         Map<Integer,String> mapThursday = new HashMap<>();
                         if (result.getThursday().getMorning()!=null)mapThursday.put(1,result.getThursday().getMorning());
                         if (result.getThursday().getAfternoon()!=null)mapThursday.put(2,result.getThursday().getAfternoon());
                         if (result.getThursday().getNight()!=null)mapThursday.put(3,result.getThursday().getNight());
                        scheduleMap.put(4,mapThursday);
                     }
                     if (result.getFriday()!=null){
                         Map<Integer,String> mapFriday = new HashMap<>();
                         if (result.getFriday().getMorning()!=null)mapFriday.put(1,result.getFriday().getMorning());
                         if (result.getFriday().getAfternoon()!=null)mapFriday.put(2,result.getFriday().getAfternoon());
                         if (result.getFriday().getNight()!=null)mapFriday.put(3,result.getFriday().getNight());
                        scheduleMap.put(5,mapFriday);
                     }
                     if (result.getSaturday()!=null){
                         Map<Integer,String> mapSaturday = new HashMap<>();
                         if (result.getSaturday().getMorning()!=null)mapSaturday.put(1,result.getSaturday().getMorning());
                         if (result.getSaturday().getAfternoon()!=null)mapSaturday.put(2,result.getSaturday().getAfternoon());
                         if (result.getSaturday().getNight()!=null)mapSaturday.put(3,result.getSaturday().getNight());
                         scheduleMap.put(6,mapSaturday);
                     }
                     if (result.getSunday()!=null){
                         Map<Integer,String> mapSunday = new HashMap<>();
                         if (result.getSunday().getMorning()!=null)mapSunday.put(1,result.getSunday().getMorning());
                         if (result.getSunday().getAfternoon()!=null)mapSunday.put(2,result.getSunday().getAfternoon());
                         if (result.getSunday().getNight()!=null)mapSunday.put(3,result.getSunday().getNight());
                         scheduleMap.put(7,mapSunday);
                     }
                 }
                // The result is added after the maps are filled; an exception thrown after this
                // point still leaves it in homeLists.
                homeLists.add(result);
                Log.e("homeLists",homeLists.get(0).getMonday().getMorning()+homeLists.get(0).getMonday().getAfternoon()+homeLists.get(0).getTuesday().getAfternoon());
                Log.e("result",result.getMonday().getMorning());
            }catch (JsonSyntaxException e){
                Log.e("111", "21212");
            }catch (Exception e){
                Log.e("222", "21212");
            }
        }
    }



    /**
     * Fills the header from doctorInfo, picks the icon from the shared cache or starts a download,
     * and builds the timetable grid with a callback that shows the tapped cell's schedule text.
     */
    private void bindData() {
        // The loop stops at the first entry keyed by the doctor's username; if none matches, the
        // download starts when the counter reaches the map size, i.e. on the last entry, so it
        // runs at most once.
        if (ChatDataManager.getInstance().getBitmapCache().size() > 0) {
            int visited = 0;
            for (final Map.Entry<String, Bitmap> entry : ChatDataManager.getInstance().getBitmapCache().entrySet()) {
                visited++;
                if (entry.getKey().equals(doctorInfo.getUsername())) {
                    doctorIcon.setImageBitmap(entry.getValue());
                    break;
                } else {
                    if (visited == ChatDataManager.getInstance().getBitmapCache().size()) {
                        loadDoctorIcon(doctorInfo, doctorIcon);
                    }
                }
            }
        } else {
            loadDoctorIcon(doctorInfo, doctorIcon);
        }

        nameView.setText(doctorInfo.getNickname());
        hospitalView.setText(doctorInfo.getHos());
        jobView.setText(doctorInfo.getTitle());
        clinicView.setText(doctorInfo.getGrouptitle());
        noticeView.setText(doctorInfo.getNotice());
        // The fee is placed between fixed currency text, with no formatting of its own.
        priceView.setText("￥" + doctorInfo.getExpenses() + "元/次");

        doctorList = new ArrayList<>();

        // One placeholder object is added 21 times (7 weekdays times 3 slots); the adapter gets
        // its real content from homeLists and the cell sizes.
        DoctorInfo info = new DoctorInfo();
        info.setUsername("1");
        for (int a=0;a<21;a++){
            doctorList.add(info);
        }
        // The grid is laid out row by row with 7 columns, so row index is the slot and column
        // index is the weekday.
        WorkInfoAdapter workInfoAdapter = new WorkInfoAdapter(getActivity(),doctorList,homeLists,cellSize,cellWidth, new PositionCallback() {
            @Override
            public void onPositionSelected(int position) {
                // Example: position 8 gives column 9 % 7 = 2, Tuesday, and slot 8 / 7 + 1 = 2,
                // afternoon; position 13 gives 14 % 7 = 0, which maps to 7, Sunday, in slot 2.
                int column = (position+1)%7;
                int weekday = (column==0)?7:column;
                int slot = (position)/7+1;
                String time = "";
                // The text is left empty unless the weekday has a map and that map holds a
                // non-empty string for the slot, so tapping an unscheduled cell clears
                // detailTimeView.
                if ((scheduleMap.get(weekday) != null && !scheduleMap.get(weekday).equals(""))&&(scheduleMap.get(weekday).get(slot) != null && !scheduleMap.get(weekday).get(slot).equals("")))time = scheduleMap.get(weekday).get(slot);
                detailTimeView.setText(time);
            }
        });
        workGrid.setAdapter(workInfoAdapter);


    }

    /**
     * Looks up the picture URL for the doctor's umid through ChatDataManager, then loads it with
     * Volley's ImageLoader into the given view and caches the bitmap under the doctor's username.
     */
    private void loadDoctorIcon(final DoctorInfo doctor,final ImageView imageView) {
        ChatDataManager.getInstance().fetchUserPicture(doctor.getUmid(), new DocPicCallback() {
            @Override
            public void onPicSelected(DocCmPic pic) {
                docCmPic = pic;
                Log.e("docCmPics",docCmPic.getPicUrl());
                // The URL is set as the view's tag before the request starts, because the listener
                // comes from VolleyUility.getTagImageListenerToGetBitmap and is handed the same
                // view.
                imageView.setTag(docCmPic.getPicUrl());
                ImageLoader volleyImageLoader = Zhongyu.getInstance().getImageLoader();
                Log.e("doccm",String.valueOf(docCmPic.getPicUrl()));

                volleyImageLoader.get(docCmPic.getPicUrl(),  VolleyUility.getTagImageListenerToGetBitmap(imageView, new ImageCallback(){

                    @Override
                    public void onImageLoaded(String url, Bitmap bitmap) {
                        // Keyed by username, not umid, to match the lookup in bindData; on failure
                        // nothing is cached, so the next visit downloads again.
                        bitmapCache.put(doctor.getUsername(),bitmap);
                    }

                    @Override
                    public void onLoadFailed() {
                    }
                }));
            }
        });
    }

    /**
     * Fetches the list of users the signed-in user follows and sets the focus label to the
     * followed or not-followed string depending on whether the doctor's umid is in it.
     */
    private void fetchFollowStatus() {

        Zhongyu.getInstance().getCommunitySDK().fetchFollowedUser(userInfo.getUmid(), new Listeners.FetchListener<FansResponse>() {


            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(FansResponse response) {

                // The SDK answers asynchronously; if the fragment has been detached, getString and
                // the views can no longer be used, so the result is dropped.
                if (getActivity() == null || !isAdded()) return;
                focusView.setBackgroundResource(R.drawable.focus);
                // On a non-zero errCode, or an empty list, only the background is changed and the
                // label keeps whatever text it already had.
                if (response.errCode == 0) {
                    for (int i = 0; i < response.result.size(); i++) {

                        if (response.result.get(i).id.equals(doctorInfo.getUmid())) {
                            focusView.setText(getString(R.string.focused));
                             Log.e("--focus--","已关注"+doctorInfo.getUmid());
                            break;
                        } else {
                            // The not-followed text is set only after the last entry has been
                            // checked without a match, e.g. a 3-user list without the doctor sets
                            // it at i = 2.
                            if (i == response.result.size() - 1) {
                                focusView.setText(getString(R.string.focus));
                                 Log.e("--focus--","关注"+doctorInfo.getUmid());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Every button gets its own ButtonClickListener; the listener has no state, so separate
     * instances behave the same.
     */
    private void setClickListeners() {
        openView.setOnClickListener(new ButtonClickListener());
        closeView.setOnClickListener(new ButtonClickListener());
        focusView.setOnClickListener(new ButtonClickListener());
        beginButton.setOnClickListener(new ButtonClickListener());
        doctorDetailLayout.setOnClickListener(new ButtonClickListener());


        workGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * Looks up all views in the inflated layout and sizes the grid header cells; it must run
     * before bindData, which passes cellSize and cellWidth to the adapter.
     */
    private void bindViews(View view) {
        headerCell1 = (TextView) view.findViewById(R.id.tv1);
        headerCell2 = (TextView) view.findViewById(R.id.tv2);
        headerCell3 = (TextView) view.findViewById(R.id.tv3);
        detailTimeView = (TextView) view.findViewById(R.id.detail_time);
        openView = (TextView) view.findViewById(R.id.open);
        closeView = (TextView) view.findViewById(R.id.close);
        detailLayout = (LinearLayout) view.findViewById(R.id.detail);
        doctorDetailLayout = (LinearLayout) view.findViewById(R.id.doctor_detail);
        consultLayout = (RelativeLayout) view.findViewById(R.id.consult);
        focusView = (TextView) view.findViewById(R.id.focus);
        workGrid = (GridView) view.findViewById(R.id.workInfor);
        beginButton = (Button) view.findViewById(R.id.begin);
        doctorIcon = (CircleImageView) view.findViewById(R.id.doctor_icon);
        nameView = (TextView) view.findViewById(R.id.doctocName);
        hospitalView = (TextView) view.findViewById(R.id.hospital);
        jobView = (TextView) view.findViewById(R.id.job);
        clinicView = (TextView) view.findViewById(R.id.clinic);
        noticeView = (TextView) view.findViewById(R.id.notice);
        priceView = (TextView) view.findViewById(R.id.price);
        lineView = (TextView) view.findViewById(R.id.tv_line);

        // one eighth of the screen width per cell
        cellWidth = ToolbarHelper.getScreenWidth(getActivity())/8;
        // Height equals width, so the header cells and the divider line match the square grid
        // cells.
        cellSize  = cellWidth;

        lineView.setHeight(cellSize);
        headerCell1.setWidth(cellWidth);
        headerCell1.setHeight(cellSize);
        headerCell2.setHeight(cellSize);
        headerCell3.setHeight(cellSize);
    }
    /**
     * Single handler for the profile buttons and the dialog's cancel button, dispatching on view
     * id.
     */
    class ButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.open:
                    detailLayout.setVisibility(View.VISIBLE);
                    consultLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.close:
                    detailLayout.setVisibility(View.GONE);
                    consultLayout.setVisibility(View.GONE);
                    doctorDetailLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.focus:
                     // The label text serves as the follow state: the not-followed text triggers
                     // follow, the followed text triggers cancelFollow, and any other text does
                     // nothing.
                     if (focusView.getText().toString().equals(getString(R.string.focus))) follow();
                     else if(focusView.getText().toString().equals(getString(R.string.focused))) cancelFollow();

                    break;
                case R.id.begin:
                    showBookingDialog();
                    break;
                // This id belongs to the dialog's cancel button, wired up in loadDialogDoctorInfo,
                // so dialog is set by then.
                case R.id.cancle:
                    dialog.dismiss();
                    break;
            }
        }
    }



    /**
     * Opens the booking dialog with a loading overlay and starts loadDialogDoctorInfo; the buttons
     * stay without click handlers until the doctor data arrives.
     */
    private void showBookingDialog(){
        dialog = new android.app.AlertDialog.Builder(getActivity()).create();
        // The dialog is shown before its window's content is replaced, so the custom layout
        // replaces the dialog's default content.
        dialog.show();
        dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_doc_info);
        // AlertDialog can set FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard from showing;
        // clearing it allows input views in the custom layout to raise the keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialogRoot = (RelativeLayout)dialogWindow.findViewById(R.id.rl_main) ;
        loadingView =new LoadingView(dialogRoot, getActivity(), "", false);
        loadingView.show();
        dialogNameView = (TextView) dialogWindow.findViewById(R.id.name);
        dialogPriceView = (TextView) dialogWindow.findViewById(R.id.price);
        dialogHospitalView = (TextView) dialogWindow.findViewById(R.id.hospital);
        dialogClinicView = (TextView) dialogWindow.findViewById(R.id.clinic);
        cancelButton = (Button) dialogWindow.findViewById(R.id.cancle);
        okButton = (Button) dialogWindow.findViewById(R.id.ok);

        loadDialogDoctorInfo();
    }

    /**
     * Reloads the doctor by username, fills the dialog and only then wires the cancel and confirm
     * buttons, so confirming always uses the freshly loaded record.
     */
    private void loadDialogDoctorInfo(){

        ChatDataManager.getInstance().loadDoctorList(doctorInfo.getUsername(), new DoctorOperationCallback() {

            @Override
            public void onDoctorSelected(final DoctorInfo doctor) {
                // A null doctor leaves the loading overlay showing and the buttons without
                // handlers.
                if (doctor!=null){
                    loadingView.hide();
                    dialogNameView.setText(doctor.getNickname());
                    dialogHospitalView.setText(doctor.getHos());
                    // The dialog's clinic field shows the doctor's title, unlike the profile
                    // header, which puts the group title in clinicView.
                    dialogClinicView.setText(doctor.getTitle());
                    dialogPriceView.setText(doctor.getExpenses());

                    cancelButton.setOnClickListener(new ButtonClickListener());
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The doctor's nickname and username are stored in static BitmapCache
                            // fields before the order request starts.
                            BitmapCache.doctorNickname = doctor.getNickname();
                            BitmapCache.doctorUsername=doctor.getUsername();
                            Log.e("DOCUSERNAME",doctor.getUsername());
                            Log.e("nickname", userInfo.getNickname());
                           // Argument mapping: the user's phone goes in as username, the doctor's
                           // username as serviceid, fixed fid "1" and pid "0", empty description
                           // and payment message.
                           placeOrder(userInfo.getPhone(), doctor.getUsername(), "1", "0", "", Constant.Udid, userInfo.getNickname(), "");

                        }
                    });
                }
            }

            @Override
            public void onInvalidData(String msg) {

                    // Both failure paths only hide the overlay and log, so the dialog stays open
                    // with empty fields and inert buttons.
                    loadingView.hide();
                Log.e("doctordatatype error",msg);
            }

            @Override
            public void onError(String errMsg) {

               loadingView.hide();
                Log.e("doctor error",errMsg);
            }
        });
    }

    /**
     * Arguments go straight through to createOrder in the same order.
     */
    public void placeOrder(String username, String serviceid, String fid, String pid, String serviceiddescription, String udid,String nickname,String paymessage){

        // On success the result moves to OrderInfoActivity, and the host activity is finished so
        // back navigation does not return to this screen.
        Response.Listener<OrderResponseInfo> responseListener = new Response.Listener<OrderResponseInfo>() {
            @Override
            public void onResponse(OrderResponseInfo myOrderResponseInfo) {

                if (getActivity() == null || !isAdded()) return;
                Intent i = new Intent(getActivity(), OrderInfoActivity.class);
                // Uses the fee from the fragment's own doctorInfo, not the one just loaded in the
                // dialog.
                Constant.DOCMONEY = doctorInfo.getExpenses();
                i.putExtra("myorderinfo", myOrderResponseInfo.getResult());
                i.putExtra("myorderinfolist", "2");
                getActivity().startActivity(i);
                getActivity().finish();
            }
        };


        // Cleared before each request so a password error from an earlier attempt does not hide
        // the generic error toast for this one.
        errorMessage = "";
        AppRegistry.getInstance().getNetworkHelper().createOrder(username,serviceid,fid,pid,serviceiddescription,udid,nickname,paymessage,responseListener,errorListener,passwordErrorListener);
    }

    /**
     * The generic network toast is shown only while errorMessage is empty, so it does not appear
     * once a password error has been recorded for this order request.
     */
    private Response.ErrorListener errorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (errorMessage.equals("")) {
                handler.sendEmptyMessage(8);
                Toast.makeText(Constant.Global_Context, Constant.Global_Context.getString(R.string.http_error), Toast.LENGTH_LONG).show();
                Log.e("volley",error.toString());
            }
        }
    };
    /**
     * Records the server's message in errorMessage, which makes errorListener skip its generic
     * toast, and posts message 1 so the handler shows it.
     */
    private ApiCallbacks.PasswordErrorListener passwordErrorListener = new ApiCallbacks.PasswordErrorListener() {

        @Override
        public void onPasswordError(String value) {
            Log.e("pwderror",value);
            // Must be set before sending the message, since the handler reads errorMessage when it
            // builds the toast.
            errorMessage = value;
            handler.sendEmptyMessage(1);
        }

    };
    /**
     * Created without a Looper, so it runs on the thread that builds the fragment; only message 1
     * shows a toast, using errorMessage and the global context, so it does not depend on the
     * fragment being attached.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    Toast.makeText(Constant.Global_Context,errorMessage, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };
    /**
     * Shared between placeOrder, the two error listeners and the handler; an empty string means no
     * password error for the current request.
     */
    private String errorMessage="";

    /**
     * Marks commUser as not followed and asks the SDK to unfollow; the label switches to the
     * not-followed text only when errCode is 0, otherwise a failure toast is shown and the label
     * keeps its followed text.
     */
    private void cancelFollow() {
         commUser.isFollowed = false;
        Zhongyu.getInstance().getCommunitySDK().cancelFollowUser(commUser, new Listeners.SimpleFetchListener<com.umeng.comm.core.nets.Response>() {


            @Override
            public void onComplete(com.umeng.comm.core.nets.Response response) {
                if (getActivity() == null || !isAdded()) return;
                if (response.errCode == 0) {
                    focusView.setText(getString(R.string.focus));
                } else {
                    ToastUtil.showToast(getActivity(),getString(R.string.cancelfocus_failed));
                }
            }
        });

    }

    /**
     * Mirror of cancelFollow: marks commUser as followed, calls followUser, and changes the label
     * to the followed text only on errCode 0.
     */
    private void follow() {
        commUser.isFollowed = true;
        Zhongyu.getInstance().getCommunitySDK().followUser(commUser, new Listeners.SimpleFetchListener<com.umeng.comm.core.nets.Response>() {

            @Override
            public void onComplete(com.umeng.comm.core.nets.Response response) {

                if (getActivity() == null || !isAdded()) return;
                if (response.errCode == 0) {

                    focusView.setText(getString(R.string.focused));
                    Log.e("-responseCode-", response.errCode+ "关注");
                } else {
                    Log.e("-followUser-", response.toString());
                    ToastUtil.showToast(getActivity(),getString(R.string.focus_failed));
                }
            }
        });
    }

    @Override
    public void setupToolbar(View root, String title, int toolbarId) {
        super.setupToolbar(root, title, toolbarId);
    }

    /**
     * onPageStart and onPageEnd use the same page name so the analytics library can pair them into
     * one page visit.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DoctorDetailFragment"); //手动统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DoctorDetailFragment");
    }
}
